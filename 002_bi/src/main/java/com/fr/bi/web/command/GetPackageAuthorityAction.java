/*
 * Returns, as JSON, the authority information of the final version of a package, looked up by name
 * in the package manager.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据包关联的权限
 */

public class GetPackageAuthorityAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_package_authority";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String packageName = WebUtils.getHTTPRequestParameter(req, "packageName");
		BIBusiPack pack = BIInterfaceAdapter.getBIBusiPackManager().getFinalVersionOfPackByName(packageName);
		// An unknown package name gives an empty JSON object rather than an error.
		WebUtils.printAsJSON(res, pack == null ? new JSONObject() : pack.asJsonWithAuthority());		
	}

}
