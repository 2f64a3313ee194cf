/*
 * Handles "write_privilege_map". It runs the registered privilege filter on the request and writes
 * the resulting flag as "true" or "false" in UTF-8. Only when the flag is true does it store the
 * "key" and "value" parameters in PrivilegeFilterManager.remoteWebPreview, after the reply is
 * already closed.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteWritePrivilegeMapAction extends ActionCMD4RemoteNoFile {
	public RemoteWritePrivilegeMapAction() {
	}

	public String getCMD() {
		return "write_privilege_map";
	}

    @Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                                  UserEnv userEnv, Object fileLock) throws Exception {
        PrivilegeVote vote = null;
        boolean isUserPrivilege = false;
        try{
            vote = PrivilegeFilterRegister.doPrivilegeFilter(req);
            // The flag is true only when a vote exists and is not permitted. A null vote, or an
            // exception from the filter, leaves it false, so nothing is stored.
            isUserPrivilege = (vote == null) ? false : !vote.isPermitted();
        } catch (Exception e1) {
            FRContext.getLogger().error(e1.getMessage() );
        }

		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(isUserPrivilege);
		writer.flush();
		writer.close();

		if(isUserPrivilege) {
			String key = WebUtils.getHTTPRequestParameter(req, "key");
			String value = WebUtils.getHTTPRequestParameter(req, "value");
			PrivilegeFilterManager.remoteWebPreview.put(key,value);
		}


	}

	/**
	 * Delegates with a null fileLock, which the four-argument method never reads.
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users) throws Exception {
		this.actionCMD4User(req, res, users, null);
	}
}
