/*
 * Handles dropfstables by asking ManagerControl to drop every table except those of the directory
 * tree. It replies with success or with the exception message.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ManagerControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重置除目录树相关表以外所有表的Action
 */
public class FSUtilsDropfstableAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		try {
			ManagerControl.getInstance().dropAllTablesExceptEntry();
			// Written only when the drop returns normally.
			writer.write("success");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// The exception is logged and not thrown again, so the caller gets its message as the
			// reply body.
			writer.write(e.getMessage());
		}
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "dropfstables";
	}

}
