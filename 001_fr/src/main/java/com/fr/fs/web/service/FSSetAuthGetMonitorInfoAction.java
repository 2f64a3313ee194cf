/*
 * Builds a monitoring snapshot for callers with the monitor-module privilege. It holds one JSON
 * entry per row of the server visit-state table, a count of distinct user names, and connection
 * pool info. Each row is read by column position: 0 is the report name, 1 the client IP, 2 the
 * user name and 3 the visit start time. The whole object is printed to the response.
 */
package com.fr.fs.web.service;

import com.fr.data.pool.MemoryConnection;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.cpt.server.ServerVisitStateTableData;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 动作
 *
 *
 */
public class FSSetAuthGetMonitorInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasMonitorModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        ServerVisitStateTableData svtd = new ServerVisitStateTableData();
        DataModel dm = svtd.createDataModel(Calculator.createCalculator());
        JSONArray ja = new JSONArray();
        // Holds user names as strings, so repeated visits by one user count once in userCount.
        // Rows with no user add nothing.
        HashSet userSet = new HashSet();
        for (int i = 0, len = dm.getRowCount(); i < len; i++) {
            JSONObject visitjo = new JSONObject();
            Object usero = dm.getValueAt(i, 2);
            if (usero != null) {
                userSet.add(usero.toString());
            }
            visitjo.put("reportName", dm.getValueAt(i, 0));
            String userip = dm.getValueAt(i, 1).toString();
            // The IPv6 and IPv4 loopback addresses are both shown as "localhost". Any other IP is
            // put as the raw cell value.
            if (ComparatorUtils.equals(userip, "0:0:0:0:0:0:0:1") || ComparatorUtils.equals(userip, "127.0.0.1")) {
                visitjo.put("userIP", "localhost");
            } else {
                visitjo.put("userIP", dm.getValueAt(i, 1));
            }

            // The display name is the real name followed by the login name in brackets, for
            // example "Real(login)". If no user matches, only "(login)" is shown, and a row with
            // no user gives "()".
            String username = usero == null ? "" : usero.toString();
            User user = UserControl.getInstance().getByUserName(username);
            username = "(" + username + ")";
            if (user != null) {
                username = user.getRealname() + username;
            }
            visitjo.put("userName", username);
            visitjo.put("visitStartTime", dm.getValueAt(i, 3));

            ja.put(visitjo);
        }
        jo.put("visitinfo", ja);
        jo.put("userCount", userSet.size());

        JSONArray poolInfo = MemoryConnection.getJSONConnectionInfo();
        jo.put("poolinfo", poolInfo);

        printWriter.print(jo);
        printWriter.flush();
        printWriter.close();

    }

    @Override
    public String getCMD() {
        return "sc_get_monitorinfo";
    }
}
