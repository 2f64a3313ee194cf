/*
 * Handles the "editfolder" command. It checks the report-manager module privilege, then hands the
 * "folderJason" parameter to FSEntryAddFolderAction.saveOrUpdateFolder, so editing and adding a
 * folder share one save path. The reply is the updated folder's JSON, or "-1" when the entry-level
 * check refuses.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器端修改文件夹动作
 */
public class FSEntryEditFolderAction
        extends ActionNoSessionCMD {

    public FSEntryEditFolderAction() {

    }

    public String getCMD() {
        return "editfolder";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String folderString = WebUtils.getHTTPRequestParameter(req, "folderJason");
        String newFolderString;
        try {
            // Reusing the add-folder routine means any change to its privilege check or
            // persistence also changes this command.
            newFolderString = FSEntryAddFolderAction.saveOrUpdateFolder(folderString, userid).toString();
        } catch (NoPrivilegeException e) {
            // This command reports a refused entry as "-1", not the NOPRISTR marker that the other
            // entry actions print.
            newFolderString = "-1";
        }

        writer.print(newFolderString);
        writer.flush();
        writer.close();
    }
}
