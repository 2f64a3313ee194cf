/*
 * Loads seven access-logging flags from the LogConfig into the form, and skips them all when no
 * LogConfig exists. store updates only the error-logging flag, and only when "recordErr" is
 * present, then persists ConfigManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONException;

/**
 * 访问状态的记录
 * 
 */
public class VisitstateDataModel extends ServerDataModel {

	/*
	 * 获取访问信息
	 */
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		LogConfig lc = ConfigManager.getInstance().getLogConfig();
		if (lc != null) {
			// 分别是：page页面访问、view画板访问、form表单访问、write填报提交、exp导出报表、prt打印报表、yyyy-mm-dd出错信息
			formdata.put("recordExe4page", lc.isRecordExe4page());
			formdata.put("recordExe4view", lc.isRecordExe4view());
			formdata.put("recordExe4form", lc.isRecordExe4form());
			formdata.put("recordExe4write", lc.isRecordExe4write());
			formdata.put("recordExp", lc.isRecordExp());
			formdata.put("recordPrt", lc.isRecordPrt());
			formdata.put("recordErr", lc.isRecordErr());
		}
	}

	/*
	 * 存储数据
	 */
	@Override
	protected void store(PlatFormData formdata) throws Exception {
		// A missing "recordErr" key leaves the flag unchanged, but ConfigManager is still written
		// either way.
		if (formdata.getString("recordErr") != null) {
			ConfigManager.getInstance().getLogConfig().setRecordErr(
					formdata.getBoolean("recordErr"));
		}

		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
}
