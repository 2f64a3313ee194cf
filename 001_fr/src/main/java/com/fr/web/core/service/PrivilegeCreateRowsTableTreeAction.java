/*
 * Handles "pe_create_roles_tabletree" by building the role's template tree through the inherited
 * createRoleTableTree, using an Allow for roleName, and writing the resulting JSON array as text.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.privilege.allocation.Allow;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//填充右交互方框元素 ，权限系统权限分配：一个角色(参数roleName)的完整模板树，含各节点的权限状态
public class PrivilegeCreateRowsTableTreeAction extends PrivilegeCreateRowAction {

	public PrivilegeCreateRowsTableTreeAction() {

	}

	public String getCMD() {
		return "pe_create_roles_tabletree";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String roleName = WebUtils.getHTTPRequestParameter(req, "roleName");
		// 没有权限的节点也列出，以便分配
		JSONArray ja = createRoleTableTree(new Allow(roleName), true);
		// The array is written as plain text, then flushed and closed so that nothing else reaches
		// the response.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}
}
