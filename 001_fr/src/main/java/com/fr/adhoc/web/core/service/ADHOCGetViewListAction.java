/*
 * Returns the column names of the ad hoc data set named by the "viewname" parameter as a plain
 * JSON array of strings in column order. Unlike ac_data_field, it does not wrap each name in a
 * value/text object.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetViewListAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		String name = WebUtils.getHTTPRequestParameter(req, "viewname");
		ADHOCTableData ad = (ADHOCTableData)DatasourceManager.getInstance().getADHOC(name);
        JSONArray ja = new JSONArray();
        DataModel resultSet = ad.createDataModel(null);
        try {
            int len = resultSet.getColumnCount();
            for(int i =0; i < len; i++){
                ja.put(resultSet.getColumnName(i));
            }
        } finally {
            // Releasing in finally frees the data model even if reading a column name throws.
            resultSet.release();
        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));

		
	}

	@Override
	public String getCMD() {
		return "view_ac_list";
	}

}
