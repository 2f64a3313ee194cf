/*
 * Company-role variant of the entry privilege; it adds only constructors, one setting the id.
 */
package com.fr.fs.base.entity;

/**
 * 岗位角色对节点的权限
 */
public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {

    public CompanyRoleEntryPrivilege() {
    }

    public CompanyRoleEntryPrivilege(long id) {
        this.id = id;
    }
}
