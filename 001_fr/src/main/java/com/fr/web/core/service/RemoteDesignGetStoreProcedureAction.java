/*
 * Previews a stored procedure sent by the remote designer. The procedure arrives as XML in the
 * body, and the pars parameter is parsed from JSON into a parameter map. The environment runs the
 * preview, and each resulting data model is copied into embedded table data that is written back
 * as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取存储过程
 *
 */
public class RemoteDesignGetStoreProcedureAction implements ActionCMD4RemoteDesign {

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock) throws Exception {
		
		InputStream in = req.getInputStream();	
		StoreProcedure storeProcedure = DavXMLUtils.readXMLStoreProcedure(in);
		Map parameterMap = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
		ProcedureDataModel[] dataModel = FRContext.getCurrentEnv().previewProcedureDataModel(storeProcedure, parameterMap, 0);
		// One table per data model in the same order, so two models give a two-element array and
		// no models give an empty one.
		EmbeddedTableData[] tabledatas = new EmbeddedTableData[dataModel.length];
		for (int i = 0; i < dataModel.length; i++) {
			tabledatas[i] = new EmbeddedTableData();
			dataModel[i].trans2TableData(tabledatas[i]);
		}
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLFileTableDataArray(tabledatas, out);
		out.flush();
		out.close();
	}

	public String getCMD() {
		return "list_sp";
	}

}
