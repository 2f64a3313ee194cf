/*
 * Sends a user's log records to the remote designer as XML and then clears them. The id parameter
 * selects the records, and they are written to the response. Only after that does the call to
 * clear the printed records run.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.general.LogRecordTime;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取到日志信息
 */
public class RemoteDesignGetLogMessageAction implements ActionCMD4RemoteDesign {

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
		List logRecordTimes = FRContext.getLogger().getUserLogRecords(userID);
		
		OutputStream out = res.getOutputStream();
		// If writing throws, the clear further down is never reached, so the records stay for the
		// next request.
		DavXMLUtils.writeXMLFileLogRecords(
				(LogRecordTime []) logRecordTimes.toArray(new LogRecordTime[logRecordTimes.size()]), out);
		out.flush();
		out.close();

		//清除已打印的
		FRContext.getLogger().clearPrintedLogRecords(userID);
	}

	public String getCMD() {
		return "get_log_message";
	}

}
