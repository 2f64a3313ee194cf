/*
 * Handles "getTableData_sync_state". It reports the active control type from FSConfig as "type".
 * Only when that type is TABLEDATA does it add "isReady" from hasSetTableDataSync. No privilege
 * check is made before the state is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetTableDataSyncStateAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "getTableData_sync_state";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        int type = FSConfig.getInstance().getControl().getControlType();
        jo.put("type", type);
        if (type == FSConstants.CONTROL.TABLEDATA) {
            TableDataDAOControl tc = TableDataDAOControl.getInstance();
            // "isReady" is put as the string "true" or "false", not as a JSON boolean, so clients
            // receive a quoted value.
            jo.put("isReady", new Boolean(tc.hasSetTableDataSync()).toString());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }
}
