/*
 * Handles the "get_user_reports" command, which lists the report templates under "reportlets" that
 * the current user may see. It requires the privilege-module privilege. The user whose id equals
 * the super custom role id gets the full listing. Any other user has the top-level file nodes
 * filtered against their template privileges by FSPrivilegeTools, and the remaining nodes are
 * turned into a JSON tree limited by those same privileges.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通过权限，获取用户能看到的所有报表
 */


public class FSEntryGetUserReportsAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        String fileType = WebUtils.getHTTPRequestParameter(req, "file");
        if (StringUtils.isEmpty(fileType)) {
            // Defaults to listing both ".cpt" and ".frm" templates when no "file" parameter is
            // given.
            fileType = "cpt,frm";
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        IdGenerator idGenerator = new IdGenerator();
        FileNode[] fileNodes = FRContext.getCurrentEnv().listFile("reportlets");
        ArrayList<FileNode> resultReports = new ArrayList<FileNode>();
        JSONArray allReports;
        // Compares the user id with the super custom role id; only an exact match skips the
        // privilege filter.
        if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()) {
            allReports = ReportWebUtils.getReportletsOfCurrentEnv(fileNodes, idGenerator, fileType);
        } else {
            Set templatePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
            // Fills resultReports with the nodes the privilege set allows, starting at depth 0;
            // fileNodes itself is read, not replaced.
            FSPrivilegeTools.getInstance().filterFile(fileNodes, templatePrivileges, resultReports, 0);
            FileNode[] resultFileNodes = new FileNode[resultReports.size()];
            int len = resultReports.size();
            // Copies the filtered list into an array because the following tree builder takes a
            // FileNode array.
            for (int i = 0; i < len; i++) {
                resultFileNodes[i] = resultReports.get(i);
            }
            // The privilege set is passed again, so nodes below the top level can also be filtered
            // while the tree is built.
            allReports = FSPrivilegeTools.getReportletsOfCurrentEnv(resultFileNodes, templatePrivileges, idGenerator, fileType, 0);
        }
        writer.print(allReports.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "get_user_reports";
    }

}
