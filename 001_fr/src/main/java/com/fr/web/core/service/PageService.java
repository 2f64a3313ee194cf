/*
 * Serves the page_content op: it first triggers the one-time PageAuthFRAction check, then has the
 * shared PageContentReader write the page for the session ID passed in as sessionIDInfor.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展示整个页面内容
 */
public class PageService implements Service{
	public String actionOP() {
		return "page_content";
	}
	

	
	public void process(HttpServletRequest req, HttpServletResponse res, String op, final String sessionIDInfor) throws Exception {
		PageAuthFRAction.getInstance();
		
		PageContentReader.getInstance().readPageContent(sessionIDInfor, req, res);
	}
}
