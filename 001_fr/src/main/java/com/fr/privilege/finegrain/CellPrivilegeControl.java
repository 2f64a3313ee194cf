/*
 * Adds per-role replacement values to the hidden-role control. Each map entry is written as a
 * NewValue child with a role attribute and the value in an O element, and readXML reads those
 * children back into the map. isEmpty also checks the map, so a control holding only new values is
 * still written.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 单元格对角色的权限控制: 对哪些角色不可见, 对哪些角色显示另外的值(角色 -> 新值).
 */
public class CellPrivilegeControl extends AbstractPrivilegeControl {

    /**
     * HashMap keeps no order, so NewValue children may come out in any order.
     */
    private Map newValueMap = new HashMap();

    /**
     * 角色 -> 该角色看到的新值, 调用者直接修改
     */
    public Map getNewValueMap() {
        return newValueMap;
    }

    protected boolean isEmpty() {
        return super.isEmpty() && newValueMap.isEmpty();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && ComparatorUtils.equals("NewValue", reader.getTagName())) {
            // A NewValue element without a role attribute is ignored; role is final so the inner
            // reader can capture it.
            final String role = reader.getAttrAsString("role", null);
            if (role != null) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
                            // Each O child overwrites the role's value, so when there are several,
                            // the last one read is kept.
                            newValueMap.put(role, GeneralXMLTools.readObject(reader));
                        }
                    }
                });
            }
        }
    }

    protected void writeContent(XMLPrintWriter writer) {
        Iterator it = newValueMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys go out through String.valueOf, so a non-String key reads back as its String
            // form.
            writer.startTAG("NewValue").attr("role", String.valueOf(entry.getKey()));
            GeneralXMLTools.writeObject(writer, entry.getValue());
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        // The cast is safe because super.equals has already required both objects to be the same
        // class.
        return super.equals(obj) && ((CellPrivilegeControl) obj).newValueMap.equals(newValueMap);
    }

    public int hashCode() {
        return super.hashCode() * 31 + newValueMap.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        CellPrivilegeControl cloned = (CellPrivilegeControl) super.clone();
        // The map is copied, but the value objects are shared between clone and original.
        cloned.newValueMap = new HashMap(newValueMap);
        return cloned;
    }
}
