/*
 * Edits the mail settings kept by ConfigManager's email manager: mail host, user, password, sender
 * address, and the contact table data name with its name and address columns. loadData copies each
 * setting into a named column. store writes back each value that is not null and then saves
 * ConfigManager, so a null value keeps the old setting.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

/**
 * 属性表中邮件属性
 */
public class MailSetDataModel extends ServerDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		formdata.put("serverName", ConfigManager.getInstance().getEmailManager().getMailHost());
		formdata.put("userName", ConfigManager.getInstance().getEmailManager().getUser());
		formdata.put("passWord", ConfigManager.getInstance().getEmailManager().getPassword());
		formdata.put("fromAddress", ConfigManager.getInstance().getEmailManager().getFromEmailAddress());

		// These three entries hold names rather than contact data: one table data name and two
		// column names.
		formdata.put("mailcontactTabledata", ConfigManager.getInstance().getEmailManager().getContactsTableDataName());
		formdata.put("mailcontactNamecol", ConfigManager.getInstance().getEmailManager().getContactsNameCol());
		formdata.put("mailcontactAddresscol", ConfigManager.getInstance().getEmailManager().getContactsAddressCol());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		// Each field is written only when its value is non-null. An empty string is not null, so
		// it does overwrite the setting.
		if(formdata.getString("serverName") != null) {
			ConfigManager.getInstance().getEmailManager().setMailHost(formdata.getString("serverName"));
		}
		if(formdata.getString("userName") != null) {
			ConfigManager.getInstance().getEmailManager().setUser(formdata.getString("userName"));
		}
		if(formdata.getString("passWord") != null) {
			ConfigManager.getInstance().getEmailManager().setPassword(formdata.getString("passWord"));
		}
		if(formdata.getString("fromAddress") != null) {
			ConfigManager.getInstance().getEmailManager().setFromEmailAddress(formdata.getString("fromAddress"));
		}

		if(formdata.getString("mailcontactTabledata") != null) {
			ConfigManager.getInstance().getEmailManager().setContactsTableDataName(formdata.getString("mailcontactTabledata"));
		}
		if(formdata.getString("mailcontactNamecol") != null) {
				ConfigManager.getInstance().getEmailManager().setContactsNameCol(formdata.getString("mailcontactNamecol"));
		}
		
		if(formdata.getString("mailcontactAddresscol") != null) {
			ConfigManager.getInstance().getEmailManager().setContactsAddressCol(formdata.getString("mailcontactAddresscol"));
		}
		// A single write after all setters persists every change together.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
}
