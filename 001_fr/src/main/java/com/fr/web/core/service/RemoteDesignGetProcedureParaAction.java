/*
 * Returns the parameters of a stored procedure sent by the remote designer. The procedure is read
 * as XML from the request body, and the current environment works out its parameters. They are
 * written back to the response as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.ParameterProvider;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取存储过程参数
 *
 */
public class RemoteDesignGetProcedureParaAction implements ActionCMD4RemoteDesign {

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock) throws Exception {
		
		InputStream in = req.getInputStream();
		
		StoreProcedure storeProcedure = DavXMLUtils.readXMLStoreProcedure(in);
		
		ParameterProvider pars[] = FRContext.getCurrentEnv().getStoreProcedureParameters(storeProcedure);
		OutputStream out = res.getOutputStream();
		
		// The stream is flushed and closed right after the parameters are written, which ends the
		// response.
		DavXMLUtils.writeXMLFileParameters(pars, out);
		out.flush();
		out.close();
	}

	public String getCMD() {
		return "design_sp_pars";
	}

}
