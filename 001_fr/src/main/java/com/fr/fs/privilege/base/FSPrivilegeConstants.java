/*
 * Holds platform privilege constants; the private constructor stops anyone creating an instance.
 */
package com.fr.fs.privilege.base;

/**
 * 平台权限用到的常量
 */
public class FSPrivilegeConstants {

    /**
     * 没有权限保存节点时返回给前台的结果
     */
    public static final String NOPRISTR = "{\"noPrivilege\":true}";

    private FSPrivilegeConstants() {
    }
}
