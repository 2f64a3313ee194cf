/*
 * Abstract base for a role's grant on the entry entryid of kind type, made concrete by
 * CustomRoleESPrivilege so it can be mapped to its own table. The hash and equals4Properties cover
 * id, roleId, type and entryid; equals4NoPersistence drops the id, matching the roleId, type and
 * entryid key in EntityDAOConstants.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * 角色对条目(某一类型type的节点entryid)的权限
 */
public abstract class RoleESPrivilege extends DAOBean {

    protected long roleId;
    protected int type;
    /**
     * -1 until an entry is set.
     */
    protected long entryid = -1;

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (entryid ^ (entryid >>> 32));
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (roleId ^ (roleId >>> 32));
        result = prime * result + type;
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RoleESPrivilege ano = (RoleESPrivilege) obj;
        return id == ano.id
                && roleId == ano.roleId
                && type == ano.type
                && entryid == ano.entryid;
    }

    /**
     * Rows for role 2, type 1, entry 40 with ids 10 and 11 match here but not under
     * equals4Properties; the cast has no null or class check.
     */
    protected boolean equals4NoPersistence(Object obj) {
        RoleESPrivilege ano = (RoleESPrivilege) obj;
        return roleId == ano.roleId
                && type == ano.type
                && entryid == ano.entryid;
    }
}
