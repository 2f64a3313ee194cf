/*
 * Removes a data connection by name from the shared datasource manager and saves the manager to
 * the current environment; without a name parameter nothing is changed or saved.
 */
package com.fr.bi.web.command;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按名称删除数据连接
 */

public class DeleteDataLinkAction extends AbstractCmdAction {

	
	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		DatasourceManager dsManager = DatasourceManager.getInstance();
		Iterator<String> it = dsManager.getConnectionNameIterator();
		String name = WebUtils.getHTTPRequestParameter(req, "name");
		if (name != null) {
			// Removal happens only for a name found among the connection names; an unknown name
			// still leads to a save of the unchanged manager.
			while (it.hasNext()) {
				if (name.equals(it.next())) {
					dsManager.removeConnection(name);
					break;
				}
			}
			FRContext.getCurrentEnv().writeResource(dsManager);
		}
	}

	@Override
	public String getCMD() {
		return "delete_data_link";
	}

	
}
