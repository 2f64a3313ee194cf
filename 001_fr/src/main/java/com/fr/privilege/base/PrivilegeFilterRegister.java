/*
 * Holds the server's single active PrivilegeFilter in a static field.
 */
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务器当前使用的权限过滤器
 */
public class PrivilegeFilterRegister {

    /**
     * volatile lets doPrivilegeFilter read without the lock that guards writes.
     */
    private static volatile PrivilegeFilter privilegeFilter = null;

    private PrivilegeFilterRegister() {
    }

    /**
     * 注册过滤器并初始化, null表示不过滤
     */
    public static synchronized void registPrivilegeFilter(PrivilegeFilter filter) {
        // init4Server runs before the filter is published, so if it throws, the previous filter
        // stays in place.
        if (filter != null) {
            filter.init4Server();
        }
        privilegeFilter = filter;
    }

    public static synchronized void removePrivilegeFilter() {
        privilegeFilter = null;
    }

    /**
     * 用当前的过滤器判断请求, 没有过滤器时返回null.
     */
    public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) {
        // Copied to a local so the null check and the call use the same filter even if another
        // thread removes it in between.
        PrivilegeFilter filter = privilegeFilter;
        return filter == null ? null : filter.filter(req);
    }
}
