/*
 * Lists the data connections the current user has no privilege on, as a JSON array of name
 * objects. The root manager always gets an empty array. Other users are authenticated by name and
 * password, or with free authentication when the user name is empty. Every connection name outside
 * the visible set goes into the result.
 */
package com.fr.web.core.service;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignGetNonePrivilegeDSAction extends RemoteDesignSaveResourceAction{

	@Override
	public String getCMD() {
		return "env_get_role";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock) throws Exception {
		JSONArray ja = new JSONArray();

		PrivilegeManager pm = PrivilegeManager.getInstance();
		String currentUsername = users.getUserName(WebUtils.getHTTPRequestParameter(req, "id"));
		// The password parameter is used only when a user name is present.
		String currentPwd = WebUtils.getHTTPRequestParameter(req, "currentPwd");
		
		if(!ComparatorUtils.equals(pm.getRootManagerName(), currentUsername)){
			Authentication authentication = null;
			// An empty user name leads to FreeAuthentication rather than a name and password
			// check.
			if (StringUtils.isEmpty(currentUsername)) {
				authentication = new FreeAuthentication();
			} else {
				authentication = new UsernamePasswordAuthentication(currentUsername, currentPwd);
			}
			//hashset 中存入与当前用户有权限的连接
			HashSet visibleDSConnection = this.getVisibleDSConn(pm, authentication);		
			
			DatasourceManager dm = DatasourceManager.getInstance();
			for(Iterator it = dm.getConnectionNameIterator(); it.hasNext();){
				String _current = (String)it.next();
				// Example: connections A, B and C with only A visible produce
				// [{"name":"B"},{"name":"C"}].
				if(!visibleDSConnection.contains(_current)){
					JSONObject jo = new JSONObject();
					jo.put("name", _current);
					ja.put(jo);
				}
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}

}
