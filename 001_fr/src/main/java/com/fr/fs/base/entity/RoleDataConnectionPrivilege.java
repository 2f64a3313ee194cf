/*
 * Grant of one data connection, given by name, to the role roleId, persisted through the DAO
 * layer. Its two equality checks differ only in the id: equals4NoPersistence compares roleId, name
 * and view, the same fields EntityDAOConstants lists as the unique key for both data connection
 * privilege tables.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * 角色对数据连接的权限, name为数据连接名, view为1时可用.
 */
public class RoleDataConnectionPrivilege extends DAOBean {

    protected long roleId;
    protected String name;
    protected long view = 0;

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    /**
     * Covers the same four fields that equals4Properties compares, in a different order, so equal
     * objects hash alike.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (roleId ^ (roleId >>> 32));
        result = prime * result + (int) (view ^ (view >>> 32));
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RoleDataConnectionPrivilege ano = (RoleDataConnectionPrivilege) obj;
        return id == ano.id
                && roleId == ano.roleId
                && ComparatorUtils.equals(name, ano.name)
                && view == ano.view;
    }

    /**
     * There is no null or class check before the cast, so null throws NullPointerException.
     */
    protected boolean equals4NoPersistence(Object obj) {
        RoleDataConnectionPrivilege ano = (RoleDataConnectionPrivilege) obj;
        return roleId == ano.roleId
                && ComparatorUtils.equals(name, ano.name)
                && view == ano.view;
    }
}
