/*
 * Deletes the ad hoc data set named by the "dataname" parameter, after cjkDecode, and writes the
 * datasource manager back through the current environment. No response body is written.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCRemoveDataAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		DatasourceManager dm = DatasourceManager.getInstance();
        String name = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dataname"));
        dm.removeADHOC(name);
        // Exceptions from the write are not caught here and propagate to the caller.
        FRContext.getCurrentEnv().writeResource(dm);
		
	}

	@Override
	public String getCMD() {
		return "remove_ac_data";
	}

}
