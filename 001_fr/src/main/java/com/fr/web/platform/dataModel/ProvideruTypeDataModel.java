/*
 * Reports the current provider's uType under "uType". store acts only when the form's uType is -1:
 * it installs a NoAuthenticationProvider and persists PrivilegeManager, and any other value leaves
 * the provider unchanged.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;

public class ProvideruTypeDataModel extends ProviderDataModel {

	@Override
	protected void loadProviderData(PlatFormData formdata, AuthenticationProvider provider) {
		formdata.put("uType", provider.uType());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		if(formdata.getInt("uType") == -1){
			PrivilegeManager pm = PrivilegeManager.getInstance();
			NoAuthenticationProvider nap = new NoAuthenticationProvider();
			
			pm.setAuthenticationProvider(nap);
			FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
		
		}
	}

	
}
