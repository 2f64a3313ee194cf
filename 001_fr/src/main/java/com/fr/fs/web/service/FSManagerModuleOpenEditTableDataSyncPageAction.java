/*
 * Renders the table-data sync settings page for users with the custom-module privilege. When a
 * sync is already configured, its JSON goes to the template under "tdc". Otherwise the template
 * gets an empty map and so sees no existing configuration.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleOpenEditTableDataSyncPageAction extends ActionNoSessionCMD {
    
    public String getCMD() {
        return "tabledata_sync";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid)){
		    throw new NoPrivilegeException();
		}
		Map map = new HashMap();
		// Only an existing sync setting adds "tdc", so the template can tell a new setup from
		// editing a saved one.
		if(TableDataDAOControl.getInstance().hasSetTableDataSync()){
			map.put("tdc", TableDataDAOControl.getInstance().createJSON());
		}
		WebUtils.writeOutTemplate("/com/fr/fs/web/fs_tabledata_sync.html", res, map);
    }
}
