/*
 * Serves the fs_utils operation, which gives access to the table-reset actions only to the super
 * manager. After loading platform data, a request must pass the platform vote and then match the
 * super manager id; other users get the plain text Only Super Manager!. Without a cmd parameter it
 * renders the util.html page. With one it dispatches to the two drop-table actions.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.control.UserControl;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重置权限相关的服务.
 */
public class FSUtilService extends AbstractFSAuthService {

	public String actionOP() {
		return "fs_utils";
	}

    private static ActionNoSessionCMD[] actions = {
        new FSUtilsDropfstableAction(),
        new FSUtilsDropEntryTablesAction()
    };

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		FSContext.initData();

		PrivilegeVote vote = getFSVote(req, res);
		if (!vote.isPermitted()) {
			vote.action(req, res);
			return;
		} 
		
		long cur_user_id = ServiceUtils.getCurrentUserID(req);
		// Unlike the settings service, a root login alone is not accepted here; only the exact
		// super manager id passes.
		if (cur_user_id != UserControl.getInstance().getSuperManagerID()) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.write("Only Super Manager!");
			writer.flush();
			writer.close();			
			return;
		}
		
		String command = req.getParameter("cmd");
		if (command == null) {
			// No-cache headers make the browser fetch the tool page again on each visit.
			res.setHeader("Pragma", "No-cache");
			res.setHeader("Cache-Control", "no-cache, no-store");
			WebUtils.writeOutTemplate("/com/fr/fs/web/util.html", res, new HashMap());
		} else {
		    // The cmd value chooses between dropfstables and dropentrytables.
		    WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}
	}

}
