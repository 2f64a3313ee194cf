/*
 * Removes the node with the given numeric "id" from the current user's favourites and writes no
 * response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleRemoveFavoriteAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_removefavorite";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		// The id is parsed as a plain number, not split into type and id the way adding a
		// favourite does it.
		UserControl.getInstance().deleteFavoriteNode(userid, Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
	}

}
