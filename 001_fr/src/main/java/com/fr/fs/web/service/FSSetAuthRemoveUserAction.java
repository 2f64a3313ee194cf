/*
 * Handles the auth_removeuser command: once the caller is shown to hold the custom-module
 * privilege, it deletes every user whose id appears in the comma-separated id parameter, and
 * writes no response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveUserAction extends ActionNoSessionCMD {
    public FSSetAuthRemoveUserAction() {
        super();
    }

    public String getCMD() {
        return "auth_removeuser";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String dUseridsStr = WebUtils.getHTTPRequestParameter(req, "id");
        // Ids are deleted one at a time in the order given, so for "4,7,x" users 4 and 7 are
        // already deleted when parsing x throws.
        String[] userids = dUseridsStr.split(",");
        for (int i = 0; i < userids.length; i++) {
            long duserid = Long.valueOf(userids[i]);
            UserControl.getInstance().deleteUser(duserid);
        }
    }
}
