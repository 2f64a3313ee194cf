/*
 * Handles "editTabledataSync". For users with custom-module privilege, it applies the JSON
 * settings in the "res" parameter to TableDataDAOControl. If those settings then count as
 * complete, it makes that control the active one in FSConfig.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleEditTableDataSyncAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "editTabledataSync";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String setting = WebUtils.getHTTPRequestParameter(req, "res");
        TableDataDAOControl tc = TableDataDAOControl.getInstance();
        // Without "res", nothing is parsed, and the call only retries activation with the settings
        // TableDataDAOControl already holds.
        if (setting != null) {
            JSONObject jo = new JSONObject(setting);
            tc.parseJSON(jo);
        }

        boolean isReady = tc.hasSetTableDataSync();
        // setControl runs only when hasSetTableDataSync is true. "success" is true only when both
        // that check and setControl return true.
        if (isReady) {
            isReady = FSConfig.getInstance().setControl(tc);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        jo.put("success", isReady);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
