/*
 * Handles the task_stash command, which saves a task's work in progress without submitting it. It
 * needs both taskId and sessionId. It first writes any edited cell values from the reportXML
 * parameter into the session's report, then stashes the task under that session id for the current
 * user and logs the save. The reply is a JSON object with an error entry on missing parameters or
 * failure.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 暂存报表工单流程任务
 */
public class ReportProcessTaskStashAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String idStr = WebUtils.getHTTPRequestParameter(req, "taskId");
        String sessionId = WebUtils.getHTTPRequestParameter(req, "sessionId");
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        // sessionId is required here because it both finds the session and becomes the stash key;
        // if either value is missing, the reply holds only the error.
        if (idStr == null || sessionId == null) {
            result.put("error", "taskId or sessionId is null");
        } else {
            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionId);

            // Cell edits are applied before taskStash so that the stashed state includes them; an
            // empty or absent reportXML leaves the session's values as they are.
            String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
            if (StringUtils.isNotEmpty(reportXMLStr)) {
                WriteCalCellAction wca = new WriteCalCellAction();
                wca.modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
            }

            long userid = ProcessUtils.getCurrentUserId(req);
            long id = ProcessUtils.getIdFromStr(idStr);
            ProcessTaskImpl task = ProcessManager.getTask(id);
            try {
                // The raw sessionId string, not the resolved session object, is what the task
                // stashes under.
                task.taskStash(userid, sessionId);
                ProcessManager.log(userid, task, Inter.getLocText("Save"));
            } catch (Exception e) {
                // A failure is logged against the task, and its message becomes the error entry of
                // the reply.
                ProcessManager.error(userid, task, e.getMessage());
                result.put("error", e.getMessage());
            }
        }
        result.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "task_stash";
    }
}
