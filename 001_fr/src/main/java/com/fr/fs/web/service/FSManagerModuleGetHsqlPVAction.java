/*
 * Handles "gethsqlpv". For users with custom-module privilege, it returns HSQLDBDAOControl's
 * settings as JSON when the active control in FSConfig has type HSQLDAO, and an empty object "{}"
 * otherwise.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetHsqlPVAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "gethsqlpv";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        JSONObject jo = new JSONObject();
        // The active control's type is compared with the constant, and createJSON is called only
        // for the HSQLDAO type. With table-data sync active, the reply is therefore "{}".
        if (FSConfig.getInstance().getControl().getControlType() == FSConstants.CONTROL.HSQLDAO) {
            jo = HSQLDBDAOControl.getInstance().createJSON();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }
}
