/*
 * Handles "closeTableDataSync". For users with custom-module privilege, it asks FSConfig to make
 * HSQLDBDAOControl the active control. It replies with JSON whose "success" is the boolean
 * setControl returns.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleCloseTableDataSyncAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "closeTableDataSync";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        JSONObject jo = new JSONObject();
        // Only the active control is changed here. A later editTabledataSync call can switch back
        // to TableDataDAOControl once that control's sync settings are complete.
        jo.put("success", FSConfig.getInstance().setControl(HSQLDBDAOControl.getInstance()));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
