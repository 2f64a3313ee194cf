/*
 * Turns off privilege control. There are no fields to load, and store clears the privilege filter
 * in PrivilegeManager and in the filter register before saving PrivilegeManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;

/**
 * 权限控制属性表里的无权限控制
 */
public class NoControlDataModel extends AbstractPlatformDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		pm.setPrivilegeFilter(null);
		PrivilegeFilterRegister.removePrivilegeFilter();
		// The write comes after both clears, so the saved state carries no filter.
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}
}
