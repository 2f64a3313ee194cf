/*
 * Exposes the ID of the privilege filter set on PrivilegeManager as "rType", or -1 when no filter
 * is set; store writes nothing, so this model only reads.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;

public class PrivilegeFilterDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		
		PrivilegeManager pm = PrivilegeManager.getInstance();
		PrivilegeFilter pf = pm.getPrivilegeFilter();
		int id = (pf == null ? -1 : pf.getID());
		try {
			formdata.put("rType", id);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e.getCause());
		}

	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {}
}
