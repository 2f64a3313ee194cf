/*
 * Replaces the package grouping with the JSON array sent in the group parameter. The package
 * manager is saved to the current environment at once, and the reply is an empty string.
 */
package com.fr.bi.web.command;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新数据包的分组信息
 */

public class UpdatePackageGroupAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "update_package_group";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String group = WebUtils.getHTTPRequestParameter(req, "group");
		// A malformed group value fails here, before the package manager is touched.
		JSONArray groups = new JSONArray(group);
		BIInterfaceAdapter.getBIBusiPackManager().updatePackGroup(groups);
        //立即保存分组
        try{
            FRContext.getCurrentEnv().writeResource(BIInterfaceAdapter.getBIBusiPackManager());
        }catch (Exception e){
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // A failed save is logged and rethrown, so no reply is printed, while the in-memory
            // grouping stays updated.
            throw e;
        }
		WebUtils.printAsString(res,"");
	}
}
