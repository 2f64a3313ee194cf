package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.web.core.ActionCMD;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionDecodeAllAction implements ActionCMD {

	public String getCMD() {
		
		return "ecp_de";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		File reportletFolder = XMLEncryptUtils.getReportletFolder();

		XMLEncryptUtils.decodeAllFile(reportletFolder);
		
		XMLEncryptUtils.setKEY("");
	
	}



}
