/*
 * Answers pt_print by writing an HTML OBJECT tag that loads the session's report, exported as PDF,
 * into the reader control named by its class id. The work sits in the public static
 * dealWidthPrint, so it can be called without an instance.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * fr_pdfprint后的第一个参数
 * 0	$pt_print	
 * 1	$pt_install	
 * 2	$pt_check	
 */
public class PDFPrintPrintAction extends ActionNoSessionCMD {

	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		dealWidthPrint(req, res);
	}

	public String getCMD() {
		return "pt_print";
	}
	
	public static void dealWidthPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String sessionID = SessionDealWith.getOrGenerateSessionIDWithCheckRegister(req, res);
		// A null ID means no session ID was found or created for this request, and nothing more is
		// written here.
		if(sessionID == null){
			return;
		}
		//pdf地址用这种格式才能防止ie缓存
		String pdfFileUrl = "${servletURL}?op=export&sessionID=${sessionID}&format=pdf&frandom=" + Math.random() +
			System.currentTimeMillis()  + "&isPDFPrint=true&extype=ori";
		//针对ie的，是否要加codebase
		String objectObj;
		
		String codebase = WebUtils.getHTTPRequestParameter(req, "codebase");
		// Only the exact string true selects the full-size object with a codebase pointing at the
		// resource op; any other value, including a missing parameter, gives a zero-size object.
		if("true".equals(codebase)){
			objectObj = "<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'";
			objectObj +=" codebase=\"${servletURL}?op=resource&resource=/AdobeReader.exe\">";
			objectObj += "<param name='src' value='"+pdfFileUrl+"'></OBJECT>";
		} else{
			objectObj = "<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'>" +
				"<param name='src' value='"+pdfFileUrl+"'></OBJECT>";
		}
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		
		// The markup still holds ${servletURL} and ${sessionID} placeholders, inside the PDF URL
		// as well, so it goes through TemplateUtils.render instead of being printed raw.
		pw.print(TemplateUtils.render(objectObj));
		
		pw.flush();
		pw.close();
	}
}
