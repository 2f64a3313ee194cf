/*
 * Handles "es_submit", the final step that writes an uploaded workbook through its template. It
 * looks up the SubmitProcess and joins the task's queue, so that submits for the same task run one
 * at a time. It proceeds only when the process is in the verify-success state. Afterwards the
 * process is marked submitted and dropped from the table and the queue. The task's submit time is
 * then updated and a JSON success flag is returned.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitSubmitAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "es_submit";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String processId = WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID);
		SubmitProcess sp = ExcelSubmitService.getSubmitProcess(processId);
		ESProgressPercent pp = sp == null ? null : sp.getProcessPercent();
		String taskId = sp == null ? null : String.valueOf(sp.getTaskId());
		PrintWriter pw = WebUtils.createPrintWriter(res);
		boolean success = true;
		HashMap map4Executer = new HashMap();
		// The user name from the request is passed to the submit as a report parameter, together
		// with the progress tracker.
		map4Executer.put("fr_username", WebUtils.getHTTPRequestParameter(req, "fr_username"));
		// Queued before the wait loop; for a timed-out process both ids are null and the call does
		// nothing.
		ExcelSubmitService.addTaskQueue(taskId, processId);
		// submits of the same task run one after another
		while(sp != null && !ExcelSubmitService.isAheadInQueue(taskId, processId)){
			// Polls every 500 ms until the earlier processes for the same task have removed
			// themselves from the queue.
			Thread.sleep(500);
		}
		if(sp == null) {
			JSONObject jo = new JSONObject();
			jo.put("error", "Timeout!");
			jo.write(pw);
		} else if(sp.getProcessState() != SubmitProcess.STATE.STATE_VARIFY_SUCCESS) {
			// A process that is not verified leaves the queue so later submits for the task are
			// not held behind it, but it stays in the process table.
			ExcelSubmitService.removeTaskQueue(taskId, processId);
			JSONObject jo = new JSONObject();
			jo.put("error", "Process state is " + sp.getProcessStateString() + ", can not do submit!");
			jo.write(pw);
		} else {
			// Marked processing so the timeout sweep applies the two-hour limit to it.
			sp.setProcessState(SubmitProcess.STATE.STATE_PROCESSING);
			pp.setCurrentStage(ESProgressPercent.SUBMIT_STAGE);
			map4Executer.put(ESProgressPercent.ES_PROCESS_TAG, pp);
			try {
				ReportUtils.submit(sp.getBook(), sp.getTemplate(),
					ReportWebUtils.dealWithReportParameters(sp.getTemplate(), map4Executer));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				success = false;
			} finally {
				// Runs whether or not the submit threw, so a failed submit still frees the queue
				// for the next process of the task.
				sp.setProcessState(SubmitProcess.STATE.STATE_SUBMITED);
				ExcelSubmitService.removeSubmitProcess(processId);
				ExcelSubmitService.removeTaskQueue(taskId, processId);
			}
			
			try {
				// A failure to record the time is only logged and does not change the reported
				// success.
				ExcelSubmitTaskDAO.getInstance().updateSubmitTime(sp.getTaskId(), new Date());
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			JSONObject jo = new JSONObject();
			jo.put("success", success);
			jo.write(pw);
		}
		pw.flush();
		pw.close();
	}

}
