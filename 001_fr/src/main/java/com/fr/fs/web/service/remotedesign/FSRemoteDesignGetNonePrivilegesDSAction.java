/*
 * Lists, as a JSON array of {"name": ...} objects, the data connections that the requesting user
 * may not see. The list is filled only when data connection authority is switched on in the
 * configuration and the user is not the root manager. In every other case an empty array "[]" is
 * written.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.core.service.RemoteDesignSaveResourceAction;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignGetNonePrivilegesDSAction extends RemoteDesignSaveResourceAction {

	@Override
	public String getCMD() {
		return "env_get_role";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req,HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		
		JSONArray result = new JSONArray();
		
		PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
		String currentUsername = users.getUserName(WebUtils.getHTTPRequestParameter(req, "id"));
		if(FSConfig.getInstance().isDataConnectionAuthority() && !ComparatorUtils.equals(privilegeManager.getRootManagerName(), currentUsername)) {
			long userId = UserControl.getInstance().getUser(currentUsername);
			// Connections named in this set are visible to the user. Each configured connection
			// that is missing from it is reported as hidden.
			Set<String> visibleDSConnection = UserControl.getInstance().getAllDataConnectionPrivileges(userId);
			DatasourceManager datasourceManager = DatasourceManager.getInstance();
			Iterator<String> names = datasourceManager.getConnectionNameIterator();
			while(names.hasNext()) {
				String connectionName = names.next();
				// For example, with connections A, B and C and a visible set {B}, the response is
				// [{"name":"A"},{"name":"C"}].
				if (!visibleDSConnection.contains(connectionName)) {
					JSONObject connection = new JSONObject();
					connection.put("name", connectionName);
					result.put(connection);
				}
			}
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(result.toString());
		writer.flush();
		writer.close();
	}

}
