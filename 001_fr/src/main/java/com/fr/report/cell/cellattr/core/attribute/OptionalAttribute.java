/*
 * Stores a cell's optional attributes in a HashMap keyed by CellElementAttribute. EMPTY_ATTR is a
 * SharedOptionalAttribute whose clone returns itself, so one empty instance can serve many cells.
 * A cell copies it before writing into it. Cloning a normal instance builds a new map with each
 * value copied through BaseUtils.cloneObject; the keys are reused.
 */
package com.fr.report.cell.cellattr.core.attribute;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 单元格的可选属性, 以 CellElementAttribute 为键. 大部分单元格没有可选属性, 共用 EMPTY_ATTR.
 */
public class OptionalAttribute implements Cloneable, Serializable {
    /**
     * 共用的空属性, 单元格写入前要先复制一份(见 SharedOptionalAttribute).
     */
    public static final OptionalAttribute EMPTY_ATTR = new SharedOptionalAttribute();

    /**
     * Protected so SharedOptionalAttribute can read it directly when making its copy.
     */
    protected HashMap attrs;

    public OptionalAttribute() {
        this(new HashMap(4));
    }

    protected OptionalAttribute(HashMap attrs) {
        this.attrs = attrs;
    }

    public Object get(CellElementAttribute key) {
        return attrs.get(key);
    }

    public void put(CellElementAttribute key, Object value) {
        attrs.put(key, value);
    }

    public Object remove(CellElementAttribute key) {
        return attrs.remove(key);
    }

    public int size() {
        return attrs.size();
    }

    /**
     * 值是 FCloneable 或可克隆的属性对象时深拷贝, 其他的共用.
     */
    public Object clone() throws CloneNotSupportedException {
        OptionalAttribute cloned = (OptionalAttribute) super.clone();
        // Sized one larger than the entry count. Keys are reused while each value is copied, so
        // changing a value in the clone does not affect the original.
        cloned.attrs = new HashMap(attrs.size() + 1);
        Iterator it = attrs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            cloned.attrs.put(entry.getKey(), BaseUtils.cloneObject(entry.getValue()));
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // equals and hashCode both go by the map contents, so equal instances hash the same.
        return o instanceof OptionalAttribute && ComparatorUtils.equals(attrs, ((OptionalAttribute) o).attrs);
    }

    public int hashCode() {
        return attrs.hashCode();
    }
}
