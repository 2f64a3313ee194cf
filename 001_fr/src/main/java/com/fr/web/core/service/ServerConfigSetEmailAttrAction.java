/*
 * Handles "sc_email_set". It writes the SMTP host, sender, credentials and contact-table column
 * names from request parameters into the EmailManager held by ConfigManager, then saves
 * ConfigManager. The response body is empty.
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

public class ServerConfigSetEmailAttrAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        
        // The manager is the live instance inside ConfigManager, so these setters change the
        // running configuration before it is saved.
        EmailManager em = ConfigManager.getInstance().getEmailManager();
		em.setMailHost(WebUtils.getHTTPRequestParameter(req, "host"));
		em.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "address"));
		em.setUser(WebUtils.getHTTPRequestParameter(req, "username"));
		em.setPassword(WebUtils.getHTTPRequestParameter(req, "password"));
		em.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "dataset"));
		em.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "usrcol"));
		em.setContactsFullNameCol(WebUtils.getHTTPRequestParameter(req, "fullnamecol"));
		em.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "mailcol"));
		// This runs after every setter, so it acts on the manager already filled with the new
		// values.
		em.resetMailProperties();
		
        // ConfigManager is saved because it owns the email manager that was just changed.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		
        printWriter.flush();
        printWriter.close();
	}

	@Override
	public String getCMD() {
		return "sc_email_set";
	}

}
