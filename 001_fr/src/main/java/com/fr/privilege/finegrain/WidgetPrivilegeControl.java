/*
 * Adds a set of roles for which the widget is unusable, stored as an unusable attribute beside
 * invisible on the same PrivilegeControl tag. The two sets are independent, and isEmpty, equality,
 * hashing and clone all cover both.
 */
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 控件对角色的权限控制: 对哪些角色不可见, 对哪些角色不可用
 */
public class WidgetPrivilegeControl extends AbstractPrivilegeControl {

    private Set unusableRoles = new LinkedHashSet();

    public void addUnusableRole(String role) {
        unusableRoles.add(role);
    }

    public void removeUnusableRole(String role) {
        unusableRoles.remove(role);
    }

    public boolean checkUnusable(String role) {
        return unusableRoles.contains(role);
    }

    /**
     * 只要有一个角色可用就可用; 没有角色时可用.
     */
    public boolean checkUnusable(String[] roles) {
        // Same rule as checkInvisible(String[]): true only when every given role is unusable, so
        // with unusable {A}, roles [A, B] gives false.
        return checkAll(unusableRoles, roles);
    }

    protected boolean isEmpty() {
        return super.isEmpty() && unusableRoles.isEmpty();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Both attributes arrive in the same attribute pass, so super reads invisible and this
        // reads unusable from one element.
        if (reader.isAttr()) {
            readRoles(unusableRoles, reader.getAttrAsString("unusable", null));
        }
    }

    protected void writeAttrs(XMLPrintWriter writer) {
        super.writeAttrs(writer);
        // Written after invisible, inside the tag that writeXML has already opened.
        writeRoles(writer, "unusable", unusableRoles);
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ((WidgetPrivilegeControl) obj).unusableRoles.equals(unusableRoles);
    }

    public int hashCode() {
        return super.hashCode() * 31 + unusableRoles.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetPrivilegeControl cloned = (WidgetPrivilegeControl) super.clone();
        cloned.unusableRoles = new LinkedHashSet(unusableRoles);
        return cloned;
    }
}
