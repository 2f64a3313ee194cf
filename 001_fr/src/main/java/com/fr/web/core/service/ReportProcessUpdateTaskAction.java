/*
 * Handles the update_task command. It loads the task by taskId and overwrites its name, process,
 * remind, deadline and issue settings from request parameters, stamping a new create time. It then
 * saves the task, logs the edit and issues the task through ProcessManager according to
 * issueControl. The JSON reply holds an error entry only when taskId is missing.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 编辑报表工单流程任务
 */
public class ReportProcessUpdateTaskAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        long userid = ProcessUtils.getCurrentUserId(req);
        String taskIdStr = WebUtils.getHTTPRequestParameter(req, "taskId");
        // Only taskId is checked; every other field is taken as sent, so a parameter left out of
        // the request is written into the task as whatever the WebUtils getter returns for it.
        if (taskIdStr != null) {
            long id = Long.parseLong(taskIdStr);
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(id);
            // The create time is reset to now on every edit, so afterwards it marks the last edit
            // rather than the first creation.
            task.setCreateTime(new Date());
            String name = WebUtils.getHTTPRequestParameter(req, "name");
            task.setName(name);
            // processId and deadLineDate are read as integers through getHTTPRequestIntParameter,
            // unlike the string fields around them.
            int processId = WebUtils.getHTTPRequestIntParameter(req, "processId");
            task.setProcessId(processId);
            String reminCcontrol = WebUtils.getHTTPRequestParameter(req, "remindControl");
            task.setRemindControl(reminCcontrol);
            int deadLineDate = WebUtils.getHTTPRequestIntParameter(req, "deadLineDate");
            task.setDeadLineDate(deadLineDate);
            String deadLineType = WebUtils.getHTTPRequestParameter(req, "deadLineType");
            task.setDeadLineType(deadLineType);
            String issueControl = WebUtils.getHTTPRequestParameter(req, "issueControl");
            task.setIssueControl(issueControl);
            // Saving comes before logging and issuing, so both later steps work with the values
            // just stored.
            ProcessTaskDAO.getInstance().update(task);
            ProcessManager.log(userid, task.getProcessId(), task.getName(), Inter.getLocText("RP_Edit_Task"));
            // The issueControl value from this request, not an earlier stored value, decides how
            // the task is issued.
            ProcessManager.issue(issueControl, task);
        } else {
            // Without a task id nothing is loaded or changed, and the reply carries only this
            // error.
            result.put("error", "no task id");
        }
        result.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "update_task";
    }
}
