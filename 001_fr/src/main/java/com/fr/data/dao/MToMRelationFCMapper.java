package com.fr.data.dao;

/**
 * 多对多关系, 存在单独的关系表中: 每行有自己的id, 所属对象的id和各相关类的对象的id,
 * 各列以类名(不含包名)命名. 关系表名为所属对象的表名加下划线和字段名.
 */
public class MToMRelationFCMapper extends RelationFCMapper {

    public MToMRelationFCMapper(String fieldName, Class relatedClass) {
        this(fieldName, new Class[]{relatedClass});
    }

    public MToMRelationFCMapper(String fieldName, Class[] relatedClasses) {
        super(fieldName, relatedClasses);
    }
}
