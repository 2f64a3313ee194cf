/*
 * Lists the column names of the ad hoc data set named by the "viewname" parameter as a JSON array
 * of objects. Both "value" and "text" hold the same column name. The data model is released in
 * finally even if reading a name throws.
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

public class ADHOCGetDataFieldsAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "ac_data_field";
	}

	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String name = WebUtils.getHTTPRequestParameter(req, "viewname");
		// Without the parameter the request ends with an empty response body.
		if(name == null){
			return;
		}
		ADHOCTableData ad = (ADHOCTableData)DatasourceManager.getInstance().getADHOC(name);
        JSONArray ja = new JSONArray();
        DataModel resultSet = ad.createDataModel(null);
        try {
            int len = resultSet.getColumnCount();
            for(int i =0; i < len; i++){
                // Column order of the data model is kept, so index i in the array is column i.
                ja.put(new JSONObject().put("value", resultSet.getColumnName(i)).put("text", resultSet.getColumnName(i)));
            }
        } finally {
            resultSet.release();
        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
	}

}
