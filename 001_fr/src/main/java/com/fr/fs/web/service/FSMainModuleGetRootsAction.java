/*
 * Prints the catalog the portal starts from for the current user: the root report folders, the
 * favourite flag, the module roots and, when the BI plate is installed, a "bi" flag.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetRootsAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_getroots";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		long user = ServiceUtils.getCurrentUserID(req);
		writer.print(getCatalogInfo(user).toString());
		writer.flush();
		writer.close();
	}

	public static JSONObject getCatalogInfo(long userid) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("reports", EntryControl.getInstance().getRootShowFolder(userid));
		// "bi" is added only when the plate is present, so clients must treat a missing key as
		// false.
		if (PlateFactory.containsPlate(FSConstants.PLATE.BIS)) {
			jo.put("bi", true);
		}
		jo.put("favorite", true);
		jo.put("modules", ModuleControl.getInstance().getModuleRootShowInfo(userid));
		return jo;
	}
}
