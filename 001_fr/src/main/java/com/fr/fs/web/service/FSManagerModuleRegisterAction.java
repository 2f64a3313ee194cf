/*
 * Serves the console's registration-information page by rendering an embedded form, but only after
 * checking that the caller holds the register-info module privilege. A caller without it gets
 * NoPrivilegeException and nothing is rendered.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleRegisterAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasRegisterInfoModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		//		控制台注册信息页面
		String formName = "fsserver_register.frm";
		// The form is loaded from the classpath folder /com/fr/fs/web/form/ and takes no
		// parameters, so it receives an empty map.
		ReportletUtils.webletDealWith(
				req,
				res,
				ReportletUtils.createEmbeddedFormlet("/com/fr/fs/web/form/" + formName, Collections.EMPTY_MAP));
	}

	public String getCMD() {
		return "module_register";
	}
}
