/*
 * Builds forms from templates in the current report environment and opens sessions whose
 * authentication carries the logged-in user's roles. createSessionIDInfor merges the stored
 * parameter map into the execution map, reads the form with createForm and derives a role string
 * from session attributes with getUserRoleString. Unlike the base class, it authenticates by role
 * instead of common access.
 */
package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.FormSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FSFormlet extends ParameterFormlet {
	public FSFormlet() {
	};

	public FSFormlet(String tplPath) {
		super(tplPath);
	}

	public FSFormlet(String tplPath, Map parameterMap) {
		super(tplPath, parameterMap);
	}
	/**
	 * 建立sessionIDInfor
	 * 
	 * @param req
	 *            请求
	 * @param remoteAddress
	 *            远程地址
	 * @param parameterMap4Execute
	 *            参数
	 * @return SessionIDInfor
	 * @throws Exception
	 */

	public SessionProvider createSessionIDInfor(HttpServletRequest req,
			String remoteAddress, Map parameterMap4Execute) throws Exception {
		// Stored parameters overwrite request values that have the same key.
		parameterMap4Execute.putAll(getParameterMap());
		return new FormSessionIDInfor(remoteAddress, createForm(req), tplPath,
				parameterMap4Execute,
				new FSRoleAuthentication(getUserRoleString(req)));
	}

	/**
	 * 
	 * @描述：获取登陆用户所有的角色号。
	 * @param req
	 *            请求
	 * @return 角色字符串
	 */
	private String getUserRoleString(HttpServletRequest req) {
		// Passing false avoids creating a session; without one the user has no roles and the
		// undefined role is returned.
		HttpSession session = req.getSession(false);

		if(session != null){
			Object authority = session.getAttribute("fr_authority");
			Object departmentAndPost = session.getAttribute("fr_userposition");
	
			if (authority == null && departmentAndPost == null) {
				return PrivilegeConstants.ROLE_UNDEFINED;
			} else {
				FArray result = new FArray();
	
				// Authority may be an array of roles or a single role string, and either is added
				// to the result.
				if (authority instanceof FArray) {
					FArray fa = (FArray) authority;
					result.add(fa);
				} else if (authority != null) {
					result.add((String) authority);
				}
	
				if (departmentAndPost instanceof FArray) {
					FArray up = (FArray) departmentAndPost;
					// Each position entry is a JSON object whose departments and jobTitle are
					// joined, e.g. Sales and Manager give SalesManager; entries missing either key
					// are logged and skipped.
					for (int i = 0; i < up.length(); i++) {
						JSONObject jo = (JSONObject) up.elementAt(i);
						try {
							result.add(jo.getString("departments")
									+ jo.getString("jobTitle"));
						} catch (JSONException e) {
							FRLogger.getLogger().info(e.getMessage());
						}
					}
				} else if (departmentAndPost != null) {
					result.add((String) departmentAndPost);
				}
	
				// With no authority and every position entry skipped, or an empty position array,
				// the result is empty and falls back to the undefined role.
				return result.length() > 0 ? result.toString()
						: PrivilegeConstants.ROLE_UNDEFINED;
			}
		}else{
			return PrivilegeConstants.ROLE_UNDEFINED;
		}
	}

	/**
	 * 建立表单
	 * 
	 * @param req
	 *            请求
	 * @return 表单
	 * @throws Exception
	 */
	protected Form createForm(HttpServletRequest req) throws Exception {
		Form form = new Form();

		try {
			FRLogManager.declareResourceReadStart(tplPath);
			try {
				// Errors are packed by the log manager inside the resource start/end bracket, then
				// rewrapped with their message.
				form = FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}

			return form;

		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
}
