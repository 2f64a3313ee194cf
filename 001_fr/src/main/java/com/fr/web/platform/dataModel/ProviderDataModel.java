/*
 * Base for the authentication-provider forms: loadData fetches the provider currently set on
 * PrivilegeManager and hands it to the subclass's loadProviderData to fill the form, while each
 * subclass supplies its own store.
 */
package com.fr.web.platform.dataModel;

import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;

public abstract class ProviderDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
		AuthenticationProvider provider = privilegeManager.getAuthenticationProvider();
		loadProviderData(formdata, provider);
	}
	
	protected abstract void loadProviderData(PlatFormData formdata, AuthenticationProvider provider);

}
