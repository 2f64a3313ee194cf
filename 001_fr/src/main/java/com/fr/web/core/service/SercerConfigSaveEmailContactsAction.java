/*
 * Records which table data set holds email contacts, and which columns hold the names and the
 * addresses. The three request parameters are copied into the shared EmailManager. The whole
 * ConfigManager is then persisted through the current env, and "success" is written. No platform
 * version check is made here.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action用于保存email联系人所在的数据集及其姓名列、地址列
 */
public class SercerConfigSaveEmailContactsAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);

		String rv = "success";
				
		EmailManager em = ConfigManager.getInstance().getEmailManager();
		em.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "tabledata"));
		em.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "name_col"));
		em.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "address_col"));
		// Runs after all three setters so the saved configuration holds the new values.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

		writer.write(rv);
		writer.flush();
		writer.close();
	}
	
	
	/**
	 * Command name this action answers to.
	 */
	public String getCMD() {
		return "save_email_contacts";
	}

}
