/*
 * Answers the isokformobile command. It writes OK when the server's release version compares at or
 * above 7.0.3 and writes an empty body otherwise; in both cases the writer is flushed and closed.
 */
package com.fr.mobile.service;

import com.fr.general.ComparatorUtils;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainIsOKForMobileAction extends ActionNoSessionCMD {

	public String getCMD() {
        return "isokformobile";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if(ComparatorUtils.compare(Consts.RELEASE_VERSION, "7.0.3") >= 0) {
        	writer.print("OK");
        }
        writer.flush();
        writer.close();
	}
}
