/*
 * Handles the "getfolder" command, which returns the entry folder tree for the management view.
 * Access is granted when the user holds the report-manager module privilege, or when the
 * common-access authentication reports a root user. The reply is a JSON array holding at most one
 * object: the root node's manager config for that user.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetFolderAction
        extends ActionNoSessionCMD {

    public FSEntryGetFolderAction() {

    }

    public String getCMD() {
        return "getfolder";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // Denied only when both paths fail: the user lacks the module privilege, and the
        // authentication is either absent or not root.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid) && (authentication == null || !authentication.isRoot())) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String folder = getFolderEntrys(userid).toString();

        writer.print(folder);
        writer.flush();
        writer.close();
    }

    /**
     * 获取目录树.
     *
     * @return 目录树
     */
    private JSONArray getFolderEntrys(long userid) throws Exception {
        JSONArray ja = new JSONArray();
        try {
            // The root node builds the whole tree in one call; a null result leaves the array
            // empty instead of adding a null element.
            JSONObject jo = EntryControl.getInstance().getRootNode().createManagerJSONConfig(userid);
            if (jo != null) {
                ja.put(jo);
            }
        } catch (JSONException e) {
            // A JSONException is logged and swallowed, so the client receives an empty array
            // rather than an error.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return ja;
    }
}
