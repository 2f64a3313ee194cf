/*
 * Renders the console's server-settings form for callers holding the server-settings module
 * privilege, and passes along the tab the form should open on.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleServerAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasServerSettingsModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
//        控制台服务配置设置frm
        String formName = "fsserver.frm";
        String tabIndex = WebUtils.getHTTPRequestParameter(req, "tabIndex");
        Map imap = new HashMap();
        // A missing tabIndex parameter defaults to "0", so the form always gets a value. For
        // example, tabIndex=2 opens on "2", and a request without it opens on "0".
        imap.put("tabIndex", tabIndex == null ? "0" : tabIndex);
        ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/fs/web/form/" + formName, imap));
    }

    public String getCMD() {
        return "module_server";
    }

}
