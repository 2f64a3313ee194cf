/*
 * Handles "fs_get_syncdatainfo". For users with custom-module privilege, it returns the table-data
 * sync settings as JSON from TableDataDAOControl.createJSON. When hasSetTableDataSync reports no
 * sync set, it returns an empty object "{}".
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerGetSyncDataInfoAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "fs_get_syncdatainfo";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        // A caller without the privilege gets a NoPrivilegeException, and nothing is written.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        JSONObject jo = new JSONObject();
        // createJSON is called only after hasSetTableDataSync returns true; otherwise the empty
        // object made just above is sent.
        if (TableDataDAOControl.getInstance().hasSetTableDataSync()) {
            jo = TableDataDAOControl.getInstance().createJSON();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

}
