/*
 * Reads and writes the server log level and the mail address used for logs in ConfigManager, then
 * persists ConfigManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

import java.util.logging.Level;

/**
 * 属性表中的日志属性
 */
public class LogDataModel extends ServerDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException  {
		formdata.put("logLevel", ConfigManager.getInstance().getServerLogLevel());
		formdata.put("mailAddress4log", ConfigManager.getInstance().getMailAddress4log());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception  {
		// Level.parse accepts a level name such as WARNING or a number. An unknown or null value
		// throws, so nothing is set and nothing is written.
		ConfigManager.getInstance().setServerLogLevel(Level.parse(formdata.getString("logLevel")));
		ConfigManager.getInstance().setMailAddress4log(formdata.getString("mailAddress4log"));
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
}
