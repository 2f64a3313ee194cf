/*
 * Serves a server resource file to the remote designer by handing the whole request and response
 * to the shared resource reader.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignOpenResourceAction implements ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		RemoteDesignUtils.read_resource(req, res);
	}

	@Override
	public String getCMD() {
		return "design_open_resource";
	}

}
