/*
 * Creates or replaces a named ad hoc data source from a JSON description in the namedata
 * parameter. The JSON must carry a non-empty text (the target name) and a non-empty oldName,
 * otherwise the reply is the string "false". If oldName already names a source, that source is
 * re-parsed and stored under text. If it does not, a new SQL or named-table source is built from
 * the type field. The updated DatasourceManager is then written through the current environment.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 新建数据源
 */
public class ADHOCAddDataAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "add_ac_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String namedata = WebUtils.getHTTPRequestParameter(req, "namedata");
		JSONObject jo = new JSONObject(namedata);
		String name = null;
		String oldName = null;
		if(jo.get("text") != null){
			name = jo.getString("text");
		}
		if(StringUtils.isEmpty(name)){
			WebUtils.printAsString(res, "false");
			return;
		}
		if(jo.has("oldName")){
			oldName = jo.getString("oldName");
		}
		if(StringUtils.isEmpty(oldName)){
			WebUtils.printAsString(res, "false");
			return;
		}
		ADHOCTableData ad = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(oldName);
		// Without a type field nothing is stored, yet the reply is still "success".
		if (jo.get("type") != null) {
            DatasourceManager dm = DatasourceManager.getInstance();
        	if(ad == null){
        		if(jo.getInt("type") == ADHOCSQLTableData.TYPE){
        			ad = new ADHOCSQLTableData();
        		}else if(jo.getInt("type") == ADHOCNamedTableData.TYPE){
        			ad = new ADHOCNamedTableData();
        		}
        	}else{
        		// A rename is refused only when the target differs from oldName and is already
        		// taken, so keeping the same name passes.
        		if(!name.equals(oldName) && dm.getADHOC(name) != null){
        			WebUtils.printAsString(res, "datasource name repeated");
        			return;
        		}
        		// The old key is removed before putADHOC so that a rename does not leave the
        		// source under both names.
        		dm.removeADHOC(oldName);
        	}
        	ad.parseJSON(jo);
        	dm.putADHOC(name, ad);
        	FRContext.getCurrentEnv().writeResource(dm);
        }
		WebUtils.printAsString(res, "success");
	}

}
