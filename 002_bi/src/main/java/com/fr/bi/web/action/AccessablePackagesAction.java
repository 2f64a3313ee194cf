/*
 * Returns the analysis packages visible to a design session, with package counts, as JSON.
 */
package com.fr.bi.web.action;

import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 可访问业务包Action
 * 
 */
public class AccessablePackagesAction extends AbstractBIAction {
	public String getCMD() {
		return "get_accessable_packages";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionIDInfor);
		// A session ID that is unknown or not a BIDesignSessionIDInfo gets an empty JSON array
		// instead of an error.
		if(!(infor instanceof BIDesignSessionIDInfo)){
			WebUtils.printAsJSON(res, new JSONArray());
			return;
		}
		BIDesignSessionIDInfo sessionInfor = (BIDesignSessionIDInfo)infor;
		WebUtils.printAsJSON(res, BIInterfaceAdapter.getBIBusiPackManager().asJsonWithPackageCount(sessionInfor));
	}
}
