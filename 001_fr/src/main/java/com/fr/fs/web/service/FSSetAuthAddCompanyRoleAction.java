/*
 * Creates or updates a company role and its privileges from one request (command `auth_addjrole`).
 * The role itself comes from the JSON in `role`; the privilege changes come in paired parameters
 * named by `createParameter`, such as `modules_add` or `reports_remove`, for modules, report
 * entries, process-plate items and departments/company roles. A negative role id creates a new
 * role from the add sets only; otherwise each pair is applied as an add/remove change. The static
 * parsers are also used by `FSSetAuthAddCompanyRoleESAction`. The response is the role id, or
 * "false" when a `DAOException` occurs.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.data.dao.DAOException;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddCompanyRoleAction extends ActionNoSessionCMD {
	/**
	 * These field values serve as parameter-name prefixes and suffixes, joined by
	 * `createParameter`.
	 */
	public static String modules = "modules";

	public static String reports = "reports";

	public static String depandcroles = "depandcroles";

	public static String add = "add";

	public static String remove = "remove";

	public FSSetAuthAddCompanyRoleAction() {

	}

	public String getCMD() {
		return "auth_addjrole";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(request);
		// Only users with custom-module privilege may change roles.
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid))
			throw new NoPrivilegeException();

		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(request, "role"));
		CompanyRole role = new CompanyRole();
		role.parseJSON(jo);

		// Every set is parsed before any write, so a parse exception aborts the request before the
		// role is touched.
		Set mset_add = string2ModuleSet(WebUtils.getHTTPRequestParameter(request, createParameter(modules, add)));
		Set mset_remove = string2ModuleSet(WebUtils.getHTTPRequestParameter(request, createParameter(modules, remove)));
		Set rset_add = string2EntrySet(WebUtils.getHTTPRequestParameter(request, createParameter(reports, add)));
		Set rset_remove = string2EntrySet(WebUtils.getHTTPRequestParameter(request, createParameter(reports, remove)));
		// Process-plate parameters use the plate constant as their prefix.
		Set pset_add = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(FSConstants.PLATE.PROCESS, add)));
		Set pset_remove = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(FSConstants.PLATE.PROCESS, remove)));

        Set dset_add = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(depandcroles, add)));
        Set dset_remove = string2LongSet(WebUtils.getHTTPRequestParameter(request, createParameter(depandcroles, remove)));

		//role真正的操作
        try {
			// A negative id marks a new role; the remove sets are not used on this path.
			if (role.getId() < 0) {
				CompanyRoleControl.getInstance().addCompanyRole(role, mset_add, rset_add, dset_add);
				// Process privileges are written only when the process plate is installed.
				if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
                    CompanyRoleControl.getInstance().addCompanyRole4WithPlateName(role, pset_add, FSConstants.PLATE.PROCESS);
                }
			} else {
                // Updates run in this order: department/post, entries, modules,
                // departments/company roles, then process plate; a `DAOException` midway leaves
                // the earlier steps applied.
                CompanyRoleControl.getInstance().updateDepartmentAndPost(role.getId(), role.getDepartmentId(), role.getPostId());
				CompanyRoleControl.getInstance().updateEntryPrivileges(role.getId(), rset_add, rset_remove);
				CompanyRoleControl.getInstance().updateModulePrivileges(role.getId(), mset_add, mset_remove);
                CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), dset_add, dset_remove);
				if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
                    CompanyRoleControl.getInstance().updatePrivilegesWithPlateName(role.getId(), pset_add, pset_remove, FSConstants.PLATE.PROCESS);
                }
			}
		} catch (DAOException e) {
			// Only `DAOException` is turned into "false"; other exceptions propagate out of
			// `actionCMD`.
			writer.print("false");
			writer.flush();
			writer.close();
			return;
		}

		writer.print(role.getId());
		writer.flush();
		writer.close();
	}

	public static String createParameter(String start, String end) {
		// For example, ("modules", "add") gives "modules_add".
		return new StringBuffer().append(start).append("_").append(end).toString();
	}

	public static Set string2LongSet(String s) {
		// A null string, or one exactly two characters long such as "[]", gives an empty set.
		// Example: "[3,5]" splits into "3" and "5" and gives {3L, 5L}.
		if (s == null || s.length() == 2)
			return new HashSet();
		String[] ss = dealWithStringArray(s);
		Set set = new HashSet();
		for (int i = 0, len = ss.length; i < len; i++) {
			set.add(Long.valueOf(ss[i]));
		}
		return set;
	}

	public static String[] dealWithStringArray(String s) {
		if (s == null)
			return new String[0];
		// All double quotes are removed first, so ["12","7"] and [12,7] parse alike. The first and
		// last characters are then dropped and the rest split on commas: "[12,7]" becomes "12,7",
		// then {"12", "7"}.
		s = s.replaceAll("\"", "");
		if (s.trim().length() <= 2)
			return new String[0];
		return s.substring(1, s.length() - 1).split(",");
	}

	public static Set string2EntrySet(String s) throws JSONException {
		Set set = new HashSet();
		try {
			// The main format is a JSON array of objects with `type`, `id` and optional `view`,
			// `design` and `edit`; when absent these default to 1, 0 and 0.
			JSONArray ja = (JSONArray) BaseUtils.jsonDecode(s);
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = ja.getJSONObject(i);
				int type = jo.getInt("type");
				long id = jo.getLong("id");
				long view = 1L;
				if (jo.has("view"))
					view = jo.getLong("view");
				long authorized = 0L;
				if (jo.has("design"))
					authorized = jo.getLong("design");
				long edit = 0L;
				if (jo.has("edit")) {
					edit = jo.getLong("edit");
				}
				set.add(EntryTypeAndID.getInstance(type, id, view, authorized, edit));
			}
		} catch (Exception e) {
			// Any failure of the JSON path falls back to the plain list format, where null or a
			// two-character string again means empty.
			if (s == null || s.length() == 2)
				return new HashSet();
			String[] ess = dealWithStringArray(s);
			for (int i = 0, len = ess.length; i < len; i++) {
				String es = ess[i];
				if (Pattern.compile(("^\".+\"$")).matcher(es).find())
					ess[i] = es.substring(1, es.length() - 1);
			}
			return dealWithEntryInfo(ess);
		}
		return set;
	}

	public static Set string2ModuleSet(String s) throws JSONException {
		Set set = new HashSet();
		JSONArray ja = (JSONArray) BaseUtils.jsonDecode(s);
		int len = ja.length();
		for (int i = 0; i < len; i++) {
			JSONObject jo = ja.getJSONObject(i);
			long moduleid = jo.getLong("id");
			long view = jo.getLong("view");
			long authorized = jo.getLong("design");
			RoleModulePrivilege rmp = new RoleModulePrivilege(moduleid, view, authorized);
			set.add(rmp);
		}
		return set;
	}

	private static Set dealWithEntryInfo(String[] idStrings) {
		if (idStrings == null) {
			return null;
		}
		Set set = new java.util.HashSet();
		for (int i = 0; i < idStrings.length; i++) {
			// Each element holds the type as its first character and the id as the rest; for
			// example, "3105" gives type 3 and id 105, added with default privileges.
			int type = Integer.parseInt(idStrings[i].substring(0, 1));
			long id = Long.parseLong(idStrings[i].substring(1));
//			添加的时候为公共条目添加默认权限
            set.add(EntryTypeAndID.getInstance(type, id));
		}

		return set;

	}
}
