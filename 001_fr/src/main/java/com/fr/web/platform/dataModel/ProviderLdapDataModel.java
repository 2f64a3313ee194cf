/*
 * Loads and saves the connection settings of an LDAP authentication provider. Loading copies eight
 * fields from the current provider when it is an LDAPAuthenticationProvider. Storing builds a new
 * LDAP provider from the same form keys, installs it on PrivilegeManager and persists the manager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;

public class ProviderLdapDataModel extends ProviderDataModel {

	@Override
	protected void loadProviderData(PlatFormData formdata, AuthenticationProvider provider) {
		LDAPAuthenticationProvider ldap = null;
		if(provider instanceof LDAPAuthenticationProvider){
			ldap = (LDAPAuthenticationProvider)provider;
		}
		
		// For any other provider type, all eight keys are filled with null.
		formdata.put("url", ldap == null ? null : ldap.getUrl());
		formdata.put("searchBase", ldap == null ? null : ldap.getSearchBase());
		formdata.put("suffix", ldap == null ? null : ldap.getPrincipalSuffix());
		formdata.put("sysName", ldap == null ? null : ldap.getSystemUsername());
		formdata.put("sysPassword", ldap == null ? null : ldap.getSystemPassword());
		formdata.put("authen", ldap == null ? null : ldap.getRoleAttribute());
		formdata.put("context", ldap == null ? null : ldap.getContextFactory());
		formdata.put("referral", ldap == null ? null : ldap.getReferral());
	}

	/**
	 * 保存数据
	 */
	@Override
	protected void store(PlatFormData formdata) throws Exception {

		PrivilegeManager pm = PrivilegeManager.getInstance();
		// The new provider replaces whatever provider was set, even one of another type. Form keys
		// differ from setter names: "suffix" maps to the principal suffix, "authen" to the role
		// attribute and "context" to the context factory, matching loadProviderData.
		LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
		provider.setUrl(formdata.getString("url"));
		provider.setSearchBase(formdata.getString("searchBase"));
		provider.setPrincipalSuffix(formdata.getString("suffix"));
		provider.setSystemUsername(formdata.getString("sysName"));
		provider.setSystemPassword(formdata.getString("sysPassword"));
		provider.setRoleAttribute(formdata.getString("authen"));
		provider.setContextFactory(formdata.getString("context"));
		provider.setReferral(formdata.getString("referral"));

		pm.setAuthenticationProvider(provider);
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());

	}
}
