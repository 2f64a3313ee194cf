/*
 * Edits the template cache settings of CacheManager: its database cache config (memory element
 * limit, eviction policy, idle and live seconds) and the always-reload flag. loadData reads them
 * into the form. store sets back each non-null value and writes the CacheManager resource.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.file.CacheManager;
import com.fr.json.JSONException;

/**
 * 属性表里的缓存设置
 */
public class CacheSetDataModel extends ServerDataModel {
	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		formdata.put("maxElementsInMemory", CacheManager.getInstance().getDbConfig().getMaxElementsInMemory());
		formdata.put("memoryStoreEvictionPolicy", CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy());
		formdata.put("timeToIdleSeconds", CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds());
		formdata.put("timeToLiveSeconds",CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds());     
		formdata.put("alwaysReloadTpl", CacheManager.getInstance().isAlwaysReloadTpl());
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
		// The null test goes through getString, and getInt then converts the value. A Number is
		// truncated with intValue, and text is parsed through Double, so "300.7" becomes 300.
		if(formdata.getString("maxElementsInMemory") != null)  {
			CacheManager.getInstance().getDbConfig().setMaxElementsInMemory(formdata.getInt("maxElementsInMemory"));
		}
		if(formdata.getString("memoryStoreEvictionPolicy") != null)
		CacheManager.getInstance().getDbConfig().setMemoryStoreEvictionPolicy(formdata.getString("memoryStoreEvictionPolicy"));
		if(formdata.getString("timeToIdleSeconds") != null) {
			// getLong follows the same path, so text such as "60.9" becomes 60.
			CacheManager.getInstance().getDbConfig().setTimeToIdleSeconds(formdata.getLong("timeToIdleSeconds"));
		}
		if(formdata.getString("timeToLiveSeconds") != null) {
			CacheManager.getInstance().getDbConfig().setTimeToLiveSeconds(formdata.getLong("timeToLiveSeconds"));
		}
		// Unlike the numeric fields, the reload flag has no null check; getBoolean reads a null
		// value as false.
		CacheManager.getInstance().setAlwaysReloadTpl(formdata.getBoolean("alwaysReloadTpl"));
		FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
	}
}
