/*
 * Handles "sc_print_set". It stores four print-dialog flags and the list of active server printers
 * in ConfigManager, then saves it. The printer list is kept in a Printer object inside the global
 * ReportWebAttr, which is created and registered when absent. The reply is "success", or the
 * message of a caught JSONException.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.stable.StringUtils;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigSetPrintAttrAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "sc_print_set";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        String rv = "success";
		try {
			ConfigManager.getInstance().setPopupFlashPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupFlashPrintSetting")));
			ConfigManager.getInstance().setFitPaper(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")));
			ConfigManager.getInstance().setPopupPdfPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupPdfPrintSetting")));
            ConfigManager.getInstance().setPopupAppletPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupAppletPrintSetting")));
            String printer = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
            // A blank or missing parameter leaves this array empty, so the saved printer list is
            // cleared.
            String[] activePrinterArray = new String[0];
            if (!StringUtils.isBlank(printer)) {
                // The split is on bare commas with no trimming. For example, "A,B" gives ["A",
                // "B"], while "A, B" gives ["A", " B"].
                activePrinterArray = printer.split(",");
            }
            ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            // The first save creates the global attribute and registers it, so later reads of
            // ReportWebAttr find it.
            if(webAttr == null) {
            	webAttr = new ReportWebAttr();
            	ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, webAttr);
            } 
            // A new Printer replaces any earlier one on every call, so only the printers just
            // submitted remain.
            Printer p = new Printer();
            webAttr.setPrinter(p);
    		// The list is set after the Printer is attached, which works because webAttr holds the
    		// same object reference.
    		p.setPrinters(activePrinterArray);
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			rv = e.getMessage();
		}
		printWriter.write(rv);
		printWriter.flush();
        printWriter.close();
	}

}
