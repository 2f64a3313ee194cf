/*
 * Answers the se_statejob command by looking up the state of the job whose id arrives in the
 * taskId parameter and writing that int as plain text.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleStateJobAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        String taskIdString = req.getParameter("taskId");
        // A missing or non-numeric taskId makes parseLong throw NumberFormatException before any
        // state lookup or output happens.
        long taskId = Long.parseLong(taskIdString);
        int state = EntryManager.stateJob(taskId);
        printWriter.print(state);
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "se_statejob";
    }
}
