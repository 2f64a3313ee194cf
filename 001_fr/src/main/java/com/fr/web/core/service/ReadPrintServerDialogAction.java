/*
 * Answers "read_print_server_dialog" by rendering printServer.html with an HTML select that lists
 * the server's printer names. The session must exist, otherwise the error handler responds
 * instead. The first printer is marked selected, and the optional pn request parameter is passed
 * to the template as pageIndex.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReadPrintServerDialogAction implements ActionCMD {
	public String getCMD() {
		return "read_print_server_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		String[] printers = sessionIDInfor.getServerPrinterNames();

		StringBuffer printServerBuf = new StringBuffer();
		printServerBuf
				.append("<select name='serverPrinter' style='width:360px'>");
		// With no printers the select is empty; otherwise only the option at index 0 has the
		// selected attribute. Example: [P1,P2] produces <option value='P1' selected
		// >P1</option><option value='P2'>P2</option>.
		for (int i = 0; i < printers.length; i++) {
			String tmpPrinterName = printers[i];

			String selected = "";
			if (i == 0) {
				selected = " selected ";
			}
			printServerBuf.append("<option value='");
			printServerBuf.append(tmpPrinterName);
			printServerBuf.append('\'');
			printServerBuf.append(selected);
			printServerBuf.append('>');
			printServerBuf.append(tmpPrinterName);
			printServerBuf.append("</option>");
		}
		printServerBuf.append("</select>");

		Map map = new HashMap();
		map.put("PrinterServerNameList", printServerBuf);

		String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "pn");
		// pageIndex is put in the map only when pn was sent, so otherwise the template sees no
		// pageIndex key.
		if (pageIndexStr != null) {
			map.put("pageIndex", pageIndexStr);
		}

		WebUtils.writeOutTemplate("/com/fr/web/core/dialog/printServer.html",
				res, map);
	}
}
