/*
 * Returns the column names of a table in a data connection. The connection, schema and table names
 * come from request parameters, and the environment's getColumns supplies the names. They are sent
 * back as one UTF-8 string joined by dots.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取表中字段名
 */
public class RemoteDesignGetColumnsAction implements ActionCMD4RemoteDesign {

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
		String selectedDSName = WebUtils.getHTTPRequestParameter(req, "dsName");
		String schema = WebUtils.getHTTPRequestParameter(req, "schema");
		// An empty schema parameter falls back to the older s1 name; the same fallback applies to
		// tableName below, which falls back to selectedTableObject.
		if (StringUtils.isEmpty(schema)) {//兼容老的
			schema = WebUtils.getHTTPRequestParameter(req, "s1");
		}
		String selectedTableObject = WebUtils.getHTTPRequestParameter(req, "tableName");
		if (StringUtils.isEmpty(selectedTableObject)) {//兼容老的
			selectedTableObject = WebUtils.getHTTPRequestParameter(req, "selectedTableObject");
		}
		String[] cs =FRContext.getCurrentEnv().getColumns(selectedDSName, schema, selectedTableObject);
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		String result = "";
		// Dots go only between entries: columns id and name give id.name, a single column gives
		// just its name, and an empty array gives an empty string.
		for (int i = 0; i < cs.length; i++) {
			result += cs[i];
			if (i != cs.length -1) {
				result += ".";
			}
		}
		writer.print(result);
		writer.flush();
		writer.close();
		
	}

	public String getCMD() {
		return "design_columns";
	}
}
