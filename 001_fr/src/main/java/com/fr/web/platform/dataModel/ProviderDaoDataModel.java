/*
 * Shows and saves the settings of a DAO authentication provider: the user table, the role table
 * and the password validator. loadProviderData copies fields only when the current provider is a
 * DaoAuthenticationProvider, and puts null under every key otherwise. store builds a fresh
 * provider from the form, leaving the user or role config null when any of its three fields is
 * empty. It then picks a validator by a numeric code and installs the provider on PrivilegeManager
 * before persisting it.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;

import java.util.logging.Level;

public class ProviderDaoDataModel extends ProviderDataModel {

	@Override
	protected void loadProviderData(PlatFormData formdata, AuthenticationProvider authenProvider) {
		// dao stays null for any other provider type, which sends each branch below to its null
		// values.
		DaoAuthenticationProvider dao = null;
		if(authenProvider instanceof DaoAuthenticationProvider){
			dao = (DaoAuthenticationProvider)authenProvider;
		}
		
		formdata.put("ptabledata", dao == null || dao.getUserConfig() == null ? null : dao.getUserConfig().tableDataName);
		formdata.put("pname", dao == null || dao.getUserConfig() == null ? null : dao.getUserConfig().usernameField);
		formdata.put("password", dao == null || dao.getUserConfig() == null ? null : dao.getUserConfig().authenticationField);
		
		if(dao == null || dao.getRoleConfig() == null){
			formdata.put("rtabledata", null);
			formdata.put("rname", null);
			formdata.put("role", null);
		}else{
			formdata.put("rtabledata", dao.getRoleConfig().tableDataName);
			formdata.put("rname", dao.getRoleConfig().usernameField);
			formdata.put("role", dao.getRoleConfig().authenticationField);
		}
		
		if(dao == null){
			formdata.put("pwValidator", null);
			formdata.put("pwvclassname", null);
		}else{
			// These codes are the ones store reads back: 1 means a class-based validator with its
			// class name, 2 a message-digest validator, and 0 anything else.
			if (dao.getPasswordValidator() instanceof ClassPasswordValidator) {
				ClassPasswordValidator cpv = (ClassPasswordValidator) dao.getPasswordValidator();
				formdata.put("pwvclassname", cpv.getClassName());
				formdata.put("pwValidator", 1);
			} else if (dao.getPasswordValidator() instanceof MessageDigestPasswordValidator) {
				formdata.put("pwValidator", 2);
				formdata.put("pwvclassname", null);
			}else{
				formdata.put("pwValidator", 0);
				formdata.put("pwvclassname", null);
			}
		}
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {

		PrivilegeManager pm = PrivilegeManager.getInstance();
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		// The helper returns true when the table, name or password field is empty, and the user
		// config is then cleared rather than saved half-filled.
		if(isValidPassAndUser(formdata)) {
			FRContext.getLogger().log(Level.INFO, "Username And Password are both needed.");
			provider.setUserConfig(null);
		}else {
			provider.setUserConfig(new DaoAuthenticationProvider.UserConfig(formdata.getString("ptabledata"), formdata.getString("pname"), formdata.getString("password")));
		}
		
		// The same rule applies to the role table, name and role fields.
		if(isValidRoleAndUser(formdata)) {
			FRContext.getLogger().log(Level.INFO, "Username And Rolename are both needed.");
			provider.setRoleConfig(null);
		}else {
			provider.setRoleConfig(new DaoAuthenticationProvider.RoleConfig(formdata.getString("rtabledata"), formdata.getString("rname"), formdata.getString("role")));
		}
		
		PasswordValidator pv = null;
		// An empty "pwValidator" counts as code 0. For example, "2" selects the MD5 validator, and
		// any code other than 1 or 2 falls to the empty validator.
		switch(ComparatorUtils.equals(formdata.getData("pwValidator"), "") ? 0 : formdata.getInt("pwValidator")){
		case 1:
			pv = new ClassPasswordValidator();
			((ClassPasswordValidator) pv).setClassName(formdata.getString("pwvclassname"));
			break;
		case 2:
			pv = MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR;
			break;
		default:
			pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
		}
		
		provider.setPasswordValidator(pv);

		// The new provider replaces the current one before PrivilegeManager is written out.
		pm.setAuthenticationProvider(provider);
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());

	}
	
	private boolean isValidPassAndUser(PlatFormData formdata) throws Exception {
		return StringUtils.isEmpty(formdata.getString("ptabledata")) || StringUtils.isEmpty(formdata.getString("pname")) || 
				StringUtils.isEmpty(formdata.getString("password"));
	}
	
	private boolean isValidRoleAndUser(PlatFormData formdata) throws Exception {
		return StringUtils.isEmpty(formdata.getString("rtabledata")) || StringUtils.isEmpty(formdata.getString("rname")) || 
				StringUtils.isEmpty(formdata.getString("role"));
	}
}
