/*
 * Handles the openTableDataSync command. After a custom-module privilege check, it asks the
 * table-data DAO control whether sync has been configured, and if so installs that control into
 * the shared FSConfig. It then writes "true" or "false" as plain text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleOpenTableDataSyncAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "openTableDataSync";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		
		TableDataDAOControl c = TableDataDAOControl.getInstance();
		boolean hasSetTableDataSync = c.hasSetTableDataSync();
		if (hasSetTableDataSync) {
			// The reply takes the result of setControl, so a sync that has been set up but is
			// refused by the configuration still answers false.
			hasSetTableDataSync = FSConfig.getInstance().setControl(c);
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(new Boolean(hasSetTableDataSync).toString());
		writer.flush();
		writer.close();
	}
}
