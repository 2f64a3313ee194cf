/*
 * Handles "submit_print_server_dialog" by printing pages of the session's print preview on the
 * server and writing true or false back. The range parameter picks the pages: "current" takes one
 * page by pageIndex, "specify" takes a comma-separated list, and a missing value or "all" takes
 * the whole preview set. A non-blank serverPrinter name is passed to PrintUtils.print, otherwise
 * null is passed.
 */
package com.fr.web.core.service;

import com.fr.cache.list.IntList;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.print.PrintUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SubmitPrintServerDialogActioin implements ActionCMD {

	public SubmitPrintServerDialogActioin() {
	}

	public String getCMD() {
		return "submit_print_server_dialog";
	}

	/**
	 * @param req     请求
	 * @param res    应答
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if ((sessionIDInfor) == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		PageSetProvider reportPageSet = null;
		String range = WebUtils.getHTTPRequestParameter(req, "range");
		
		// Any other range value leaves reportPageSet null, and that null is then handed to
		// PrintUtils.print.
		if (range != null && !range.equals("all")) {
			if (range.equals("current")) {
				int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
				reportPageSet = (PageSetProvider)StableFactory.createNewObject("ArrayPageSet", new Object[]{new ReportPageProvider[]{sessionIDInfor.getPrintPreviewReportPage(pageIndex)}, Boolean.valueOf(false)});
			} else if (range.equals("specify")) {
				String specifiedString = WebUtils.getHTTPRequestParameter(req, "specify");
				List reportPageList = new ArrayList();
				// Sorting places equal numbers next to each other before removeEqual, so input
				// "3,1" fetches page 1 and then page 3.
				IntList intList = IntList.toIntListDecimal(specifiedString, ',');
				intList.sort();
				intList.removeEqual();
				for (int i = 0; i < intList.size(); i++) {
					reportPageList.add(sessionIDInfor.getPrintPreviewReportPage(intList.get(i)));
				}
				reportPageSet = (PageSetProvider)StableFactory.createNewObject("ArrayPageSet", new Object[]{(ReportPageProvider[]) reportPageList.toArray(new ReportPageProvider[reportPageList.size()]), Boolean.valueOf(false)});
			}
		} else {
			reportPageSet = sessionIDInfor.getPrintPreviewPageSet4Traversing();
		}
		
		// 打印到前台
		PrintWriter writer = WebUtils.createPrintWriter(res);
		try {
			String tmpServerPrinter = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
			if(StringUtils.isNotBlank(tmpServerPrinter)){
				PrintUtils.print(reportPageSet, false, tmpServerPrinter);
			} else {
				PrintUtils.print(reportPageSet, false, null);
			}
			// "true" is written only after print returns; a PrinterException writes "false", and
			// other exceptions propagate before the writer is flushed.
			writer.print(true);
		} catch (PrinterException exp) {
			exp.printStackTrace();
			writer.print(false);
		}
		
		writer.flush();
		writer.close();
	}
}
