/*
 * Formats the "formatText" parameter with the format chosen by the integer in "formatContents" and
 * writes the resulting text.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.core.FormatField;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得格式化内容
 */
public class ADHOCPreviewFormatAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String content = WebUtils.getHTTPRequestParameter(req, "formatContents");
        String formatText = WebUtils.getHTTPRequestParameter(req, "formatText");
        // formatContents must be an integer string; Integer.parseInt throws NumberFormatException
        // if it is missing or not numeric.
        writer.print(new String(FormatField.getInstance().getFormatValue(Integer.parseInt(content), formatText)));
        writer.flush();
        writer.close();
    }

	public String getCMD() {
		return "ac_preivew_format";
	}


}
