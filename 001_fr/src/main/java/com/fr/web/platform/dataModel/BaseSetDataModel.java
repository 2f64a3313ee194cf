/*
 * Follows the same load and store flow as the other ConfigManager-backed models. It covers
 * charset, servlet mapping, gzip, licence lock and the local ChromeFrame download flag. The
 * reportlets and resources names are fixed display values.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

/**
 * 属性表里的基础属性
 */
public class BaseSetDataModel extends ServerDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		// Columns follow put order, so isDownChromeFrameInLocal is the seventh column, index 6.
		formdata.put("reportletsName", "reportlets");
		formdata.put("resourcesName", "resources");
		formdata.put("serverCharSet", ConfigManager.getInstance().getServerCharset());
		formdata.put("serverletMapping", ConfigManager.getInstance().getServletMapping());
		formdata.put("isSupportGzip", ConfigManager.getInstance().isSupportGzip());
		formdata.put("isLicUseLock", ConfigManager.getInstance().isLicUseLock());
		formdata.put("isDownChromeFrameInLocal", ConfigManager.getInstance().isDownChromeFrameInLocal());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		// A null charset or mapping leaves the current setting. A boolean value that is neither a
		// Boolean nor the text true or false makes getBoolean throw, and store then stops before
		// writeResource.
		if (formdata.getString("serverCharSet") != null) {
			ConfigManager.getInstance().setServerCharset(formdata.getString("serverCharSet"));
		}
		if (formdata.getString("serverletMapping") != null) {
			ConfigManager.getInstance().setServletMapping(formdata.getString("serverletMapping"));
		}
		ConfigManager.getInstance().setSupportGzip(formdata.getBoolean("isSupportGzip"));
		ConfigManager.getInstance().setLicUseLock(formdata.getBoolean("isLicUseLock"));
		ConfigManager.getInstance().setDownChromeFrameInLocal(formdata.getBoolean("isDownChromeFrameInLocal"));
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
}
