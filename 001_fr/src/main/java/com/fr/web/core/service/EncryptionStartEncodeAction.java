/*
 * Handles ecp_start by rendering the page that fits the current key: the re-encode page when a key
 * is already set, otherwise the first-time encode page.
 */
package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionStartEncodeAction implements ActionCMD {

	public String getCMD() {
		return "ecp_start";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		if(StringUtils.isNotEmpty(XMLEncryptUtils.getKEY())) {
			WebUtils.writeOutTemplate("/com/fr/web/html/ecp_re.html", res, new HashMap());						
		} else {			
			WebUtils.writeOutTemplate("/com/fr/web/html/ecp_encode.html", res, new HashMap());
		}
	}
	
	/**
	 * Checks the request's credentials against the root manager. Username and password are each
	 * read from the plain parameter first and from the fr_-prefixed one when that is empty. Both
	 * must match exactly, case included.
	 */
	protected boolean checkValid(HttpServletRequest req){
    	String username = WebUtils.getHTTPRequestParameter(req, "username");
    	if(StringUtils.isEmpty(username)) {
    		username = WebUtils.getHTTPRequestParameter(req, "fr_username");
    	}
    	String password = WebUtils.getHTTPRequestParameter(req, "password");
    	if(StringUtils.isEmpty(password)) {
    		password = WebUtils.getHTTPRequestParameter(req, "fr_password");
    	}
    	PrivilegeManager pm = PrivilegeManager.getInstance();
    	return username.equals(pm.getRootManagerName()) && password.equals(pm.getRootManagerPassword());
    }

}
