/*
 * Serves a fixed demo HTML page from the classpath under the op name "wd", ignoring all request
 * parameters.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 演示用
 */
public class WidgetDemoService extends NoSessionIDService {

	public String actionOP() {

		return "wd";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String action) throws Exception {
		// The third argument is unused; every request gets the same template.
		WebUtils.dealWithTemplate("/com/fr/web/core/js/demo/demo.html", res);	

	}

}
