/*
 * A growable formula array backed by an ArrayList. Constructors copy their input, add flattens an
 * FArray argument while simpleAdd keeps it whole, and readXML and writeXML store one object node
 * per element through GeneralXMLTools. equals, hashCode and toString all derive from the element
 * list.
 */
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayData;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 公式中的数组. 文字形式是用逗号连接的各个元素(不带括号).
 */
public class FArray implements ArrayData, Serializable {

    private List list;

    public FArray() {
        this.list = new ArrayList();
    }

    public FArray(Object[] array) {
        this.list = new ArrayList();
        // A null array gives an empty FArray.
        for (int i = 0; array != null && i < array.length; i++) {
            list.add(array[i]);
        }
    }

    public FArray(Collection collection) {
        // The collection is copied, so later changes to it don't reach this array.
        this.list = collection == null ? new ArrayList() : new ArrayList(collection);
    }

    public int length() {
        return list.size();
    }

    public Object elementAt(int index) {
        return list.get(index);
    }

    /**
     * 加一个元素; 加的是数组时加入它的各个元素
     */
    public void add(Object obj) {
        if (obj instanceof FArray) {
            // Only one level is flattened: an FArray held inside the added array stays a single
            // element.
            list.addAll(((FArray) obj).list);
        } else {
            list.add(obj);
        }
    }

    /**
     * 加一个元素, 数组也当作一个元素
     */
    public void simpleAdd(Object obj) {
        list.add(obj);
    }

    public void setElement(int index, Object obj) {
        list.set(index, obj);
    }

    public void addAll(FArray array) {
        if (array != null) {
            list.addAll(array.list);
        }
    }

    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * 元素的列表(副本)
     */
    public List toList() {
        return new ArrayList(list);
    }

    public Object[] toArray() {
        return list.toArray();
    }

    /**
     * 元素的数组
     */
    public Object[] asObjects() {
        return list.toArray();
    }

    /**
     * 每个元素写成一个&lt;O&gt;节点
     */
    public void readXML(XMLableReader reader) {
        // Each call adds at most one element, and only for an O or Object child node; other tags
        // are ignored.
        if (reader.isChildNode() && ("O".equals(reader.getTagName()) || "Object".equals(reader.getTagName()))) {
            list.add(GeneralXMLTools.readObject(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < list.size(); i++) {
            GeneralXMLTools.writeObject(writer, list.get(i));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FArray cloned = (FArray) super.clone();
        // The list is copied so the clone can change on its own, but the element objects
        // themselves are shared.
        cloned.list = new ArrayList(list);
        return cloned;
    }

    public boolean equals(Object obj) {
        // List.equals compares elements with their own equals, so arrays holding Integer 1 and
        // Double 1.0 differ, though ComparatorUtils.equals treats those values as equal.
        return obj instanceof FArray && ((FArray) obj).list.equals(list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(GeneralUtils.objectToString(list.get(i)));
        }
        return sb.toString();
    }
}
