/*
 * Serves the sc_getconnectioninfo command: after checking that the current user holds the
 * privilege-module privilege, it walks every configured data connection name and writes a JSON
 * array of the connections that user may see. A user whose id equals the super custom role id gets
 * every connection, and any other user gets only names in their data-connection privilege set.
 * With a non-blank all parameter each entry carries just the name. Otherwise only JDBC connections
 * are listed, with their driver, URL, user and an empty password.
 */
package com.fr.fs.web.service;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务查看所有的配置的数据连接.
 */
public class FSSetAuthGetConnectionInfo extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        Iterator connectionNameIterator = DatasourceManager.getInstance().getConnectionNameIterator();
        JSONArray connectionJsonArray = new JSONArray();
        Set userDataConnectionPrivileges = UserControl.getInstance().getAllDataConnectionPrivileges(userid);
        // Only blankness is tested, so any non-blank value, such as all=1 or even all=false,
        // selects the names-only output.
        String all = WebUtils.getHTTPRequestParameter(req, "all");
        while (connectionNameIterator.hasNext()) {
            String name = (String)connectionNameIterator.next();
            // The super check is evaluated again for every connection name.
            if (userid == CustomRoleControl.getInstance().getSuperCustomRoleID() || userDataConnectionPrivileges.contains(name)) {
                Connection connection = DatasourceManager.getInstance().getConnection(name);
                JSONObject jo = new JSONObject();
                if (StringUtils.isNotBlank(all)) {
                    jo.put("name", name);
                    connectionJsonArray.put(jo);
                } else {
                    // In the detailed mode, connections that are not JDBCDatabaseConnection are
                    // left out of the array even when the user may see them.
                    if (connection instanceof JDBCDatabaseConnection) {
                        jo.put("name", name);
                        jo.put("driver", connection.getDriver());
                        jo.put("url", ((JDBCDatabaseConnection) connection).getURL());
                        jo.put("user", ((JDBCDatabaseConnection) connection).getUser());
                        // The password key is always present but set to an empty string, so stored
                        // passwords are not part of this response.
                        jo.put("password", "");
                        connectionJsonArray.put(jo);
                    }
                }
            }
        }

        printWriter.print(connectionJsonArray);
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "sc_getconnectioninfo";
    }
}
