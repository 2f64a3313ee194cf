/*
 * Decides whether a request may open a report or form template by checking the session's
 * FSAuthentication against the role template privileges of its user. filter takes the template
 * path from the reportlet or formlet parameter. When neither is present, it takes every value in
 * the JSON array of objects in the reportlets parameter and calls access for each path, with a
 * check type derived from op. access admits the super manager outright; anyone else needs a
 * privilege whose path covers the template (isUnderPath) and whose page or write flag is 1. A
 * refused vote falls back to isHyperLinkNoCheck, which accepts hyperlinks recorded in the session
 * within the configured timeout.
 */
package com.fr.fs.privilege.auth;

import com.fr.data.DataUtils;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.general.FRLogger;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 权限控制
 * 权限控制过滤器, 提供精细的权限判断
 */
public class AuthorityControlFilter extends BasePrivilegeFilter {

    /**
     * 请求状态校验
     * @param req  请求对象
     * @return 权限判断结果
     */
	public PrivilegeVote filter(HttpServletRequest req) {

		// The session's authentication is read first. If it is absent, dealCookie is called with
		// the request and the lookup is repeated, so a login it restores is seen; any exception
		// there leaves authentication null.
		FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        if(authentication == null){
            try {
                AbstractFSAuthService.dealCookie(req, null);
                authentication = FSAuthenticationManager.exAuth4FineServer(req);
            } catch (Exception e) {
                //do nothing
            }
        }
		
		//是否包含reportlet
		String reportlet = DataUtils.getHTTPRequestParameter(req, "reportlet");
		//是否包含formlet
		if(reportlet == null) {
			reportlet = DataUtils.getHTTPRequestParameter(req, "formlet");
		}
		// 0 means page viewing and 2 means filling; these are the only values access switches on.
		int type = createCheckType(req);

		//没有包含reportlet/formlet的,如未实名用户登录，或者批量导出，批量打印
		if (reportlet == null) {
			// Starts true only for a logged-in user and is cleared by any denied path, so batch
			// access passes only when every listed template is permitted; an empty JSON array
			// keeps the login state as the result.
			boolean hasPrivession = authentication != null;
			try {
				String reportlets_str = DataUtils.getHTTPRequestParameter(req, "reportlets");
				if(StringUtils.isEmpty(reportlets_str)) {
					// With no single path and no batch list, even a logged-in user gets
					// MP_AUTH_ERROR here, without reaching the hyperlink fallback.
					return PrivilegeVoteImpls.MP_AUTH_ERROR;
				}

				JSONArray reportlets_jar = new JSONArray(reportlets_str);
				for(int i = 0; i < reportlets_jar.length(); i++){
					JSONObject jsonObject = reportlets_jar.getJSONObject(i);
					Iterator keys = jsonObject.keys();
					while(keys.hasNext()){
						// Key names are ignored; only the values are checked as paths, e.g.
						// [{"a":"x/1.cpt"},{"b":"y/2.cpt"}] checks x/1.cpt and y/2.cpt.
						String key = (String)keys.next();
						Object value = jsonObject.get(key);
						PrivilegeVote vote = access(authentication, String.valueOf(value), type);
						if(!vote.isPermitted()){
							hasPrivession = false;
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and treated as a denial, so control falls through to
				// the single-template check.
				FRLogger.getLogger().error(e.getMessage());
				hasPrivession = false;
			}
			if(hasPrivession){
				return PrivilegeVoteImpls.SUCCESS;
			}
		}
		// Reached with a single path, or after a failed batch check with reportlet null; in the
		// latter case access gives SUCCESS only to the super manager, and everyone else goes on to
		// the hyperlink fallback.
		PrivilegeVote vote = access(authentication, reportlet, type);
		if(!vote.isPermitted()){
			return isHyperLinkNoCheck(req, authentication);
		}
		return vote;
	}

    /**
     * Mirrors the base class fallback, but chooses between MP_ROLE_ERROR and MP_AUTH_ERROR by the
     * FSAuthentication passed in rather than by the common-access authentication. The path must be
     * listed in the session's hyperlink attribute, checkAlive must return a positive time, and
     * that time must be no older than getTimeout milliseconds. For example, with a 30000 ms
     * timeout a time 40000 ms old gives MP_AUTH_TIMEOUT.
     */
    protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest req, FSAuthentication authentication){
        //是否包含reportlet
        String reportlet = DataUtils.getHTTPRequestParameter(req, "reportlet");
        //是否包含formlet
        if(reportlet == null) {
            reportlet = DataUtils.getHTTPRequestParameter(req, "formlet");
        }

        //true表示没有session时创建新的session
        HttpSession session = req.getSession(true);

        NoCheckHyperLinkSessionAttribute attribute = (NoCheckHyperLinkSessionAttribute)session.getAttribute("fr_nocheck_hyperlinkinfo");
        if(attribute == null || !attribute.isOneOfTheHyperlinks(reportlet)){
            if(authentication != null){
                return PrivilegeVoteImpls.MP_ROLE_ERROR;
            } else {
                return PrivilegeVoteImpls.MP_AUTH_ERROR;
            }
        }
        String username = (String) session.getAttribute("fr_username");
        String op = DataUtils.getHTTPRequestParameter(req, "op");
        long t = attribute.checkAlive(username, op, reportlet);
        if(t <= 0){
            if(authentication != null){
                return PrivilegeVoteImpls.MP_ROLE_ERROR;
            } else {
                return PrivilegeVoteImpls.MP_AUTH_ERROR;
            }
        }

        if(System.currentTimeMillis() - t >  getTimeout()) {
            return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
        }
        return PrivilegeVoteImpls.SUCCESS;
    }

	/**
	 * op is compared case-insensitively, so "WRITE" also selects 2; a failure while reading the
	 * parameter counts as no op and gives 0.
	 */
	private static int createCheckType(HttpServletRequest req) {
		String op = null;
		try {
			op = DataUtils.getHTTPRequestParameter(req, "op");
		} catch (Exception e) {
			// do nothing
		}
		if ("write".equalsIgnoreCase(op) || "form".equalsIgnoreCase(op)) {
			// 填报权限
			return 2;
		}else{
			// 分页浏览权限
			return 0;
		}
	}
	/**
	 * 检验权限的操作判断入口
	 * @param authentication 认证类
	 * @param reportlet 访问的模板路径
	 * @param checkType 是否有写权限 ，或者打印修改权限
	 * @return 是否有权限访问模板
	 */
	private PrivilegeVote access(FSAuthentication authentication, final String reportlet, final int checkType) {
		if (authentication == null) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		} else {
			final long userId = (authentication.getUserInfo()).getId();
			// The super manager check comes before the null-path check, so the super manager
			// passes even when no template path was given.
			if (userId == UserControl.getInstance().getSuperManagerID()) {
				return PrivilegeVoteImpls.SUCCESS;
			}
			if (reportlet == null) {
				return PrivilegeVoteImpls.MP_ROLE_ERROR;
			}
			// If loading privileges fails, the empty set makes the loop find nothing and the
			// result is MP_ROLE_ERROR.
			Set userTemplatesPrivilegeSet = new HashSet();
			try {
				userTemplatesPrivilegeSet = UserControl.getInstance().getAllTemplatePrivileges(userId);
			} catch (Exception e1) {
				FRLogger.getLogger().error(e1.getMessage(), e1);
			}

			for (Iterator iterator = userTemplatesPrivilegeSet.iterator(); iterator.hasNext();) {
				RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) iterator.next();
				// 保证角色设置权限的路径与需要访问的模板路径有相同的位置
				if (isUnderPath(reportlet, rtp.getPath())) {
                    // The first covering privilege with the right flag grants access; others keep
                    // the scan going, so one permissive role among several is enough. Any check
                    // type other than 0 or 2 never matches.
                    switch (checkType){
						case 0 : {
							if (rtp.getPage() == 1L) {
								return PrivilegeVoteImpls.SUCCESS;
							}
							break;
						}
						case 2 : {
							if (rtp.getWrite() == 1L) {
								return PrivilegeVoteImpls.SUCCESS;
							}
							break;
						}
						default : break;
					}
				}
			}
			return PrivilegeVoteImpls.MP_ROLE_ERROR;
		}
	}

	/**
	 * 模板路径是否位于权限路径之下
	 */
	private static boolean isUnderPath(String reportlet, String path) {
		// A null privilege path never matches, and the template must begin with the privilege path
		// as plain text.
		if (path == null || !reportlet.startsWith(path)) {
			return false;
		}
		// Paths are split on both slash and backslash, and any ".." segment rejects, so "a/../b"
		// is not accepted under a grant for "a".
		String[] segments = reportlet.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i])) {
				return false;
			}
		}
		// An empty privilege path covers every template; an exact match or a path ending in a
		// separator also covers.
		if (path.length() == 0 || reportlet.length() == path.length() || path.endsWith("/") || path.endsWith("\\")) {
			return true;
		}
		// Otherwise the character after the prefix must be a separator, so "sales" covers
		// "sales/q1.cpt" but not "salesx/q1.cpt".
		char next = reportlet.charAt(path.length());
		return next == '/' || next == '\\';
	}

	/**
	 * 返回ID号
	 * @return ID号
	 */
	public int getID() {
		// Type ID 1, beside 0 for the base filter and 2 for the digital signature filter.
		return 1;
	}
}
