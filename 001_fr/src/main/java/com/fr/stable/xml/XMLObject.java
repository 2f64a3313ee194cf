/*
 * Mutable holder for the object a subclass builds while reading XML, set at construction or later
 * through setObject.
 */
package com.fr.stable.xml;

/**
 * 读xml时包着一个对象的XMLReadable, 读到的结果放在obj里
 */
public abstract class XMLObject implements XMLReadable {

    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }
}
