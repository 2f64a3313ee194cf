/*
 * Custom-role module privilege that also carries a role name; the four privilege values go to the
 * superclass constructor, and the module privilege mapping in EntityDAOConstants has no roleName
 * column.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色对模块的权限, roleName用于同步数据集时按角色名匹配.
 */
public class CustomRoleModulePrivilege extends RoleModulePrivilege {

    private String roleName;

    public CustomRoleModulePrivilege() {
    }

    public CustomRoleModulePrivilege(long id) {
        this.id = id;
    }

    public CustomRoleModulePrivilege(long roleid, long moduleid, long view, long authorized, String roleName) {
        super(roleid, moduleid, view, authorized);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
