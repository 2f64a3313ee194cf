/*
 * Returns the source text of a named stored procedure to the remote designer. The procedure and
 * connection names arrive as request parameters, and the current environment looks up the text.
 * The result is then wrapped as XML and written to the response stream, which is flushed and
 * closed.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignGetStoreProcedureTextAction implements
		ActionCMD4RemoteDesign {

	@Override
	public String getCMD() {
		return "design_get_procedure_text";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		String procedure_name = WebUtils.getHTTPRequestParameter(req, "procedure_name");
		String connectionname = WebUtils.getHTTPRequestParameter(req, "connectionName");		
		Env currentEnv = FRContext.getCurrentEnv();
		req.getInputStream();
		String text = currentEnv.getProcedureText(connectionname, procedure_name);		
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLFileProcedureText(text, out);
		out.flush();
		out.close();
	}

}
