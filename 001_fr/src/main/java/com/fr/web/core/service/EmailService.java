/*
 * Registers op "fr_email" and forwards each request, with its sessionID, to WebActionsDispatcher,
 * which picks one of the three email ActionCMD objects in the static array.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件：把当前会话的报表作为附件发送邮件，取联系人
 */
public class EmailService implements Service {

	/**
	 * Built once and shared by all requests.
	 */
	private static ActionCMD[] actions = new ActionCMD[]{
			new EmailDealWithAction(),
			new EmailGetContactsNameAction(),
			new EmailSentAction()
	};

	public String actionOP() {
		return "fr_email";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
	}
}
