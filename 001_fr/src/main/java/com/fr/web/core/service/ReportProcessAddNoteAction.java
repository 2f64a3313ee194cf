/*
 * Handles "add_note". It adds the current user's message as a note on the current route step of
 * the process task given by "taskId". It then logs the action through ProcessManager when addNote
 * succeeds. The JSON reply is empty on success and holds "error" when the task ID is missing or
 * the note is refused.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 为流程任务添加备注
 */
public class ReportProcessAddNoteAction extends ActionNoSessionCMD {
    public ReportProcessAddNoteAction() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ProcessUtils.getCurrentUserId(req);
        String userName = ProcessUtils.getUserName(userid);
        String taskImplId = WebUtils.getHTTPRequestParameter(req, "taskId");
        String message =  WebUtils.getHTTPRequestParameter(req, "message");

        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        // The ID must parse as a long; a non-numeric value makes parseLong throw before any reply
        // is written.
        if (taskImplId != null){
            long id = Long.parseLong(taskImplId);
			ProcessTaskImpl task = ProcessManager.getTask(id);

            // The note is attached to the route index the task is at now, under the user name
            // resolved from the request's user ID.
            boolean success = task.addNote(task.getCurrentRouteIdx(), userName, message);
            if(success){
                ProcessManager.log(userid, task.getProcessId(), task.getTaskId(), Inter.getLocText("RP_Add_Note"));
            } else {
                result.put("error", "failed to add note");
            }
        } else {
            result.put("error", "no task id");
        }

        result.write(pw);
        pw.flush();
        pw.close();


    }

    public String getCMD() {
        return "add_note";
    }
}
