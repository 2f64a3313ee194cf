/*
 * Answers the sso command by reusing the login flow of FSLoadLoginAction and changing only how the
 * outcome is written. Both hooks wrap a small JSON status object in a JSONP call named by the
 * callback request parameter.
 */
package com.fr.fs.web.service;

import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登陆Action.
 */
public class FSSingleSignOnAction extends FSLoadLoginAction {

	/**
	 * 实现基类方法.
	 */
	public String getCMD() {
		return "sso";
	}

	@Override
	protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String ssoURL)
			throws IOException {
		// The pattern removes every character except letters, digits, underscore, dot and dollar;
		// for example, cb<x>() becomes cbx.
		String jsonpCallback = WebUtils.getHTTPRequestParameter(req, "callback");
		if (jsonpCallback != null) {
			// 回调名只保留标识符字符，防止脚本注入
			jsonpCallback = jsonpCallback.replaceAll("[^\\w.$]", "");
		}
		// With callback cb this prints cb({"status" : "success","url" : "<ssoURL>"}).
		writer.println(jsonpCallback + "(" + "{\"status\" : \"success\"," + "\"url\" : \"" + ssoURL + "\"}" + ")");
	}

	@Override
	protected void signOnFailure(HttpServletRequest req, PrintWriter writer) {
		String jsonpCallback = WebUtils.getHTTPRequestParameter(req, "callback");
		if (jsonpCallback != null) {
			// 回调名只保留标识符字符，防止脚本注入
			jsonpCallback = jsonpCallback.replaceAll("[^\\w.$]", "");
		}
		// With callback cb this prints cb({"status" : "fail"}).
		writer.println(jsonpCallback + "(" + "{\"status\" : \"fail\"}" + ")");
	}
}
