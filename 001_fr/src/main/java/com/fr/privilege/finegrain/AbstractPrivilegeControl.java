/*
 * Base for per-element role controls. It holds the roles the element is hidden from and stores
 * them as the invisible attribute of a PrivilegeControl tag. Subclasses override isEmpty,
 * writeAttrs, writeContent and readXML and call the super versions. writeXML then emits the start
 * tag, the attributes, then the children, and skips the tag when every part is empty.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 模板元素(单元格、行列、悬浮元素、控件、sheet)对角色的权限控制: 对哪些角色不可见.
 * 保存为一个PrivilegeControl标签, 角色名用逗号分隔.
 */
public abstract class AbstractPrivilegeControl implements XMLable {

    protected static final String XML_TAG = "PrivilegeControl";

    /**
     * LinkedHashSet drops duplicate roles and keeps insertion order, which is the order written to
     * XML.
     */
    private Set invisibleRoles = new LinkedHashSet();

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    /**
     * 对该角色是否不可见
     */
    public boolean checkInvisible(String role) {
        return invisibleRoles.contains(role);
    }

    /**
     * 用户有多个角色时, 只要有一个角色可见就可见; 没有角色时可见.
     */
    public boolean checkInvisible(String[] roles) {
        return checkAll(invisibleRoles, roles);
    }

    /**
     * True only when roles is non-empty and every role is in roleSet: with {A, B}, [A, B] gives
     * true, [A, C] gives false because C is missing, and null or an empty array gives false.
     */
    protected static boolean checkAll(Set roleSet, String[] roles) {
        if (roles == null || roles.length == 0) {
            return false;
        }
        for (int i = 0; i < roles.length; i++) {
            if (!roleSet.contains(roles[i])) {
                return false;
            }
        }
        return true;
    }

    protected boolean isEmpty() {
        return invisibleRoles.isEmpty();
    }

    protected static void readRoles(Set roleSet, String names) {
        if (StringUtils.isEmpty(names)) {
            return;
        }
        // "A,B,A" adds A and B once each; String.split drops trailing empty strings, so "A," adds
        // only A.
        roleSet.addAll(Arrays.asList(names.split(",")));
    }

    protected static void writeRoles(XMLPrintWriter writer, String attr, Set roleSet) {
        if (!roleSet.isEmpty()) {
            writer.attr(attr, StableUtils.join(new ArrayList(roleSet), ","));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            readRoles(invisibleRoles, reader.getAttrAsString("invisible", null));
        }
    }

    /**
     * 没有任何控制时不写
     */
    public void writeXML(XMLPrintWriter writer) {
        if (isEmpty()) {
            return;
        }
        writer.startTAG(XML_TAG);
        // Attributes must follow the start tag directly, before any child content, so writeAttrs
        // has to run before writeContent.
        writeAttrs(writer);
        writeContent(writer);
        writer.end();
    }

    protected void writeAttrs(XMLPrintWriter writer) {
        writeRoles(writer, "invisible", invisibleRoles);
    }

    protected void writeContent(XMLPrintWriter writer) {
    }

    public boolean equals(Object obj) {
        // Comparing getClass keeps controls of different subclasses unequal even with the same
        // roles, and lets subclass equals cast safely after this check.
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(((AbstractPrivilegeControl) obj).invisibleRoles, invisibleRoles);
    }

    public int hashCode() {
        return invisibleRoles.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractPrivilegeControl cloned = (AbstractPrivilegeControl) super.clone();
        // The set is copied so role changes on the clone do not reach the original.
        cloned.invisibleRoles = new LinkedHashSet(invisibleRoles);
        return cloned;
    }
}
