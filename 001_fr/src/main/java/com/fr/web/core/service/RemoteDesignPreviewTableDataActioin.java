/*
 * Previews the rows of a table data definition for the remote designer. The definition is posted
 * as XML and run by the current environment, with parameters taken from the JSON in the pars
 * request parameter. The result is capped to a row count, converted to embedded table data and
 * written back as XML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.dav.DavXMLUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignPreviewTableDataActioin implements
		ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		// 解析tabledata
        InputStream input = req.getInputStream();
        TableData tableData = DavXMLUtils.readXMLTableData(input);
        
        // rowcount
        int rowCount = 200;
        String rowcount_str = WebUtils.getHTTPRequestParameter(req, "rowcount");
        FRLogger.getLogger().setThreadLocal(WebUtils.getHTTPRequestParameter(req, "id"));
        if(rowcount_str != null && rowcount_str.matches("\\d+")){
        	rowCount = Integer.parseInt(rowcount_str);
        }
        // 参数
        Map parameterMap = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
        
        TableData res_table = FRContext.getCurrentEnv().previewTableData(tableData, parameterMap, rowCount);
        
        // Converts the preview result to embedded form under the same row limit before it is
        // serialized for the client.
        res_table = EmbeddedTableData.embedify(res_table, null, rowCount);
        
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileTableData(res_table, out);
        out.flush();
        out.close();

	}

	@Override
	public String getCMD() {
		return "design_preview_td";
	}

}
