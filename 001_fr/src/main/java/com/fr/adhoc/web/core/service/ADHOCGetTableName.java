/*
 * For the connection named by the "datalink" parameter, lists its database objects of type "TABLE"
 * through the current environment. Each is written as {text, value, schema}, with text and value
 * both the table name. An empty or missing parameter writes an empty JSON array.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetTableName extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String db = WebUtils.getHTTPRequestParameter(req, "datalink");
        JSONArray ja = new JSONArray();
            // Only a non-empty connection name triggers the metadata lookup; otherwise the array
            // stays empty.
            if(StringUtils.isNotEmpty(db)){
                Connection dbc = DatasourceManager.getInstance().getConnection(db);
                TableProcedure[] tps = FRContext.getCurrentEnv().getTableProcedure(dbc, "TABLE", null);
                int len = tps.length;
                for(int i =0; i < len; i++){
                    // Entries keep the order of the returned TableProcedure array, one object per
                    // element.
                    ja.put(new JSONObject().put("text", tps[i].getName()).put("value",tps[i].getName()).put("schema", tps[i].getSchema()));
                }
            }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));

	}

	@Override
	public String getCMD() {
		return "ac_table_name";
	}

}
