/*
 * Decodes a JSON parameter string from the request into a map and keeps it in the HTTP session
 * when the map is not empty. It answers with a plain "ok" either way.
 */
package com.fr.web.core.service;

import com.fr.general.GeneralUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 独立出来的一个service
 * mobile把当前的参数保存到服务器端 服务器端可以在server端 拿取分享链接的时候使用
 */
public class MobileParamCacheService implements Service{

	private Map paramMap = null;

	public String actionOP() {
		return "mobile_paramcache";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		// The __parameters__ value is text-decoded before JSON parsing, so the client must send it
		// in the encoded form that CodeUtils.decodeText expects.
		String typeSensitiveParameter = req.getParameter("__parameters__");
		typeSensitiveParameter = CodeUtils.decodeText(typeSensitiveParameter);
		Map tMap = GeneralUtils.jsonString2Map(typeSensitiveParameter);
		// An empty map leaves the session alone and creates none. A non-empty map replaces any
		// earlier cache under the same attribute.
		if(tMap.size() > 0){
			HttpSession session = req.getSession(true);
			session.setAttribute("__FR_MOBILE_PARAM_CACHE__",tMap);
		}
		// "ok" is written whether or not anything was cached.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("ok");
		pw.flush();
		pw.close();
	}
}
