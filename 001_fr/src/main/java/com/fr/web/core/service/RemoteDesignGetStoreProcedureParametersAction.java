/*
 * Answers the remote designer's request for a stored procedure's declared parameters. It reads the
 * procedure name, a default value and a connection name from request parameters, asks the current
 * environment for the parameter list, and writes that list back as XML on the response stream.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignGetStoreProcedureParametersAction implements ActionCMD4RemoteDesign {

	@Override
	public String getCMD() {
		return "design_get_sp_parameters";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		req.getInputStream();
		Env currentEnv = FRContext.getCurrentEnv();

		String name = WebUtils.getHTTPRequestParameter(req, "__name__");
		String paraeter_value = WebUtils.getHTTPRequestParameter(req, "__default_value__");
		String connectionname = WebUtils.getHTTPRequestParameter(req, "connectionName");		
		// The environment takes the connection first, then the procedure name, then the default
		// value, which is not the order they were read above.
		StoreProcedureParameter[] spps = currentEnv.getStoreProcedureDeclarationParameters(
				connectionname, name, paraeter_value);
		
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(spps, out);
		out.flush();
		// Closing the output stream ends the response, so nothing can be written after this.
		out.close();
	}

}
