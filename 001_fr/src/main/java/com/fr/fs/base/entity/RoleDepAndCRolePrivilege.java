/*
 * Link letting role roleid manage a department or a custom role, stored through the DAO layer and
 * extended by CustomRoleDepAndCRolePrivilege. As in the other privilege entities,
 * equals4Properties includes the id and equals4NoPersistence drops it, comparing roleid, type and
 * deporcroleid, the same fields as the key group EntityDAOConstants declares.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * 角色可管理的部门或自定义角色: type为1时deporcroleid是部门id, 为2时是自定义角色id.
 */
public class RoleDepAndCRolePrivilege extends DAOBean {

    protected long roleid;
    protected int type;
    /**
     * Starts at -1 with type 0, which is neither the department value 1 nor the custom-role value
     * 2.
     */
    protected long deporcroleid = -1;

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public void setDeporcroleid(long deporcroleid) {
        this.deporcroleid = deporcroleid;
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (roleid ^ (roleid >>> 32));
        // type is an int and is added directly; the long fields are first folded to 32 bits by XOR
        // of their halves.
        result = prime * result + type;
        result = prime * result + (int) (deporcroleid ^ (deporcroleid >>> 32));
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RoleDepAndCRolePrivilege ano = (RoleDepAndCRolePrivilege) obj;
        return id == ano.id
                && roleid == ano.roleid
                && type == ano.type
                && deporcroleid == ano.deporcroleid;
    }

    protected boolean equals4NoPersistence(Object obj) {
        RoleDepAndCRolePrivilege ano = (RoleDepAndCRolePrivilege) obj;
        return roleid == ano.roleid
                && type == ano.type
                && deporcroleid == ano.deporcroleid;
    }
}
