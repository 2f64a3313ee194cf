/*
 * Base for relations: it is built with only a field name, so it has no column name, type or size.
 * isColumn is forced to false, so ObjectTableMapper.getColumnMappers leaves it out.
 */
package com.fr.data.dao;

/**
 * 对象与其他类的对象之间的关系. 关系不对应对象表中的列, 通过DAOHashSet或会话的关系方法读写.
 */
public abstract class RelationFCMapper extends FieldColumnMapper {
    protected Class[] relatedClasses;

    protected RelationFCMapper(String fieldName, Class[] relatedClasses) {
        super(fieldName);
        this.relatedClasses = relatedClasses;
    }

    public boolean isColumn() {
        return false;
    }

    public Class[] getRelatedClasses() {
        return relatedClasses;
    }

    public Class getRelatedClass() {
        // Returns the first related class, which is the only one when a subclass was built from a
        // single class.
        return relatedClasses[0];
    }
}
