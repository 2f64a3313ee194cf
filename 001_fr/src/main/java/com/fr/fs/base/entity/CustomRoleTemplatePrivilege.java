/*
 * Custom-role template privilege that also carries a role name; both the id constructor and the
 * full constructor hand their values to the superclass, so only roleName is assigned in this
 * class.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色对模板组件的权限, roleName用于同步数据集时按角色名匹配.
 */
public class CustomRoleTemplatePrivilege extends RoleTemplatePrivilege {

    private String roleName;

    public CustomRoleTemplatePrivilege() {
    }

    public CustomRoleTemplatePrivilege(long id) {
        super(id);
    }

    public CustomRoleTemplatePrivilege(long roleId, String path, long page, long write, long design, String roleName) {
        super(roleId, path, page, write, design);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
