/*
 * Reads and writes the root manager's name and password on PrivilegeManager. store sets both from
 * the form and then persists PrivilegeManager once, so both changes are written together.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;

public class RootDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		formdata.put("rootName", PrivilegeManager.getInstance().getRootManagerName());
		formdata.put("rootPassword", PrivilegeManager.getInstance().getRootManagerPassword());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		PrivilegeManager.getInstance().setRootManagerName(formdata.getString("rootName"));
		PrivilegeManager.getInstance().setRootManagerPassword(formdata.getString("rootPassword"));
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
	}

}
