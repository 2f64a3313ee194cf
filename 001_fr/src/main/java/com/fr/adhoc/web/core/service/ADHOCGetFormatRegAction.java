/*
 * Writes the format field registry's JSON array as text straight to the response and closes the
 * writer; no request parameters are read.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.core.FormatField;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回格式化注册列表
 */
public class ADHOCGetFormatRegAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(FormatField.getInstance().createJSONArray().toString());
        writer.flush();
        writer.close();
    }

	public String getCMD() {
		// Command string under which ADHOCReportService's action list exposes this handler.
		return "ac_format_reg";
	}


}
