/*
 * Answers the get_fp_installpath command with the absolute URL of the Flash print installer. It
 * asks the config for the installer's path, checks that the file exists under the web report
 * directory, and writes the URL as plain text. If the file is absent it only logs a localized
 * error, and the body stays empty.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintGetInstallPathAction extends ActionNoSessionCMD{
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    	throws Exception{
		PrintWriter writer=WebUtils.createPrintWriter(res);
        String sessionID=WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		
		Repository repo = new ReportRepositoryDeal(req,sessionIDInfor,96);
        String env = FRContext.getCurrentEnv().getWebReportPath();
		String path = ConfigManager.getInstance().getFlashInstallPath(repo);
		File file = new File(env+path);
		
		if(!file.exists()){
			FRContext.getLogger().error(Inter.getLocText("NS_print_plugin"));
		} else {
			String url = req.getScheme() + "://" + req.getServerName() +":" + req.getServerPort() + req.getContextPath() +path.replace(File.separatorChar, '/');
			writer.write(url);			
		}

		writer.flush();	
		writer.close();	
    }
	
	public String getCMD(){
		return "get_fp_installpath";
	}
	
}
