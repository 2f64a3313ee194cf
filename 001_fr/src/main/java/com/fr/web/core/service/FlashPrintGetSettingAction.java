/*
 * Answers get_fp_setting with the text true or false, taken from the config flag that says whether
 * the Flash print settings dialog should pop up.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintGetSettingAction extends ActionNoSessionCMD{
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    	throws Exception{
		PrintWriter writer=WebUtils.createPrintWriter(res);
		writer.write(ConfigManager.getInstance().isPopupFlashPrintSetting() + "");
		writer.flush();		
		writer.close();
    }
	
	public String getCMD(){
		return "get_fp_setting";
	}
	
}
