/*
 * Custom-role data-connection privilege with an extra role name for matching by name. Its
 * constructors set either the record id or the inherited role id, name and view together with the
 * role name.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色对数据连接的权限, roleName用于同步数据集时按角色名匹配.
 */
public class CustomRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    private String roleName;

    public CustomRoleDataConnectionPrivilege() {
    }

    public CustomRoleDataConnectionPrivilege(long id) {
        this.id = id;
    }

    /**
     * Fills the inherited roleId, name and view plus its own roleName; the record id keeps its
     * default.
     */
    public CustomRoleDataConnectionPrivilege(long roleId, String name, long view, String roleName) {
        this.roleId = roleId;
        this.name = name;
        this.view = view;
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
