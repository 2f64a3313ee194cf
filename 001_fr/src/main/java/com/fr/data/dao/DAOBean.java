/*
 * Base for objects persisted under a long id, where a negative id marks an object not yet saved.
 * equals and hashCode both depend on that saved or unsaved state.
 */
package com.fr.data.dao;

import java.io.Serializable;

/**
 * 以long型id持久化的对象. id小于0表示还没有保存.
 * 两个已保存的对象按id判断相等; 还没有保存的按equals4NoPersistence判断.
 */
public abstract class DAOBean implements Cloneable, Serializable {
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 按各属性算出的哈希值.
     */
    protected abstract int hashCode4Properties();

    /**
     * 各属性是否都相同.
     */
    public abstract boolean equals4Properties(Object obj);

    /**
     * 不看id时是否相同, 默认同equals4Properties.
     */
    protected boolean equals4NoPersistence(Object obj) {
        return equals4Properties(obj);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only objects of exactly the same class can be equal, so a subclass instance never equals
        // a superclass instance.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DAOBean other = (DAOBean) obj;
        if (id >= 0 && other.id >= 0) {
            return id == other.id;
        }
        if (id < 0 && other.id < 0) {
            return equals4NoPersistence(obj);
        }
        // A saved object never equals an unsaved one.
        return false;
    }

    public int hashCode() {
        // All unsaved objects of a class share the class hash, so equal ones hash alike. Saving
        // changes the hash, so an object put in a hash set before setId is no longer found there
        // afterwards.
        return id < 0 ? getClass().hashCode() : (int) (id ^ (id >>> 32));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
