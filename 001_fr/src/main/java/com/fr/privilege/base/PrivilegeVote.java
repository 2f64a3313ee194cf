/*
 * Outcome of a PrivilegeFilter check; on refusal, action writes the response instead of the
 * template.
 */
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限过滤的结果: 是否允许访问, 不允许时由action输出相应的页面或者跳转.
 */
public interface PrivilegeVote {

    public boolean isPermitted();

    public void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
