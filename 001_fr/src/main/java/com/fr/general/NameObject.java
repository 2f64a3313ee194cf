/*
 * Mutable name/value pair that can be serialized and shallow-cloned.
 */
package com.fr.general;

import java.io.Serializable;

/**
 * 一个名字和它对应的对象
 */
public class NameObject implements Serializable, Cloneable {

    private String name;
    private Object object;

    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Two pairs are equal only when both the name and the object match under
     * ComparatorUtils.equals, while hashCode below looks at the name alone.
     */
    public boolean equals(Object obj) {
        return obj instanceof NameObject && ComparatorUtils.equals(name, ((NameObject) obj).name)
                && ComparatorUtils.equals(object, ((NameObject) obj).object);
    }

    /**
     * Hashing only the name stays consistent with equals, since equal pairs always share a name; a
     * null name hashes to 0.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return name + ":" + object;
    }
}
