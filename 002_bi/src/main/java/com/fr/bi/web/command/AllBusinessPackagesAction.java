/*
 * Answers "get_all_business_packages" with JSON. When the BI data check reports invalid, it sends
 * only an object with "invalid" set to true. Otherwise it sends the business-package manager's
 * package listing with counts.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AllBusinessPackagesAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_all_business_packages";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if(BIDataUtils.isInvalid()){
			JSONObject jo = new JSONObject();
	        jo.put("invalid", true);
	        WebUtils.printAsJSON(res, jo);
		}else{
			WebUtils.printAsJSON(res, BIInterfaceAdapter.getBIBusiPackManager().asJsonWithPackageCount());
		}
	    
	}

	

}
