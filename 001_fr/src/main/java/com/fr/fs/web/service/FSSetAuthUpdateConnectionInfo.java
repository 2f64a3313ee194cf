/*
 * Handles the sc_connection_attrset command, which edits several data connections in one request.
 * It first checks that the current user has the custom-module privilege. It then reads a JSON
 * array of connection names from the changedConName parameter and looks up each named JDBC
 * connection in the DatasourceManager singleton. On each connection it overwrites only those of
 * driver, url, user and password that appear in that connection's own request parameter, then
 * saves the whole manager once. The reply is plain text: success, or the JSON parse error message.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action批量修改数据连接信息
 */
public class FSSetAuthUpdateConnectionInfo extends ActionNoSessionCMD {

	public FSSetAuthUpdateConnectionInfo() {
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		JSONObject jo = new JSONObject();
		JSONArray nameJson = new JSONArray();
		String rv = "success";

		try {
			// Each array element is both a connection name and the name of another request
			// parameter holding that connection's JSON; for example, ["db1"] means the parameter
			// db1 is read next.
			nameJson = new JSONArray(WebUtils.getHTTPRequestParameter(req, "changedConName"));
			for (int i = 0; i < nameJson.length(); i++) {
				String name = nameJson.getString(i);
				JSONObject jo2 = new JSONObject(WebUtils.getHTTPRequestParameter(req, name));
				JDBCDatabaseConnection connection = (JDBCDatabaseConnection) DatasourceManager.getInstance()
						.getConnection(name);
				// A key that is absent leaves that field as it was, so a client can send only the
				// fields it changed.
				if (jo2.has("driver")) {
					connection.setDriver(jo2.getString("driver"));
				}
				if (jo2.has("url")) {
					connection.setURL(jo2.getString("url"));
				}
				if (jo2.has("user")) {
					connection.setUser(jo2.getString("user"));
				}
				if (jo2.has("password")) {
					connection.setPassword(jo2.getString("password"));
				}
			}
			// Reached only when every name and JSON object parsed; one save then writes all edited
			// connections together.
			FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// The parse error message becomes the response body in place of success.
			rv = e.getMessage();
		}
		printWriter.write(rv);
		printWriter.flush();
		printWriter.close();
	}

	public String getCMD() {
		return "sc_connection_attrset";
	}
}
