/*
 * Value object for one row of a relation table: an id, a ClassArrayKey giving the class at each
 * position, and the matching values. equals and hashCode use only the key and the values, so an
 * unsaved relation equals a stored one with the same ids and can be found in hash sets. The
 * factories build it from beans, with ids as Long, or from raw values, optionally replacing beans
 * by their ids.
 */
package com.fr.data.dao;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 关系表中的一行: 自己的id和按类给出的各个值. 值是对象的id(Long), 或对象本身.
 * 两个关系对象的各值相同就相等, 不论id.
 */
public class RelationObject implements Serializable {
    /**
     * -1 means not yet saved, and setId records the id once the row is stored.
     */
    private long id = -1;
    private ClassArrayKey key;
    private Object[] values;

    private RelationObject(long id, ClassArrayKey key, Object[] values) {
        this.id = id;
        this.key = key;
        this.values = values;
    }

    /**
     * 由几个持久化对象组成的关系, 各值为这些对象的id. 关系还没有保存, id为-1.
     */
    public static RelationObject getInstance(DAOBean[] beans) {
        Class[] classes = new Class[beans.length];
        Object[] ids = new Object[beans.length];
        for (int i = 0; i < beans.length; i++) {
            classes[i] = beans[i].getClass();
            // Ids are boxed as Long, and equality compares values with equals, so other ways of
            // building a relation must also use Long ids for the relations to match.
            ids[i] = new Long(beans[i].getId());
        }
        return new RelationObject(-1, ClassArrayKey.getInstance(classes), ids);
    }

    /**
     * 按给定的类和值得到集合中的一个元素: 关系对象, toObj为true时各值为对象本身,
     * 为false时持久化对象换为它的id.
     */
    public static Object getInstance(long id, ClassArrayKey key, Object[] values, boolean toObj) {
        Object[] vs = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            // With toObj false, a DAOBean becomes a Long of its id, so the result equals one built
            // from the same beans by the other factory; other values are kept as they are.
            vs[i] = !toObj && values[i] instanceof DAOBean ? new Long(((DAOBean) values[i]).getId()) : values[i];
        }
        return new RelationObject(id, key, vs);
    }

    static RelationObject create(long id, Class[] classes, Object[] values) {
        return new RelationObject(id, ClassArrayKey.getInstance(classes), values);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ClassArrayKey getClassArrayKey() {
        return key;
    }

    /**
     * 某个类的值; 没有这个类时为null.
     */
    public Object getValue(Class cls) {
        // Tries the exact class first, then the first position whose class is a subclass of cls,
        // e.g. asking for a superclass of User returns the User value.
        int index = key.indexOf(cls);
        if (index < 0) {
            for (int i = 0; i < key.size(); i++) {
                if (cls.isAssignableFrom(key.getClass(i))) {
                    return values[i];
                }
            }
            return null;
        }
        return values[index];
    }

    public Object[] getValues() {
        // Returns a shallow copy, so callers cannot replace or reorder the stored values.
        return values.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RelationObject)) {
            return false;
        }
        RelationObject other = (RelationObject) obj;
        // id is ignored, so a saved and an unsaved relation between the same objects are equal;
        // hashCode uses the same two parts to stay consistent.
        return key.equals(other.key) && Arrays.equals(values, other.values);
    }

    public int hashCode() {
        return key.hashCode() * 31 + Arrays.hashCode(values);
    }

    public String toString() {
        return "RelationObject[" + id + ":" + Arrays.asList(values) + "]";
    }
}
