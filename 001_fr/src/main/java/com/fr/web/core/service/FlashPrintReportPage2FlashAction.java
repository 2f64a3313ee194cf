/*
 * Renders one print preview page of a report session, either as a Flash movie for fs_print or as a
 * PNG. Both go through the shared static method, which the PNG action also calls. That method
 * checks the license, reads the session and page number, stores the printer offset on the session,
 * fetches the page and streams it out. When the request marks the first Flash page, it records a
 * print log entry afterwards.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.SWFExporter;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览 Flash展示出来
 */
public class FlashPrintReportPage2FlashAction extends ActionNoSessionCMD{
	
	/**
	 * Set once at class initialization from the license and the Flash print feature; while it is
	 * false, both output kinds throw RegistEditionException.
	 */
	private static boolean flashPrintable = true;
	
	static{
		flashPrintable = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FLASH_PRINT.support();		
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    	throws Exception{
		dealWithPaintReportPage(req, res, true);
    }
	
	public String getCMD(){
		return "fs_print";
	}

	/**
	 * @param req 页面请求
	 * @param res HTTPRequestServletResponse
	 * @param isFlash true,导出flash; false,导出图片
	 * @throws Exception 错误异常
	 */
	public static void dealWithPaintReportPage(HttpServletRequest req,
			HttpServletResponse res, boolean isFlash) throws Exception {
		
		if (!flashPrintable) {
			throw new RegistEditionException(VT4FR.FLASH_PRINT, true);
		}
		
		res.setHeader("Cache-Control", "private");
		res.setHeader("Cache-Control", "max-age=1");//1秒以后才过期
		 
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		// The page number defaults to 0 when pn is absent; a non-numeric value makes parseInt
		// throw NumberFormatException.
		int pn = 0;
		String pnValue = WebUtils.getHTTPRequestParameter(req, "pn"); 
		if (pnValue != null) {
			pn = Integer.parseInt(pnValue);
		}
		
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if(sessionIDInfor == null) {
			// With no session the client still gets a reply: the plain text done instead of page
			// data.
			resFlashDone(res);
			return;
		}
		
		SetPrinterOffsetService setprinteroffsetservice = new SetPrinterOffsetService();
		float[] offset = setprinteroffsetservice.getOffsetBySessionIDInfor(sessionIDInfor);
		// The offset is saved on the session before the page is requested from it.
		sessionIDInfor.setoffset(offset);
		
		ReportPageProvider page = sessionIDInfor.getPrintPreviewReportPage(pn);
		
		OutputStream out = res.getOutputStream();
		
		if (isFlash) {//导出flash	
			// new Boolean(String) is true only for "true" in any letter case, so a missing
			// parameter means false.
			boolean isPrintAsImage= new Boolean(WebUtils.getHTTPRequestParameter(req,"isPrintAsImage")).booleanValue();
			res.setContentType("application/x-shockwave-flash");
			SWFExporter swf = new SWFExporter(isPrintAsImage);
			// The single page is wrapped in an ArrayPageSet, which is the input the SWF exporter
			// takes.
			swf.export(
					out,
					(PageSetProvider) StableFactory.createNewObject(
							"ArrayPageSet",
							new Object[] {new ReportPageProvider[] { page },Boolean.valueOf(false)}));			
		}else{//导出图片
			res.setContentType("image/png");
			GeneralUtils.writeImage(page.toImage(), "png", out);
		}
			
		out.flush();
		
		// A failure while closing the stream is ignored, so the print log below is still written.
		try {
			out.close();
		} catch (IOException ex) {
			
		}

		//flash打印第一页时记录打印日志
		if (req.getParameter("__flashfirstpm__") != null) {		
			// Runs only when the request carries __flashfirstpm__, with any value.
			LogUtils.recordPrintInfo(
				sessionIDInfor.getBookPath(), 
				sessionIDInfor.getParameterMap4Execute4Consisent(),
				DeclareRecordType.PRINT_TYPE_FLASH,
				sessionIDInfor, 
				FRLogManager.getDeclareSQLContent());
		}
		
	}
	
    /**
     * Writes done as text/plain and closes the writer; used when the session cannot be found.
     */
    private static void resFlashDone(HttpServletResponse res) throws Exception{
        res.setContentType("text/plain");
        PrintWriter writer=WebUtils.createPrintWriter(res);
        writer.print("done");
        writer.flush();        
        writer.close();
    }
}
