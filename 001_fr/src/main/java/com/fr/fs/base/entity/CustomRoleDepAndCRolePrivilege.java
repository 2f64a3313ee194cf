/*
 * Extends the department-or-custom-role privilege with a role name; the mapping EntityDAOConstants
 * builds for this class has no column for roleName, and the inherited equality and hash checks
 * ignore it.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色可管理的部门或角色, roleName用于同步数据集时按角色名匹配.
 */
public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    private String roleName;

    public CustomRoleDepAndCRolePrivilege() {
    }

    public CustomRoleDepAndCRolePrivilege(long id) {
        this.id = id;
    }

    public CustomRoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid, String roleName) {
        this.roleid = roleid;
        this.type = type;
        this.deporcroleid = deporcroleid;
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
