/*
 * Answers "send_offline" by building offline report data in an in-memory buffer and sending it as
 * the raw response body after export headers are prepared. An invalid user gets an empty body.
 * Otherwise the data comes from the report session named by sessionID or, without one, from the
 * task named by taskId, which writes the data itself.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.utils.WebUtils;
import com.fr.write.io.exporter.WriteHTMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessSendOfflineAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		long userid = ProcessUtils.getCurrentUserId(req);
		
		ExportService.dealResponse4Export(res);
		//产生离线数据
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		if(ProcessUtils.invalidUser(userid)){
			//无效用户的话，不产生离线数据
		} else {
			//是否直接从sessionID中找到相应的表单
			String sessionId = WebUtils.getHTTPRequestParameter(req, "sessionID");
			// sessionID takes precedence over taskId, and the session's form is exported straight
			// into the buffer.
			if(sessionId!=null) {
				ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionId);
				new WriteHTMLExporter().export(byteStream,req,sessionIDInfor);
			} else {
				String idStr = WebUtils.getHTTPRequestParameter(req, "taskId");
				long id = ProcessUtils.getIdFromStr(idStr);
				ProcessTaskImpl task = ProcessTaskImplDAO.getInstance().findByID(id);
				task.makeOfflineReportData(req, res, userid, byteStream);
			}
		}

		//将离线数据写回响应
		download(res, byteStream);
	}

	/**
	 * Nothing from the buffer reaches the client until generation ends. It is then written in one
	 * call and the stream is closed, so an empty buffer gives a zero-length body.
	 */
	private void download(HttpServletResponse res, ByteArrayOutputStream byteStream) throws Exception {
		OutputStream res_out = res.getOutputStream();
		res_out.write(byteStream.toByteArray());
		res_out.flush();
		res_out.close();
	}

	public String getCMD() {
		return "send_offline";
	}

}
