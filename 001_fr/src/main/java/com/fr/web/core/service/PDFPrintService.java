/*
 * Serves the fr_pdfprint op by handing each request to WebActionsDispatcher together with three
 * commands, pt_print, pt_install and pt_check; the op argument passed to process is not used.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFPrintService extends NoSessionIDService {

	public String actionOP() {
		return "fr_pdfprint";
	}
	
	/**
	 * One static array of field-less command objects is shared by all requests.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new PDFPrintPrintAction(), new PDFPrintInstallAction(), new PDFPrintCheckAction()    
	};
	
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
