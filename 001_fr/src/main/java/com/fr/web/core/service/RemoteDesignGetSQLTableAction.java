/*
 * Lists tables or procedures of a database connection for the remote designer. It first checks
 * that the id parameter maps to a known user and reads the connection as XML from the body. It
 * then passes optional type and schema filters to the environment and writes the resulting entries
 * back as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取SQL表
 */
public class RemoteDesignGetSQLTableAction implements ActionCMD4RemoteDesign {

	

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
			if (users.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
				throw new RemoteDesignException("invalid user.");
			}
			InputStream input = req.getInputStream();
			
			Connection database = DavXMLUtils.readXMLDatabaseConnection(input);
			
			String schema =  WebUtils.getHTTPRequestParameter(req, "__dbschema__");
			String type =  WebUtils.getHTTPRequestParameter(req, "__type__");
			// Blank __type__ or __dbschema__ values are passed to getTableProcedure as null rather
			// than as strings.
			TableProcedure sqlTables[] = FRContext.getCurrentEnv().getTableProcedure(database,StringUtils.isBlank(type)? null: type, StringUtils.isBlank(schema) ? null:schema);
			
			OutputStream out = res.getOutputStream();
			DavXMLUtils.writeXMLFileSQLTable(sqlTables, out);
			out.flush();
			out.close();
	}

	public String getCMD() {
		return "design_get_tables";
	}

}
