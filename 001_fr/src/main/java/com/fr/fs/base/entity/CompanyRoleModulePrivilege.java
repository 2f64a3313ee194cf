/*
 * Company-role variant of the module privilege; it adds only constructors, one setting the id.
 */
package com.fr.fs.base.entity;

/**
 * 岗位角色对模块的权限
 */
public class CompanyRoleModulePrivilege extends RoleModulePrivilege {

    public CompanyRoleModulePrivilege() {
    }

    public CompanyRoleModulePrivilege(long id) {
        this.id = id;
    }
}
