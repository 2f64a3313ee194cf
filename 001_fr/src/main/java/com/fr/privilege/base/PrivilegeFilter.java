package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问模板之前的权限过滤器, 保存在privilege.xml里.
 */
public interface PrivilegeFilter extends XMLable {

    /**
     * 注册到服务器时初始化
     */
    public void init4Server();

    /**
     * 判断请求是否有权限
     */
    public PrivilegeVote filter(HttpServletRequest req);

    /**
     * 过滤器的类型
     */
    public int getID();
}
