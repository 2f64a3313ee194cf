/*
 * Renames a stored ad hoc data source without changing its definition. The source under oldname
 * moves to newname in DatasourceManager, the manager is written, and the source's JSON is returned
 * with the new name. An unknown oldname yields "false", and a newname already in use yields
 * "datasource name repeated".
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 编辑数据源
 */
public class ADHOCEditDataAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "edit_ac_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String oldName = WebUtils.getHTTPRequestParameter(req, "oldname");
		String newName = WebUtils.getHTTPRequestParameter(req, "newname");
		ADHOCTableData ad = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(oldName);
		if (ad == null) {
			WebUtils.printAsString(res, "false");
			return;
		}
		if (!oldName.equals(newName) && DatasourceManager.getInstance().getADHOC(newName) != null) {
			WebUtils.printAsString(res, "datasource name repeated");
			return;
		}
		// Remove comes before put, so when both names are equal the entry ends up present rather
		// than deleted.
		DatasourceManager.getInstance().removeADHOC(oldName);
		DatasourceManager.getInstance().putADHOC(newName, ad);
		FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
		JSONObject jo = ad.createJSON();
        jo.put("text", newName);
		WebUtils.printAsJSON(res, jo);
	}

}
