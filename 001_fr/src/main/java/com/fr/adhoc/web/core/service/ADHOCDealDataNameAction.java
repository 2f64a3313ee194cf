/*
 * Loads a stored ad hoc data source for editing, looked up by the CJK-decoded dataname parameter.
 * The reply is its JSON description with the name added, or the string "false" if no source has
 * that name.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 编辑状态获取存储的数据源
 */
public class ADHOCDealDataNameAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "deal_ac_dataname";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		DatasourceManager dm = DatasourceManager.getInstance();
		String name = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dataname"));
		ADHOCTableData ad = (ADHOCTableData) dm.getADHOC(name);
		if(ad == null){
			WebUtils.printAsString(res, "false");
			return;
		}
		JSONObject jo = ad.createJSON();
		// Putting the lookup name under text matches the field that ADHOCAddDataAction reads as
		// the source name.
		jo.put("text", name);
		WebUtils.printAsJSON(res, jo);
	}

}
