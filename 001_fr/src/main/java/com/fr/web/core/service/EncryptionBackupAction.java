/*
 * Handles ecp_bak. The path must be present and the password valid. If the target lies inside the
 * web report directory, the reportlet folder is copied there as a backup. The password then
 * becomes the encryption key and all reportlets are encrypted through the inherited encode. An
 * empty path, or one outside the directory, ends the call with no body.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.DataUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionBackupAction extends EncryptionEncodeAction {

		
	@Override
	public String getCMD() {
		return "ecp_bak";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
	
		String path = DataUtils.getHTTPRequestParameter(req, "path");
		
		String pwd = DataUtils.getHTTPRequestParameter(req, "pwd");

	
		// An empty path returns silently, before the password is even checked.
		if(StringUtils.isEmpty(path)){
			return;
		}

		if(!checkPwdValid(pwd))
		{
			printErroInfo(Inter.getLocText("ECP_error_input"), res);
			return;
		}
		
		try{
		   File bakFolder = new File(path);

		   // Canonical paths resolve ".." and links, so a path that climbs out of the report
		   // directory is refused.
		   if(!isInsideWebReport(bakFolder)){
			   return;
		   }

		   Utils.copy(XMLEncryptUtils.getReportletFolder(), bakFolder);	   
			
		}catch(Exception e){
			throw e;
		}
		// The key is set only after the copy returns, so the backup is taken before encode runs.
		XMLEncryptUtils.setKEY(pwd);
		encode(res);
	}

	/**
	 * True for the base itself or anything under base plus a separator; the separator keeps
	 * /data/reports2 from matching base /data/reports.
	 */
	private static boolean isInsideWebReport(File file) throws IOException {
		String base = new File(FRContext.getCurrentEnv().getWebReportPath()).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	
}
