/*
 * Handles the "getfiles" command, which lists the leaf entries of one folder. After the
 * report-manager module check, it parses "folderID" as a long. It applies an extra per-folder
 * check when the configuration turns on edit-report authority, then asks EntryControl for the
 * folder node and prints that node's leaf-entry JSON for the user. A negative id or an unknown
 * folder gives "[]".
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetFilesAction
        extends ActionNoSessionCMD {

    public FSEntryGetFilesAction() {

    }

    public String getCMD() {
        return "getfiles";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String folderID = WebUtils.getHTTPRequestParameter(req, "folderID");
        // Long.parseLong throws NumberFormatException when the parameter is missing or not a
        // number, so such a request fails instead of returning "[]".
        long id = Long.parseLong(folderID);
        JSONArray ja = getContentEntrys(id, userid);
        // getContentEntrys returns null for a negative id or an unknown folder; both are sent as
        // an empty JSON array.
        writer.print(ja == null ? "[]" : ja.toString());
        writer.flush();
        writer.close();
    }

    private JSONArray getContentEntrys(long folderID, long userid) throws Exception {
        // A negative id is treated as "no folder" and returns before any privilege or lookup work.
        if (folderID < 0) {
            return null;
        }

        // The folder-level check applies only when edit-report authority is on. Otherwise the
        // module privilege checked in actionCMD is the only gate.
        if(FSConfig.getInstance().isEditReportAuthority()) {
        	if(!UserControl.getInstance().hasEntryPrivilege(userid, 0, folderID)) {
        		throw new NoPrivilegeException();
        	}
        }
        
        EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(folderID);

        if (node == null) {
            return null;
        }
        
        // The user id is passed on, so the leaf list is built for this user by the folder node.
        return node.createLeafEntryJSONArray(userid); 
    }
}
