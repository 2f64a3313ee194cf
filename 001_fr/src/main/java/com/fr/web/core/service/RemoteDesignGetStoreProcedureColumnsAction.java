/*
 * Returns the column names of a stored procedure named by the spName parameter. The data source
 * manager supplies the procedure, and a fresh calculator builds its data models. The column names
 * of the first model are written to the response as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取存储过程列名
 *
 */
public class RemoteDesignGetStoreProcedureColumnsAction implements ActionCMD4RemoteDesign {

	private static final String LIST_SP_COLUMNS = "list_sp_columns";

	public String getCMD() {
		return LIST_SP_COLUMNS;
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
		String spName = WebUtils.getHTTPRequestParameter(req, "spName");
		WebUtils.getHTTPRequestParameter(req, "name");
		FRContext.getCurrentEnv();
		req.getInputStream();
		DatasourceManager mgr = DatasourceManager.getInstance();
		StoreProcedure storeProcedure  = mgr.getProcedure(spName);
		Calculator calculator = Calculator.createCalculator();
		String[] columnName;
		try {
			// The finally block releases the procedure even when building the model throws, and
			// only the first model's columns are sent.
			columnName = storeProcedure.creatDataModel(calculator)[0].getColumnName();
		} finally {
			storeProcedure.release();
		}
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLSPColumns(columnName, out);
		out.flush();
		out.close();
	}

}
