/*
 * Serves the JavaScript unit-test HTML page from a classpath template with an empty parameter map,
 * for the "unit" op, without needing a session.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 *  输出执行js单元测试的页面
 */
public class JavaScriptUnitTestService extends NoSessionIDService {

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebUtils.writeOutTemplate("/com/fr/web/core/js/test/core/JavaScriptUnitTest.html", res, new HashMap());
	}


	public String actionOP() {
		return "unit";
	}
}
