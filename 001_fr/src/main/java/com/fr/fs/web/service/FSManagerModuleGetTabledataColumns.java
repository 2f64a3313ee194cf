/*
 * Returns the column names of a named table data as JSON, for users with the custom-module
 * privilege. Each column becomes an item with its name as text and its zero-based position as
 * value. An "index" object holds whatever positions IntelligentUtils picks from the same names for
 * username, password, department, post and name.
 */
package com.fr.fs.web.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetTabledataColumns extends ActionNoSessionCMD {
	
    public String getCMD(){
    	return "getTabledataColumns";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		JSONObject jo = new JSONObject();
		
		String name = WebUtils.getHTTPRequestParameter(req, "tabledata");
		TableData td = DatasourceManager.getInstance().getTableData(name);
		// An unknown name gives no data model, so len is 0. The reply then has an empty items
		// array, and the index lookups get an empty array.
		DataModel rs = td == null ? null : td.createDataModel(null);
		int len = rs != null ? rs.getColumnCount() : 0;
		String[] cols = new String[len];
		JSONArray ja = new JSONArray();
		for(int i = 0; i < len; i++){
			cols[i] = rs.getColumnName(i);
			// The value is the column position, not the name. This matches how the import settings
			// store columns, as integer indexes read with optInt.
			ja.put(new JSONObject()
				   .put("text", cols[i])
			       .put("value", i)
			);
		}
		jo.put("items", ja);
		jo.put("index", new JSONObject()
			   .put("username", IntelligentUtils.getUserNameIntelligentIndex(cols))
			   .put("password", IntelligentUtils.getPasswordIntelligentNameIndex(cols))
			   .put("department", IntelligentUtils.getDepartmentIntelligentNameIndex(cols))
			   .put("post", IntelligentUtils.getPostIntelligentNameIndex(cols))
			   .put("name", IntelligentUtils.getNameIntelligentNameIndex(cols))
		);
	    PrintWriter writer = WebUtils.createPrintWriter(res);
	    writer.write(jo.toString());
	    writer.flush();
	    writer.close();
    }
}
