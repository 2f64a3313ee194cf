/*
 * Handles ecp_error: compares old_key with the current key and replies with the localized
 * wrong-password text on mismatch, or an empty body when they match.
 */
package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionErrorInfoAction extends EncryptionEncodeAction {

	
	@Override
	public String getCMD() {
		return "ecp_error";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		String old_key = DataUtils.getHTTPRequestParameter(req, "old_key");

		
		// Stays empty, and is sent as an empty body, when the key matches.
		String errorInfo = "";
		
		if(!ComparatorUtils.equals(old_key, XMLEncryptUtils.getKEY())){
			errorInfo = Inter.getLocText("ECP_error_pwd");
		} 
		
		printErroInfo(errorInfo , res);
	}




	
}
