/*
 * Lists users for sharing a template, each as share JSON with a user_access value derived from the
 * template ID and the packages available to that user. A non-empty keyword keeps only the users
 * whose real name contains it.
 */
package com.fr.bi.web.action;

import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.util.BIReportUtils;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按关键字查询用户及其对模板的访问权限
 */
public class SearchUsersByKeywordAction extends AbstractBIAction {

	/**
	 * Action命令
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {

		JSONArray ja = new JSONArray();
		String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
		// templateId is required: a missing or non-numeric value makes parseLong throw
		// NumberFormatException.
		long templateID = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "templateId"));
		
		List usersList = UserControl.getInstance().findAllUser();

		if (keyword != null && keyword.length() > 0) {
			for (int i = 0, size = usersList.size(), s = size; i < s; i++) {
				User u = (User) usersList.get(i);

				// The match is case-sensitive, unlike the upper-cased searches in the other
				// actions.
				if (u.getRealname().indexOf(keyword) > -1) {
					// The available packages are loaded once per listed user, so the work grows
					// with the number of users returned.
					ja.put(u.createJSON4Share().put("user_access", BIReportUtils.getAccessabilityOfTemplateByUserId(templateID, BIInterfaceAdapter.getBIBusiPackManager().loadAllAvailablePackages(u.getId()))));
				}
			}
		} else {
			for (int i = 0, size = usersList.size(), s = size; i < s; i++) {
				User u = (User) usersList.get(i);
				ja.put(u.createJSON4Share().put("user_access",BIReportUtils.getAccessabilityOfTemplateByUserId(templateID, BIInterfaceAdapter.getBIBusiPackManager().loadAllAvailablePackages(u.getId()))));
			}
		}

		WebUtils.printAsJSON(res, ja);
	}

	public String getCMD() {
		return "search_users_by_keyword";
	}

}
