/*
 * Shows how the server is deployed and where its resources live. The deploy label gets a localized
 * "not-war" prefix unless the environment is a packed deployment, and nothing is saved.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONException;

public class ResourcePathDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		Env env = FRContext.getCurrentEnv();
		String notWarPrefix = env.isPackDeploy() ? "" : Inter.getLocText("not-war");
		formdata.put("deploy_type",notWarPrefix + Inter.getLocText("war-deploy"));
		formdata.put("resource_path", env.getPath());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {}
}
