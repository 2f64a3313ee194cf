/*
 * Entry point for the ecp operation, which manages template encryption. A request without cmd
 * stores a return URL in the session and sends the user to the login page. A request with cmd must
 * come from a root-authenticated user and is then routed to the matching action. The return URL
 * points to ecp_re_start when templates are already encrypted and to ecp_start otherwise.
 */
package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.StringUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EncryptionService implements Service {
	/**
	 * Shared by every instance and handed to the dispatcher, which chooses among these actions by
	 * command name: start, encode, re-encode, backup, file listing, full decode and error output.
	 */
	private static ActionCMD[] actions = new ActionCMD[] { 
		new EncryptionEncodeAction(),
		new EncryptionBackupAction(), 
		new EncryptionListFileAction(), 
		new EncryptionStartEncodeAction(),
		new EncryptionReEncodeAction(),
		new EncryptionStartReEncodeAction(),
		new EncryptionDecodeAllAction(),
		new EncryptionErrorInfoAction(),
	};
	
	public EncryptionService() {
	}
	
	public String actionOP() {		
		return "ecp";
	}
	
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		if(StringUtils.isEmpty(DataUtils.getHTTPRequestParameter(req, "cmd"))) {
			//Echo Login Page
		    HttpSession session = req.getSession(true);		
		    String _suffix = XMLEncryptUtils.isCptEncoded() ? "&cmd=ecp_re_start" : "&cmd=ecp_start";			
	        session.setAttribute("fr_template_originalUrl", WebUtils.getOriginalURL(req) + _suffix);
			session.setAttribute("fr_from", WebUtils.getOriginalURL(req) + _suffix);				
			PrivilegeManager pm = PrivilegeManager.getInstance();			
			LoginUI loginoutUI = pm.getUi();
			// Falls back to the embedded login page when no login UI is configured.
			if (loginoutUI == null) {
				loginoutUI = new EmbeddedLogin();
			}
			loginoutUI.redirect2LoginUI(req, res);	
		} else {
			Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
			if (authentication == null || !authentication.isRoot()) {
				PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
				return;
			}
			WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
		}
    }
	
}
