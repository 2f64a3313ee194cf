/*
 * Shows and saves the login page choice of PrivilegeManager. useEmb tells whether the embedded
 * login UI is active, customUrl holds the path of a custom one, and forwardUrl is shown alongside.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;

/**
 * 权限控制属性表里的登录界面设置
 */
public class LogInDataModel extends AbstractPlatformDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		formdata.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
		LoginUI ui = PrivilegeManager.getInstance().getUi();
		formdata.put("useEmb", Boolean.valueOf(ui instanceof EmbeddedLogin));
		// For any UI that is not a CustomLogin, the custom URL is an empty string.
		formdata.put("customUrl", ui instanceof CustomLogin ? ((CustomLogin) ui).getLoginPath() : "");
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		// forwardUrl is loaded but not stored. When useEmb is false, a CustomLogin is built from
		// customUrl, which may be the empty string.
		if (formdata.getBoolean("useEmb")) {
			pm.setUi(new EmbeddedLogin());
		} else {
			pm.setUi(new CustomLogin(formdata.getString("customUrl")));
		}
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}
}
