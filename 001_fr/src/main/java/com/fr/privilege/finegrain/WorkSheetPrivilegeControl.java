package com.fr.privilege.finegrain;

/**
 * sheet对角色的权限控制: 对哪些角色不可见
 */
public class WorkSheetPrivilegeControl extends AbstractPrivilegeControl {
}
