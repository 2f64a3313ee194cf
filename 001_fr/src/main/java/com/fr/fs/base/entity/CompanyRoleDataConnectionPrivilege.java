/*
 * Company-role variant of the data-connection privilege; it adds only constructors, one taking a
 * record id.
 */
package com.fr.fs.base.entity;

/**
 * 岗位角色对数据连接的权限
 */
public class CompanyRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    public CompanyRoleDataConnectionPrivilege() {
    }

    public CompanyRoleDataConnectionPrivilege(long id) {
        this.id = id;
    }
}
