/*
 * Handles the "genparameters" command. For a user with the report-manager module privilege, it
 * asks ReportletUtils for the parameters of the template at the "reportPath" request parameter and
 * writes them back as a JSON array string.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取cpt参数
 */
public class FSEntryGenParameterAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "genparameters";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The path is passed through unchanged; it is interpreted by
        // ReportletUtils.getTplParameters, not validated here.
        String reportPathString = WebUtils.getHTTPRequestParameter(req, "reportPath");

        JSONArray ja = ReportletUtils.getTplParameters(reportPathString);
        // The result is printed directly, so ja must be non-null for toString to succeed.
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
