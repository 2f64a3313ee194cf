/*
 * Handles command se_gettask. It returns, as a JSON array, the scheduled tasks attached to one
 * report entry named by the reportId parameter, and it runs two privilege checks before the
 * lookup.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleGetTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//权限认证
		long userid = ServiceUtils.getCurrentUserID(req);
		// Root status is not consulted here; the user must hold the report-manager module
		// privilege.
		if(!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		String reportIdString = req.getParameter("reportId");
		// A missing or non-numeric reportId makes Long.parseLong throw NumberFormatException
		// before the entry check runs.
		long reportletId = Long.parseLong(reportIdString);
        // The user must also hold the entry privilege for this particular report id.
        if(!UserControl.getInstance().hasEntryPrivilege(userid, 2, reportletId)) {
            throw new NoPrivilegeException();
        }
		JSONArray ja = EntryManager.getTasks(reportletId);
		printWriter.print(ja.toString());
		printWriter.flush();
		printWriter.close();		
	}

	@Override
	public String getCMD() {
		return "se_gettask";
	}
	
}
