/*
 * Company-role variant of the department-and-role privilege, adding only constructors, one taking
 * an id.
 */
package com.fr.fs.base.entity;

/**
 * 岗位角色对部门及角色的管理权限
 */
public class CompanyRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    public CompanyRoleDepAndCRolePrivilege() {
    }

    public CompanyRoleDepAndCRolePrivilege(long id) {
        this.id = id;
    }
}
