/*
 * Company-role variant of the template privilege; it adds only constructors, one setting the id.
 */
package com.fr.fs.base.entity;

/**
 * 岗位角色对模板组件的权限
 */
public class CompanyRoleTemplatePrivilege extends RoleTemplatePrivilege {

    public CompanyRoleTemplatePrivilege() {
    }

    public CompanyRoleTemplatePrivilege(long id) {
        this.id = id;
    }
}
