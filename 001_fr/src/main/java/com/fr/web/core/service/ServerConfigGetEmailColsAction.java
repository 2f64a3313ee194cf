/*
 * Answers a request that names a table data set with a printed array of that data set's column
 * names. The name comes from the tabledataname request parameter and is looked up in the shared
 * datasource manager. An unknown name leaves the array empty, and so does a null model. If reading
 * the columns fails, the error is logged and the names gathered before the failure are still
 * printed.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetEmailColsAction extends ActionNoSessionCMD {
	
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        //得到数据集名
        String tabledataname = WebUtils.getHTTPRequestParameter(req,
                "tabledataname");
        //得到数据集，输出其所有列名
        DatasourceManager dm = DatasourceManager.getInstance();
        TableData td = dm.getTableData(tabledataname);
        // A missing data set yields a null model, which skips the column loop below.
        DataModel rs = (td == null) ? null : td.createDataModel(Calculator.createCalculator());
        FArray result = new FArray();
        if (rs != null) {
            try {
                // The column count is read again on each pass, and names are added in column order
                // starting at index 0.
                for (int i = 0; i < rs.getColumnCount(); i++) {
                    result.add(rs.getColumnName(i));
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        writer.print(result);
        writer.flush();
        writer.close();
    }

	/**
	 * Returns the command key that this action answers to.
	 */
	public String getCMD() {
		return "sc_get_emailcols";
	}
}
