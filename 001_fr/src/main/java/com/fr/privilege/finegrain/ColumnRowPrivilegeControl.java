package com.fr.privilege.finegrain;

/**
 * 行或列对角色的权限控制: 对哪些角色不可见
 */
public class ColumnRowPrivilegeControl extends AbstractPrivilegeControl {
}
