/*
 * Makes the abstract RoleESPrivilege concrete for custom roles, without adding any fields.
 */
package com.fr.fs.base.entity;

/**
 * 自定义角色对条目的权限
 */
public class CustomRoleESPrivilege extends RoleESPrivilege {

    public CustomRoleESPrivilege() {
    }

    public CustomRoleESPrivilege(long id) {
        this.id = id;
    }
}
