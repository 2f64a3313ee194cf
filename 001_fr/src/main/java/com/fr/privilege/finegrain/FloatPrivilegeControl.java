package com.fr.privilege.finegrain;

/**
 * 悬浮元素对角色的权限控制: 对哪些角色不可见
 */
public class FloatPrivilegeControl extends AbstractPrivilegeControl {
}
