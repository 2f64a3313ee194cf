/*
 * Turns privilege control off: it clears the filter on the PrivilegeManager singleton, unregisters
 * it, persists the manager and answers with a status string.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WEB方式，不使用权限管理器。
 *
 */
public class PrivilegeNoControlSaveAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        pm.setPrivilegeFilter(null);
        PrivilegeFilterRegister.removePrivilegeFilter();

        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            // The filter is cleared before writing, so the saved manager carries no filter; if
            // writing throws, the reply is failure but the in-memory changes stay.
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            writer.println("{'status':'success'}");
        } catch (Exception e) {
            writer.println("{'status':'failure'}");
        }
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "no_control_save";
    }
}
