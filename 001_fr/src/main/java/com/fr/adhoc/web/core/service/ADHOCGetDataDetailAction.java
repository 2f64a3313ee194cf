/*
 * Serves a short preview of one stored ad hoc data set. It looks the set up by the "dataname"
 * parameter, builds its data model and reads the columns. It then writes a JSON object holding the
 * set's description and the table data. The data model is released in the finally block before the
 * response is written, even if reading a cell throws.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetDataDetailAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "ac_data_detail";
	}

	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String name = WebUtils.getHTTPRequestParameter(req, "dataname");
		ADHOCTableData ad = (ADHOCTableData)DatasourceManager.getInstance().getADHOC(name);
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        DataModel resultSet = ad.createDataModel(null);
        try {
            // Caps the preview at five rows: a model with 3 rows gives 3, and one with 12 gives 5.
            int rowCount = resultSet.getRowCount() > 5 ? 5 : resultSet.getRowCount(); 
            int len = resultSet.getColumnCount();
            for(int i =0; i < len; i++){
                // Each inner array is one column, with its name first and then its cells, so a
                // 2-column, 3-row model yields [[c0,v,v,v],[c1,v,v,v]].
                JSONArray sja = new JSONArray();
                sja.put(resultSet.getColumnName(i));
                for(int j =0; j < rowCount; j++){
                	sja.put(resultSet.getValueAt(j, i));
                }
                ja.put(sja);
            }
        } finally {
            resultSet.release();
        }
        jo.put("description", ad.getDescription());
        jo.put("tabledata", ja);
        WebUtils.printAsString(res, BaseUtils.jsonEncode(jo));
	}

}
