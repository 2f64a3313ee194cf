/*
 * Removes the custom sort rule named by "removeregname" and writes the rule manager back through
 * the current environment. The reply is {"status":"success"} if the write succeeds. If the write
 * throws, it is logged and the reply is {"status":false}.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCRemoveCustomRegAction extends ActionNoSessionCMD {


	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String removeReg = WebUtils.getHTTPRequestParameter(req, "removeregname");
		CustomRegManager customRegManager = CustomRegManager.getInstance();
		// Removal happens before the write, so the write persists the manager without that rule.
		customRegManager.removeSortReg(removeReg);
		 try {
	            FRContext.getCurrentEnv().writeResource(customRegManager);
	        } catch (Exception exc) {
	        	FRContext.getLogger().error(exc.getMessage(), exc);
	        	// The failure status is the boolean false while success is the string "success",
	        	// so clients must check both types.
	        	WebUtils.printAsJSON(res, new JSONObject().put("status", false));
	        	return;
	        }
	        WebUtils.printAsJSON(res, new JSONObject().put("status","success"));

		
	}

	@Override
	public String getCMD() {
		return "ac_remove_customreg";
	}

}
