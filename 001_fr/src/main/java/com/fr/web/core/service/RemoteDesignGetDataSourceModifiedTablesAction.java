/*
 * Sends the record of modified data connections or of modified table data back as XML. A type
 * parameter equal to CONNECTION selects the connection record. Any other value, including a
 * missing one, selects the table data record.
 */
package com.fr.web.core.service;

import com.fr.base.ModifiedTable;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取数据连接或数据集的修改记录
 */
public class RemoteDesignGetDataSourceModifiedTablesAction implements ActionCMD4RemoteDesign{

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
		ModifiedTable modifiedTables = null;
		if(ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "type"), "CONNECTION")){
			modifiedTables = DatasourceManager.getInstance().getConnectionTotalModifiedtables();
		}else{
			modifiedTables = DatasourceManager.getInstance().getTableDataTotalModifiedTable();
		}

		// The raw output stream is used because DavXMLUtils writes the XML itself; the stream is
		// flushed and closed once writing ends.
		OutputStream out = res.getOutputStream();
		DavXMLUtils.writeXMLModifiedTables(modifiedTables, out);
		out.flush();
		out.close();
	}

	public String getCMD() {
		return "get_datasource_modified_tables";
	}

}
