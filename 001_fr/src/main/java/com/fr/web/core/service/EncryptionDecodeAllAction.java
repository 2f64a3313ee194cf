/*
 * Handles ecp_de: when old_key equals the current key, every file in the reportlet folder is
 * decrypted and the key is set to an empty string; a mismatch only writes the localized
 * wrong-password text.
 */
package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionDecodeAllAction implements ActionCMD {

	public String getCMD() {
		
		return "ecp_de";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		// 与更换密钥相同, 先核对当前的密钥
		if (!ComparatorUtils.equals(DataUtils.getHTTPRequestParameter(req, "old_key"), XMLEncryptUtils.getKEY())) {
			WebUtils.printAsString(res, Inter.getLocText("ECP_error_pwd"));
			return;
		}

		File reportletFolder = XMLEncryptUtils.getReportletFolder();

		XMLEncryptUtils.decodeAllFile(reportletFolder);
		
		// Reached only if decodeAllFile returns; if it throws, the old key stays.
		XMLEncryptUtils.setKEY("");
	
	}



}
