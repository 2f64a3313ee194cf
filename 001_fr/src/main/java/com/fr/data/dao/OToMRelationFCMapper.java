/*
 * Holds the single related class and the name of the field in it that points back to the owner.
 * Being a RelationFCMapper, it adds no column to the owner's table and gets no table of its own in
 * JDBCDAOManager.checkTables.
 */
package com.fr.data.dao;

/**
 * 一对多关系: 相关类的对象存在自己的表中, 它的foreignField字段保存所属对象的id.
 */
public class OToMRelationFCMapper extends RelationFCMapper {
    private String foreignField;

    public OToMRelationFCMapper(String fieldName, Class relatedClass, String foreignField) {
        super(fieldName, new Class[]{relatedClass});
        this.foreignField = foreignField;
    }

    public String getForeignField() {
        return foreignField;
    }
}
