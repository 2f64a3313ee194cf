/*
 * Works out which parameters a table data definition needs. The client posts the table data as XML
 * in the request body, and the current environment derives its parameter providers. These are
 * written back as XML on the response stream before it is closed.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.ParameterProvider;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignGetTableParaAction implements ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		InputStream input = req.getInputStream();
		TableData tableData = DavXMLUtils.readXMLTableData(input);		
		ParameterProvider[] pars = FRContext.getCurrentEnv().getTableDataParameters(tableData);
		
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(pars, out);
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "design_td_pars";
	}

}
