/*
 * Answers write_f_content by handing the request, response and session id to a ContentWriter from
 * BaseFactory, which produces the output.
 */
package com.fr.web.core.service;

import com.fr.base.BaseFactory;
import com.fr.base.ContentWriter;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 内容输出
 */
public class FormWriteContentAction implements ActionCMD{
	
	
	public String getCMD(){
		return "write_f_content";
	}


	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
	throws Exception {
		ContentWriter contentWriter = BaseFactory.createContentWriter();
		contentWriter.formWriteContentAction(req, res, sessionID);
	}

}
