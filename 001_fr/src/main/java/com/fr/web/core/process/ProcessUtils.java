/*
 * Wraps the platform privilege service for user, role and department lookups, and adds small
 * helpers for de-duplicating arrays and parsing ids. Every lookup goes through P(), which creates
 * the service on first use and reuses it. The id -999 marks the root user: several lookups
 * short-circuit for it, and invalidUser accepts it although it is negative.
 */
package com.fr.web.core.process;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ProcessUtils {
	private static FServicePrivilegeProvider privilegeProvider = null;
	/**
	 * The provider is made by StableFactory under the name "FServicePrivilege" on the first call
	 * and kept in the static field for later calls.
	 */
	public static FServicePrivilegeProvider P() {
		if (privilegeProvider == null) {
			privilegeProvider = (FServicePrivilegeProvider)StableFactory.createNewObject("FServicePrivilege");
		}
		return privilegeProvider;
	}

	public static long getCurrentUserId(HttpServletRequest req) {
		return P().getCurrentUserID(req);
	}

	public static String getUserEmail(long userId) {
		JSONObject jo = P().getUserInfoById(userId);
		// Returns an empty string when the user info has no email key.
		if (jo.has("email")) {
			return jo.optString("email");
		}
		return "";
	}

	public static String getUserName(long userId) {
		return getUserName(userId, true);
	}

	public static String getUserName(long userId, boolean getFullName) {
		if (isRoot(userId)) return "admin";
		JSONObject jo = P().getUserInfoById(userId);
		// The full form is realname followed by username in parentheses, e.g. realname "R" and
		// username "u" give "R(u)"; the short form is the username alone.
		return getFullName ? jo.optString("realname") + "(" + jo.optString("username") + ")" : jo.optString("username");
	}

	public static String getCompanyRoleName(long roleId) {
		JSONObject jo = P().getCompanyRoleInfoById(roleId);
		// Department and post names are joined with no separator.
		return jo.optString("departmentname") + jo.optString("postname");
	}

	public static String getCustomRoleName(long roleId) {
		JSONObject jo = P().getCustomRoleInfoById(roleId);
		return jo.optString("text");
	}

	public static JSONArray getUserDepartmentInfo(long userid) {
		if (isRoot(userid)) return new JSONArray();
		long[] ids = P().getCompanyRolesByUserId(userid);
		JSONArray ja = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			ja.put(P().getCompanyRoleInfoById(ids[i]));
		}
		return ja;
	}

	public static String getUserDepartmentName(long userid) {
		if (isRoot(userid)) return "admin";
		long[] ids = P().getCompanyRolesByUserId(userid);
		String dep = "";
		// Department names are joined with commas and no trailing comma; a user with no company
		// roles gets an empty string.
		for (int i = 0; i < ids.length; i++) {
			JSONObject jo = P().getCompanyRoleInfoById(ids[i]);
			dep += jo.optString("departmentname");
			if (i < ids.length - 1) {
				dep += ",";
			}
		}
		return dep;
	}
	/**
	 * Return the user departments' id, if user id is root user, return empty long[].
	 * @param userid the user id
	 * @return the user departments' id, if user id is root user, return empty long[].
	 */
	public static long[] getUserDepartmentIds(long userid) {
		if (isRoot(userid)) return new long[0];
		long[] ids = P().getCompanyRolesByUserId(userid);
		long[] res = new long[0];
		for (int i = 0; i < ids.length; i++) {
			JSONObject jo = P().getCompanyRoleInfoById(ids[i]);
			// Each department id is parsed from the role info's text, so a non-numeric value
			// throws NumberFormatException.
			res = ArrayUtils.add(res, Long.parseLong(jo.optString("departmentid")));
		}
		return res;
	}
	
	/**
	 * Keeps the first occurrence of each value in input order; the list.contains scan makes this
	 * quadratic in the array length.
	 */
	public static String[] unique(String[] values) {
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < values.length; i++) {
			if (!list.contains(values[i])) {
				list.add(values[i]);
			}
		}
		return list.toArray(new String[list.size()]);
	}
	
	public static long[] unique(long[] values) {
		List<Long> list = new LinkedList<Long>();
		for (int i = 0; i < values.length; i++) {
			if (!list.contains(values[i])) {
				list.add(values[i]);
			}
		}
		return ArrayUtils.toPrimitive(list.toArray(new Long[list.size()]));
	}

	/**
	 * Null or unparsable text falls back to -1, e.g. "12a" gives -1.
	 */
	public static long getIdFromStr(String str) {
		return getIdFromStr(str, -1);
	}
	public static long getIdFromStr(String str, long defaultValue) {
		try {
			return Long.parseLong(str);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static int getIntFromStr(String str) {
		return getIntFromStr(str, -1);
	}
	public static int getIntFromStr(String str, int defaultValue) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defaultValue;
		}
	}
  
  /**
   * Negative ids count as invalid, except -999, the root id.
   */
  public static boolean invalidUser(long userid) {
    return userid < 0L && userid != -999L;
  }
  public static boolean isRoot(long userid) {
    return userid == -999L;
  }
}
