/*
 * String placeholders for the user and role of visitors who are not logged in or have no role; the
 * class cannot be instantiated.
 */
package com.fr.general.privilege;

/**
 * 权限和访问记录中用到的常量
 */
public class PrivilegeConstants {

    /**
     * 没有登录的用户
     */
    public static final String USER_UNLOGIN = "unlogin";

    /**
     * 没有登录, 不知道角色
     */
    public static final String ROLE_UNKNOWN = "unknown";

    /**
     * 登录了但没有角色
     */
    public static final String ROLE_UNDEFINED = "undefined";

    private PrivilegeConstants() {
    }
}
