/*
 * Saves a new or edited analysis entry, sent as JSON in the adJason parameter, and writes back the
 * entry's resulting JSON config. A caller without the report-manager module privilege gets
 * NoPrivilegeException before anything is written. The per-entry check from FSEntryAddFolderAction
 * runs before saving, and a refusal there is answered with FSPrivilegeConstants.NOPRISTR instead
 * of a config.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 新增或者修改组件
 * 
 */
public class FSEntryAddAnalyAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "addanaly";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String adString = WebUtils.getHTTPRequestParameter(req, "adJason");
		String newAdString;
		try {
			newAdString = saveOrUpdateAnalyEntry(adString, userid).toString();
		} catch (NoPrivilegeException e) {
			newAdString = FSPrivilegeConstants.NOPRISTR;
		}
		writer.print(newAdString);
		writer.flush();
		writer.close();
	}

	/**
	 * The order is parse, check, save, serialize, so the privilege check sees the entry exactly as
	 * sent, before EntryControl stores it.
	 */
	private static JSONObject saveOrUpdateAnalyEntry(String adString, long userid) throws Exception {
		JSONObject adJSON = new JSONObject(adString);
		AnalysisEntry adEntry = new AnalysisEntry();
		adEntry.parseJSON(adJSON);
		FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(adEntry, userid);

		EntryControl.getInstance().saveOrUpdateEntry(adEntry);

		return adEntry.createJSONConfig();
	}

}
