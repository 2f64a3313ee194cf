/*
 * Company-role variant of RoleESPrivilege; it adds only two constructors, one setting the id.
 */
package com.fr.fs.base.entity;

/**
 * 岗位角色对条目的权限
 */
public class CompanyRoleESPrivilege extends RoleESPrivilege {

    public CompanyRoleESPrivilege() {
    }

    public CompanyRoleESPrivilege(long id) {
        this.id = id;
    }
}
