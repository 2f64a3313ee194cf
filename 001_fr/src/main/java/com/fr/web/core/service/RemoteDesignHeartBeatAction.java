/*
 * Handles the client's periodic heartbeat. When a user id is supplied, it refreshes that user's
 * entry in the shared user registry, then replies with a plain-text boolean taken from that
 * registry, encoded as UTF-8.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignHeartBeatAction extends ActionCMD4RemoteNoFile {

	@Override
	public String getCMD() {
		return "heart_beat";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		String userID = WebUtils.getHTTPRequestParameter(req, "userid");
		// A missing user id skips the refresh, but the flag is still returned.
		if (userID != null) {
			users.heartBeatByUserID(userID);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res, RemoteDesignService.REMOTE_DESIGN_ENCODE);
		writer.print(users.isInformUsers()); // 检测在线用户是否采集信息
		writer.flush();
		writer.close();
	}

}
