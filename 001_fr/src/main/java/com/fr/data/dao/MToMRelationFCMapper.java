/*
 * Describes a many-to-many relation kept in its own table, whose name and columns are derived from
 * the owning class plus the related classes, sorted by simple name. Sorting makes the result
 * independent of which side is the owner.
 */
package com.fr.data.dao;

/**
 * 多对多关系, 存在单独的关系表中: 每行有自己的id, 所属对象的id和各相关类的对象的id,
 * 各列以类名(不含包名)命名. 关系表由涉及的各个类决定(见getRelationTableName), 所以从关系的
 * 任何一方(如用户的角色和角色的用户)读写的都是同一张表.
 */
public class MToMRelationFCMapper extends RelationFCMapper {

    public MToMRelationFCMapper(String fieldName, Class relatedClass) {
        this(fieldName, new Class[]{relatedClass});
    }

    public MToMRelationFCMapper(String fieldName, Class[] relatedClasses) {
        super(fieldName, relatedClasses);
    }

    /**
     * 所属的类和各相关类, 按类名(不含包名)排序.
     */
    public Class[] getAllClasses(Class ownerClass) {
        // The owner goes in first and duplicates are dropped, so a relation of User to User yields
        // a single class.
        java.util.List list = new java.util.ArrayList();
        list.add(ownerClass);
        for (int i = 0; i < relatedClasses.length; i++) {
            if (!list.contains(relatedClasses[i])) {
                list.add(relatedClasses[i]);
            }
        }
        // Sorts by simple name rather than full name, e.g. owner User with related CustomRole
        // sorts to [CustomRole, User].
        java.util.Collections.sort(list, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                return DAOUtils.getClassNameWithOutPath((Class) o1).compareTo(DAOUtils.getClassNameWithOutPath((Class) o2));
            }
        });
        return (Class[]) list.toArray(new Class[list.size()]);
    }

    /**
     * 关系表名: "FR_R_"加各个类名(不含包名, 按类名排序), 用下划线连接, 如 FR_R_CustomRole_User.
     */
    public String getRelationTableName(Class ownerClass) {
        Class[] classes = getAllClasses(ownerClass);
        StringBuffer sb = new StringBuffer("FR_R");
        for (int i = 0; i < classes.length; i++) {
            sb.append('_').append(DAOUtils.getClassNameWithOutPath(classes[i]));
        }
        return sb.toString();
    }
}
