/*
 * Checks whether a database connection sent by the remote designer passes the environment's
 * isOracle test. It first confirms that the id parameter maps to a known user. It then reads the
 * connection as XML from the request body and writes the boolean result back as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计判断数据连接是否为ORACLE数据库
 */
public class RemoteDesignGetIsOracleAction implements ActionCMD4RemoteDesign {

	@Override
	public String getCMD() {
		return "design_get_isOracle";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		// An unknown id stops the request with RemoteDesignException before the request body is
		// read.
		if (users.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
			throw new RemoteDesignException("invalid user.");
		}
		InputStream input = req.getInputStream();
		Connection database = DavXMLUtils.readXMLDatabaseConnection(input);
		boolean isOracle = FRContext.getCurrentEnv().isOracle(database);

		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLBoolean(isOracle, out);
		
		out.flush();
		out.close();
		
	}

}
