/*
 * Shows the system-examination HTML template to callers that hold the sys-exam module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleSysexamAction extends ActionNoSessionCMD {
    /**
     * Command name returned by getCMD; it is static, so every instance shares the same value.
     */
    private static String actionCmd = "module_sysexam";

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasSysExamModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        // The template is rendered straight into the response, with no request data passed in.
        WebUtils.dealWithTemplate("/com/fr/fs/web/fs_sysexam.html", res);
    }

    public String getCMD() {
        return actionCmd;
    }
}
