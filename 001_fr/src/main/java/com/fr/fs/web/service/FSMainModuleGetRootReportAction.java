/*
 * Prints, as a JSON array, the entries under one folder node of the entry tree for the current
 * user. A missing id, the string "null" or an unknown folder yields an empty array.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetRootReportAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_getrootreports";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		long user = ServiceUtils.getCurrentUserID(req);
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// The client may send the literal text "null" for no folder, and that is treated like an
		// empty id.
		if (StringUtils.isEmpty(id) || ComparatorUtils.equals("null", id)) {
			writer.print(new JSONArray());
		} else {
			long treeid = Long.valueOf(WebUtils.getHTTPRequestParameter(req,
					"id"));
			EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(
					treeid);
			if (node == null) {
				writer.print(new JSONArray());
			} else {
				// Builds the array from the folder's entries for this user, with the second
				// argument passed as true.
				writer.print(node.createAllEntryJSONArray(user, true));
			}
		}

		writer.flush();
		writer.close();
	}

}
