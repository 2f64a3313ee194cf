/*
 * Writes one JSON object for each registered ad hoc data name. Each object carries the name as
 * text, the data set's type as value, and its icon class.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetDataNamesAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "ac_get_data_name";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Iterator it = DatasourceManager.getInstance().getADHOCNameIterator();
        JSONArray ja = new JSONArray();
        while (it.hasNext()) {
            String name = (String) it.next();
            ADHOCTableData ad = (ADHOCTableData)DatasourceManager.getInstance().getADHOC(name);
            JSONObject jo = new JSONObject();
            // A name whose lookup returns null still adds an entry, but as an empty object, so the
            // array always has one element per name iterated.
            if(ad != null) {
            	jo.put("text", name);
                jo.put("value", ad.getType());
                jo.put("icon",ad.getIconClass());
            }
            ja.put(jo);
        }
        // An empty registry yields an empty JSON array.
        WebUtils.printAsJSON(res, ja);
	}

}
