/*
 * Handles the "addreport" command, which registers a report template as an entry. After the
 * report-manager module check, it reads the "reportJason" parameter, accepts it only when its
 * "path" ends in a recognised template suffix, then builds a ReportletEntry, checks entry rights,
 * and saves or updates it. The reply is the saved config, the text "null" for a rejected suffix,
 * or the NOPRISTR marker when the entry check refuses.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddReportAction
        extends ActionNoSessionCMD {

    public FSEntryAddReportAction() {

    }

    public String getCMD() {
        return "addreport";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String reportletString = WebUtils.getHTTPRequestParameter(req, "reportJason");
        String newReportletString;
        try {
            // String.valueOf is used because saveOrUpdateReport returns null for non-template
            // paths, which turns into the text "null" instead of a NullPointerException.
            newReportletString = String.valueOf(saveOrUpdateReport(reportletString, userid));
        } catch(NoPrivilegeException e) {
            // An entry-level refusal is answered with the NOPRISTR marker rather than an error, so
            // the client can tell it apart from a saved config.
            newReportletString = FSPrivilegeConstants.NOPRISTR;            
        }
        writer.print(newReportletString);
        writer.flush();
        writer.close();
    }

    private JSONObject saveOrUpdateReport(String reportletString, long userid) throws Exception {
        JSONObject jo = new JSONObject(reportletString);

        String path = jo.getString("path");

        // The suffix is taken from the last dot. For example, "demo/sales.cpt" gives ".cpt" and is
        // saved, while "demo/readme" has idx -1 and returns null without parsing an entry.
        int idx = path.lastIndexOf(".");
        if (idx >= 0 && isFRFile(path.substring(idx))) {
            ReportletEntry newReport = new ReportletEntry();
            newReport.parseJSON(jo);

            FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(newReport, userid);
            EntryControl.getInstance().saveOrUpdateEntry(newReport);
            return newReport.createJSONConfig();
        }
        return null;
    }

    /**
     * True only for ".cpt", ".frm" and ".form". The argument is the suffix including its dot.
     */
    private boolean isFRFile(String prefix) {
        return ComparatorUtils.equals(prefix, ".cpt") || ComparatorUtils.equals(prefix, ".frm") || ComparatorUtils.equals(prefix, ".form");    
    }
}
