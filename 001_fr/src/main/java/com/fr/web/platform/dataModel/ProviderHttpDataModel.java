/*
 * Loads and saves the URL of an HTTP authentication provider. Loading fills "url" only when the
 * current provider is an HttpAuthenticationProvider, and null otherwise. Storing always builds a
 * new HTTP provider from the form URL, makes it the active provider and persists PrivilegeManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;

public class ProviderHttpDataModel extends ProviderDataModel {

	@Override
	protected void loadProviderData(PlatFormData formdata, AuthenticationProvider provider) {
		HttpAuthenticationProvider http = null;
		if(provider instanceof HttpAuthenticationProvider){
			http = (HttpAuthenticationProvider)provider;
		}
		
		formdata.put("url", http == null ? null : http.getUrl());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {

		PrivilegeManager pm = PrivilegeManager.getInstance();
		HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
		provider.setUrl(formdata.getString("url"));

		pm.setAuthenticationProvider(provider);
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());

	}
}
