/*
 * Handles a login request. It builds an authentication either from session authorities or from the
 * submitted user name and password, then asks the configured AuthenticationProvider to check it.
 * On success it renews the HTTP session and records the login there. The fr_from target is kept
 * only if isLocalTarget accepts it, and loginSuccess then picks a JSON reply, a redirect or a
 * success page; a failed or throwing check writes a fixed JSON error instead.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录
 */
public class LoginAction extends ActionNoSessionCMD {

	public String getCMD(){
        return "ah_login";
    }
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
		AuthenticationProvider provider = privilegeManager.getAuthenticationProvider();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		HttpSession session = req.getSession(true);
		// If PlatformUtils finds any authorities for this request, a FreeAuthentication carrying
		// them is used and the submitted credentials are ignored.
		Authority[] authos = PlatformUtils.createSessionAuthorities(req, res);
		Authentication authentication = null;
		if (authos.length > 0) {
			authentication = new FreeAuthentication(authos);
		} else {
			String username = WebUtils.getHTTPRequestParameter(req, "username");
			// Each credential falls back to its fr_-prefixed parameter when the plain name is
			// empty.
			if(StringUtils.isEmpty(username)){
				username = WebUtils.getHTTPRequestParameter(req, "fr_username");
			}
			String password = WebUtils.getHTTPRequestParameter(req, "password");
			if(StringUtils.isEmpty(password)){
				password = WebUtils.getHTTPRequestParameter(req, "fr_password");
			}
			// An empty user name yields a FreeAuthentication with no authorities, and the provider
			// decides whether that passes.
			if (StringUtils.isEmpty(username)) {
				authentication = new FreeAuthentication();
			} else {
				authentication = new UsernamePasswordAuthentication(username, password);
			}
		}
		// A false result and any exception both end in the same failure reply followed by a
		// return, so the session is changed only after a successful check.
		try {
			if (!provider.authenticate(authentication)) {
				loginFailure(req, writer);
				return;
			}
		} catch (Exception e) {
			loginFailure(req, writer);
			return;
		}
		// The session is renewed first, so the login info and the two attributes below are stored
		// on the session returned by renewSession.
		session = WebUtils.renewSession(req);
		Authority[] authorities = authentication.getAuthorities();
		PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader((String) authentication.getPrincipal(), PlatformUtils.obtainAuthority(authorities)), session, res);
		session.setAttribute("fr_authentication_key", authentication);
		session.setAttribute("fr_isroot", authentication.isRoot());
		String from = CodeUtils.cjkEncode(WebUtils.getHTTPRequestParameter(req, "fr_from"));
		// A non-local target is dropped to null, which makes loginSuccess fall back to the forward
		// URL or the success page.
		if (StringUtils.isNotBlank(from) && !isLocalTarget(req, from)) {
			from = null;
		}
		loginSuccess(req, res, writer, from, authentication.isRoot());
	}

	/**
	 * Strips characters 0x00 to 0x20 and turns backslashes into slashes, then treats text before a
	 * colon as a scheme only when that colon comes before the first '/', '?' or '#'. A scheme
	 * other than http or https gives false. Text with no scheme that does not start with "//" is
	 * relative and gives true. Otherwise the host is cut out, without user info or port, and
	 * compared case-insensitively with the server name. For example, "//u@h:80/a" yields host "h",
	 * "a:b/c" gives false, and "a/b:c" gives true.
	 */
	static boolean isLocalTarget(HttpServletRequest req, String url) {
		String target = url.replaceAll("[\\x00-\\x20]", "").replace('\\', '/');
		int end = target.length();
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		int colon = target.indexOf(':');
		String rest = target;
		if (colon >= 0 && colon < end) {
			String scheme = target.substring(0, colon);
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			rest = target.substring(colon + 1);
		} else if (!target.startsWith("//")) {
			return true;
		}
		int start = 0;
		while (start < rest.length() && rest.charAt(start) == '/') {
			start++;
		}
		int stop = start;
		while (stop < rest.length() && "/?#".indexOf(rest.charAt(stop)) < 0) {
			stop++;
		}
		String host = rest.substring(start, stop);
		host = host.substring(host.lastIndexOf('@') + 1);
		// For a bracketed IPv6 host, the brackets are kept and anything after ']' is dropped. For
		// any other host, everything from the first colon on is dropped as the port.
		if (host.startsWith("[")) {
			int close = host.indexOf(']');
			host = close >= 0 ? host.substring(0, close + 1) : host;
		} else if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		return host.length() > 0 && host.equalsIgnoreCase(req.getServerName());
	}

	/**
	 * Writes a fixed JSON error and closes the writer, so callers must return right after calling
	 * it.
	 */
	protected void loginFailure(HttpServletRequest req, PrintWriter writer){
		writer.print("{\"resError\":\"showError\"}");
		writer.flush();
		writer.close();
	}

	protected void loginSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String from, boolean isRoot) throws Exception {
		// The check groups as (A && B) || C. A means from is blank or equals this request URL plus
		// "?op=fr_platform", B means a forward URL is configured, and C means from contains "ecp".
		// For example, with a blank from, a forward URL set and a root user, from becomes the
		// rendered forward URL and a redirect follows.
		if ((StringUtils.isBlank(from) || from.equals(req.getRequestURL().toString() + "?op=fr_platform"))
				&& StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl()) || StringUtils.contains(from, "ecp")) {
			// A non-root user who matches the check gets a success JSON that still carries
			// resError, and nothing further is sent.
			if (!isRoot) {
				writer.print("{\"status\":\"success\",\"resError\":\"showError\"}");
				writer.flush();
				writer.close();
				return;
			}else if (!StringUtils.contains(from, "ecp")) {
				from = TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl());
			}
		}
		if (StringUtils.isNotBlank(from)) {
			// When __redirect__ is exactly "false", the target is returned in JSON for the client
			// to follow; any other value gets an HTTP redirect.
			if("false".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
				JSONObject jo = new JSONObject();
				jo.put("status", "success");
				jo.put("url", from);
				writer.print(jo.toString());
				writer.flush();
				writer.close();
			}else{
				res.sendRedirect(from);
			}
		} else {
			WebUtils.writeOutTemplate("/com/fr/web/platform/html/loginSuc.html",res, Collections.EMPTY_MAP);
		}
	}
}
