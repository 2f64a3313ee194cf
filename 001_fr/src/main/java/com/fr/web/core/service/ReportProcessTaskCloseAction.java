/*
 * Handles the task_close command. It reads the taskId parameter, closes that task for the current
 * user, drops the task from ProcessManager and logs the close. It then writes a JSON object to the
 * response, which is empty on success or holds an error entry.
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
 * 关闭报表工单流程任务
 */
public class ReportProcessTaskCloseAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String idStr = WebUtils.getHTTPRequestParameter(req, "taskId");
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        // When taskId is missing, all task work is skipped and the reply carries only this error
        // entry.
        if (idStr == null) {
            result.put("error", "task id is null");
        } else {
            long userid = ProcessUtils.getCurrentUserId(req);
            long id = ProcessUtils.getIdFromStr(idStr);
            // Declared outside the try so that the catch can tell whether the lookup itself
            // failed; a failure is logged against the task only when a task was found.
            ProcessTaskImpl task = null;
            try {
                task = ProcessManager.getTask(id);
                task.taskClose(userid);
                // Removal comes after taskClose returns normally, so a close that throws leaves
                // the task registered with ProcessManager.
                ProcessManager.removeTask(id);
                ProcessManager.log(userid, task, Inter.getLocText("Close"));
            } catch (Exception e) {
                if (task != null) {
                    ProcessManager.error(userid, task, e.getMessage());
                }
                // When the exception has no message, its toString text is used so that the reply
                // still names the exception.
                result.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        // Every branch reaches this write, so the client always gets a JSON body, even if it is
        // empty.
        result.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "task_close";
    }
}
