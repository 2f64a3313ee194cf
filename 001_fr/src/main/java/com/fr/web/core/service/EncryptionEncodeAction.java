/*
 * Handles ecp_encode and supplies the password check, encryption run and plain-text replies reused
 * by the backup and error-info actions. A password passing checkPwdValid becomes the key, every
 * reportlet is encrypted and "success" is written; otherwise the localized invalid-input text is
 * written.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.Inter;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionEncodeAction implements ActionCMD {

	
	public String getCMD() {
		return "ecp_encode";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		String pwd = DataUtils.getHTTPRequestParameter(req, "pwd");
		
		if(!checkPwdValid(pwd)){
			printErroInfo(Inter.getLocText("ECP_error_input"), res);
		 } else{
				
			 XMLEncryptUtils.setKEY(pwd);
			 
			 encode(res);
		 }
	
		}



	/**
	 * 密码验证
	 */
	protected boolean checkPwdValid(String pwd) {
		
		// matches() needs the whole string to be 6 to 16 ASCII letters or digits: "abc123" passes,
		// "abc12" and "abc_123" fail.
		Pattern p = Pattern.compile("[a-zA-Z0-9]{6,16}");
		Matcher m = p.matcher(pwd);

		return m.matches();

	}
	
	protected void encode(HttpServletResponse res) {
		FRContext.getLogger().info(Inter.getLocText("ECP_start_encode"));
		
		File reportletFolder = XMLEncryptUtils.getReportletFolder();

		// Encryption finishes before any reply is written, so "success" appears only if
		// encodeAllFile returns.
		XMLEncryptUtils.encodeAllFile(reportletFolder);
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.write("success");
			writer.flush();
            writer.close();
		} catch (IOException e) {
		}
	}
	
	protected void printErroInfo(String errorInfo, HttpServletResponse res){
		
		try {
		    PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.write(errorInfo);
			writer.flush();
		    writer.close();
		} catch (IOException e) {
		}
		
	}


	
}
