/*
 * Serves the "fr_dialog" operation by handing each request to WebActionsDispatcher, along with one
 * fixed table of eight dialog-related action commands, and the dispatcher picks the command to
 * run.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DialogService implements Service {

	/**
	 * Built once when the class loads, so every request and every DialogService instance shares
	 * these same action objects.
	 */
	private static ActionCMD[] actions = new ActionCMD[]{
			new ReadPageSetUpDialogAction(),
			new ReadPageSetUpTplAction(),
			new ChangePageSetupAction(),
			new ReadPrintServerDialogAction(),
			new SubmitPrintServerDialogActioin(),
			new WriteEmailDialogAction(),
			new AcrobatReaderDialogAction(),
			new ParametersDialogAction()
	};

    public DialogService() {
    }

    public String actionOP() {
        return "fr_dialog";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
            throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
