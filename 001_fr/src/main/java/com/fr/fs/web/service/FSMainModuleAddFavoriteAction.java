/*
 * Adds the entry named by the "id" parameter to the current user's favourites and prints what
 * addFavoriteNode returns.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleAddFavoriteAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_addfavorite";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		long user = ServiceUtils.getCurrentUserID(req);
		// The raw id is split into entry type and number, the same way the entry_report command
		// does it.
		EntryTypeAndID ti = FSEntryService.dealWithEntryInfo(WebUtils.getHTTPRequestParameter(req, "id"));
		writer.print(UserControl.getInstance().addFavoriteNode(user,ti.getType(),ti.getId()));
		writer.flush();
		writer.close();
	}

}
