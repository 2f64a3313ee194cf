package com.fr.stable.fun;

/**
 * 没有权限时跳转的地址, 可以在扩展类中提供
 */
public interface NoPrivilegeDirector {

    /**
     * 跳转的地址
     */
    public String getDirection();
}
