/*
 * Lists the columns of the table data named by the name parameter as a JSON array of objects, each
 * holding the column name as text and the column index as value. An unknown name gives [].
 */
package com.fr.web.core.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//带参数的tabledataColumnAction
public class GeneralServerTableDataColumnAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String tableDataName = WebUtils.getHTTPRequestParameter(req, "name");
        TableData td = DatasourceManager.getInstance().getTableData(tableDataName);
        
        JSONArray ja = new JSONArray();
        // The model is created before the try, so the finally block only has a model to release
        // once creation has succeeded. Null is passed as the argument.
        final DataModel rs = td == null ? null : td.createDataModel(null);
        try {
            int len = rs != null ? rs.getColumnCount() : 0;
            for (int i = 0; i < len; i++) {
                String name = rs.getColumnName(i);
                // For example, columns id and name give
                // [{"text":"id","value":0},{"text":"name","value":1}].
                ja.put(new JSONObject().put("text", name).put("value", i));
            }
        } finally {
            if (rs != null) {
                // Runs even when reading a column name throws.
                rs.release();
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "gs_tabledata_column";
    }

}
