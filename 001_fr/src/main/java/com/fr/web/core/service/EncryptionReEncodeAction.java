/*
 * Handles the ecp_re command, which changes the key used to encrypt reportlet templates. It checks
 * the submitted old and new keys, decrypts every file under the reportlet folder, stores the new
 * key and then re-encrypts through the inherited encode step.
 */
package com.fr.web.core.service;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionReEncodeAction extends EncryptionEncodeAction {
	
	public String getCMD() {
        return "ecp_re";
    }
		
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		
		String new_key = DataUtils.getHTTPRequestParameter(req, "new_key");
		String old_key = DataUtils.getHTTPRequestParameter(req, "old_key");
		String errorInfo = StringUtils.EMPTY; 
		if(!checkPwdValid(old_key) || !checkPwdValid(new_key)){
			errorInfo = Inter.getLocText("ECP_error_input");
		}
		// The checks run in order and each later failure overwrites errorInfo, so a repeated key
		// is reported as ECP_error_same even when the old key was also wrong.
		if(!ComparatorUtils.equals(old_key, XMLEncryptUtils.getKEY())) {
			errorInfo = Inter.getLocText("ECP_error_pwd");
		}
		
		if(ComparatorUtils.equals(new_key, old_key)) {
			errorInfo = Inter.getLocText("ECP_error_same");
		}
		if(StringUtils.isEmpty(errorInfo)){
			decodeAll();
			// The literal new key decode means decrypt only: the key is cleared and encode is
			// skipped, so the templates stay in plain form.
			if("decode".equalsIgnoreCase(new_key)){
				new_key = StringUtils.EMPTY;
				printErroInfo(Inter.getLocText("ECP_decode") + Inter.getLocText("Event-success"), res);
			}
			XMLEncryptUtils.setKEY(new_key);
			if(StringUtils.isNotBlank(new_key)){
				encode(res);
			}
		}else {
			printErroInfo(errorInfo, res);
		}
	}
	
	private void decodeAll(){
		File reportletFolder = XMLEncryptUtils.getReportletFolder();
		XMLEncryptUtils.decodeAllFile(reportletFolder);
	}
}
