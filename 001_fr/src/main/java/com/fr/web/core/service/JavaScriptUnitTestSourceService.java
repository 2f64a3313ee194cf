/*
 * Answers the "unit_resource" op, without needing a session, with the registered web unit-test
 * JavaScript files as one comma-separated line of text.
 */
package com.fr.web.core.service;

import com.fr.stable.StableUtils;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 *  输出单元测试用到的js文件列表, 以逗号分隔
 */
public class JavaScriptUnitTestSourceService extends NoSessionIDService {

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String[] files = WebUnitManager.getInstance().getFiles4WebUnitTest();

		// An empty file list writes an empty body.
		writer.print(StableUtils.join(files, ","));

		writer.flush();
		writer.close();
	}


	public String actionOP() {
		return "unit_resource";
	}
}
