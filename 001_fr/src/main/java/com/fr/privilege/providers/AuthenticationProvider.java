package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLable;

/**
 * 认证提供者: 验证认证对象并给它加上权限(角色), 保存在privilege.xml里.
 */
public interface AuthenticationProvider extends XMLable {

    /**
     * 认证, 通过时认证对象被标记为已认证并带上权限
     */
    public boolean authenticate(Authentication authentication) throws Exception;

    /**
     * 所有的权限(角色)
     */
    public Authority[] listAuthorities() throws Exception;

    /**
     * 认证方式: -1不认证, 0数据集, 1LDAP, 2HTTP, 3平台用户
     */
    public int uType();
}
