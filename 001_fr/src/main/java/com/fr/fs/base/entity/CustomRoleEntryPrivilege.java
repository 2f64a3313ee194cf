/*
 * Custom-role form of the entry privilege that also carries a role name, which only its own getter
 * and setter touch here.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色对节点的权限, roleName用于同步数据集时按角色名匹配.
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {

    private String roleName;

    public CustomRoleEntryPrivilege() {
    }

    public CustomRoleEntryPrivilege(long id) {
        this.id = id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
