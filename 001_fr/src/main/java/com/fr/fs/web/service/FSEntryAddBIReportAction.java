/*
 * Saves a new or edited BI report entry, sent as JSON in the report parameter, and prints the
 * entry's JSON config. A caller without the report-manager module privilege gets
 * NoPrivilegeException. The per-entry check from FSEntryAddFolderAction runs before saving.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 新增或者修改BI报表
 */
public class FSEntryAddBIReportAction extends ActionNoSessionCMD {

	/**
	 * 返回名称
	 * 
	 * @return 返回命令
	 */
	public String getCMD() {
		return "addbireport";
	}

	/**
	 * 执行命令
	 * 
	 * @param req req
	 * @param res res
	 * @throws Exception 异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		java.io.PrintWriter writer = com.fr.web.utils.WebUtils.createPrintWriter(res);
		String report = WebUtils.getHTTPRequestParameter(req, "report");
		// Unlike the analysis and folder actions, this action does not catch a per-entry
		// NoPrivilegeException. The exception leaves actionCMD after the writer has been created
		// and before anything is printed.
		writer.print(saveOrUpdateBIReportEntry(report, userid).toString());
		writer.flush();
		writer.close();
	}

	private Object saveOrUpdateBIReportEntry(String report, long userid) throws Exception {
		JSONObject adJSON = new JSONObject(report);
		BIReportEntry entry = new BIReportEntry();
		entry.parseJSON(adJSON);
		FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(entry, userid);
		EntryControl.getInstance().saveOrUpdateEntry(entry);

		return entry.createJSONConfig();
	}

}
