/*
 * Runs the report check. It goes through every reportlet entry in the directory tree and collects
 * the weblet paths whose template no longer exists in the environment. Entries with a broken chain
 * of parent folders are skipped. The result is JSON with workDirectory fixed to reportlets and a
 * list named unExistFiles.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统检测-模板文件检测
 */
public class FSSystemReportExamineAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();

        // Each element is used both as an Entry, for walking up the tree, and as a ReportletEntry,
        // for its weblet path.
        List reports = ReportletEntryDAO.getInstance().getReports();
        List unExistFiles = new ArrayList();

        for (int m = 0; m < reports.size(); m++) {
            Entry entry = (Entry) reports.get(m);

            //所在目录已不存在的Entry应该被忽略。
            boolean needIgnore = false;
            // Climbs parent ids until one is 0 or below. For example, parent 5 is found and its
            // parent is 0, so the entry is checked; if folder 5 is missing, the entry is ignored.
            while (entry.getParentId() > 0) {
                EntryTreeFolderNode folderNode = EntryControl.getInstance().getFolderNode(entry.getParentId());
                if (folderNode == null) {
                    needIgnore = true;
                    break;
                } else {
                    // entry is replaced by its parent, so the loop tests the next ancestor; that
                    // is why reports.get(m) is read again below to reach the original report.
                    entry = EntryControl.getInstance().getEntry(0,
                            entry.getParentId());
                }
            }
            // Only entries whose folders all still exist are tested against the environment's
            // templates.
            if (!needIgnore && !FRContext.getCurrentEnv().isTemplateExist(((ReportletEntry) reports.get(m)).getWebletPath())) {
                unExistFiles.add(((ReportletEntry) reports.get(m)).getWebletPath());
            }
        }

        // The list holds weblet paths; workDirectory names the folder those paths belong to.
        jo.put("workDirectory", "reportlets");
        jo.put("unExistFiles", unExistFiles);
        pw.print(jo);
        pw.flush();
        pw.close();
    }
}
