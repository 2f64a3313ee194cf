/*
 * Renders a preview of the table data named by the "dataname" parameter for a flexgrid, capped at
 * ADHOCReportService.previewRows (100) rows. Any exception during the conversion is answered with
 * a JSON object whose colModel is the preview error title and whose content is an HTML table
 * naming the data. An empty name writes an empty body.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCPreviewDatasourceAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
        String dataname = WebUtils.getHTTPRequestParameter(req, "dataname");
        if(StringUtils.isNotEmpty(dataname)){
            TableData tabledata = DatasourceManager.getInstance().getTableData(dataname);
            try{
                // Covers a failed lookup too, since any exception here switches to the error
                // payload instead of ending the request.
                writer.write(ReportUtils.tableDataToFlexgridObject4WebPreview(tabledata, ADHOCReportService.previewRows).toString());
            }catch(Exception e){
                // The name comes from the request, so it is HTML-encoded before being placed in
                // the markup.
                writer.write(new JSONObject().put("colModel", ReportUtils.getFlexgridPreviewErrorTitle()).put("content", "<table><tr><td>can't find tabledata:" + CodeUtils.htmlEncode(dataname) + "<td></tr></table>").toString());
            }
        }
        writer.flush();
        writer.close();
		
	}

	@Override
	public String getCMD() {
		return "priview_ac_datasource";
	}

}
