/*
 * Returns every connection name known to the datasource manager as a JSON array of {value, text}
 * objects. Both keys are set to the name, in iterator order, and no request parameters are read.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetDataSourceNameAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "get_ac_datasource_name";
	}

	 public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
        JSONArray ja = new JSONArray();
        // With no connections the response is an empty array rather than nothing.
        Iterator names = DatasourceManager.getInstance().getConnectionNameIterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            ja.put(new JSONObject().put("value", name).put("text", name));
        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
	 }

}
