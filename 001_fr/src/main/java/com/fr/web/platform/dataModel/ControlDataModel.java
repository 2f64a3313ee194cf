/*
 * Lists the names of the authorities known to the authentication provider as a JSON array under
 * allroles. store does nothing, so the list is read-only.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AuthenticationProvider;

/**
 * 权限控制属性表里的权限控制配置界面对应的权限列表
 */

public class ControlDataModel extends ProviderDataModel {
	@Override
	protected void loadProviderData(PlatFormData formdata, AuthenticationProvider provider) {
		// 权限名列表
		JSONArray ja = new JSONArray();

		// Starting with an empty array means a failing listAuthorities still yields an allroles
		// column, just empty.
		Authority[] authoritys = new Authority[0];

		try {
			authoritys = provider.listAuthorities();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		for (int i = 0, len = authoritys.length; i < len; i++) {
			ja.put(authoritys[i].getName());
		}
		formdata.put("allroles", ja);
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
	}
}
