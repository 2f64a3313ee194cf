/*
 * Loads and saves server attributes held by ConfigManager: charset, servlet mapping, gzip support
 * and licence lock, plus two fixed folder names. store copies the edited values back and writes
 * the ConfigManager resource.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

/**
 * 属性表里的其他属性
 */
public class AttrsetDataModel extends ServerDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		// The two folder names are fixed strings for display; store does not read them.
		formdata.put("reportletsName", "reportlets");
		formdata.put("resourcesName", "resources");
		formdata.put("serverCharSet", ConfigManager.getInstance().getServerCharset());
		formdata.put("serverletMapping", ConfigManager.getInstance().getServletMapping());
		formdata.put("isSupportGzip", ConfigManager.getInstance().isSupportGzip());
		formdata.put("isLicUseLock", ConfigManager.getInstance().isLicUseLock());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		// Charset and mapping keep their current value when their stored value is null. The
		// booleans are set in every case, and a null value reads as false.
		if (formdata.getString("serverCharSet") != null) {
			ConfigManager.getInstance().setServerCharset(formdata.getString("serverCharSet"));
		}
		if (formdata.getString("serverletMapping") != null) {
			ConfigManager.getInstance().setServletMapping(formdata.getString("serverletMapping"));
		}
		ConfigManager.getInstance().setSupportGzip(formdata.getBoolean("isSupportGzip"));
		ConfigManager.getInstance().setLicUseLock(formdata.getBoolean("isLicUseLock"));
		// Persisting after all setters makes the written resource hold the full set of edits.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
}
