/*
 * Updates the database cache settings: maximum in-memory elements, eviction policy, idle and live
 * seconds, and always-reload-template. The settings are then persisted through CacheManager. The
 * version check and the save run under a lock on ServerConfigService.class. On a mismatch the
 * action writes -1, and on success it sets PLATFORM_VERSIONID to the current time itself. The
 * response is "success" or a JSONException message.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigCacheAttrSetAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		// 客户端传过来的配置项版本号
		long clientPlatformVersion = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
		String rv = "success";
		// Makes the comparison and the version renewal atomic against other code that locks the
		// same monitor.
		synchronized (ServerConfigService.class) {
		// 版本不一致,认为是配置已变,返回-1
		if (ServerConfigService.PLATFORM_VERSIONID != clientPlatformVersion) {
			printWriter.print(-1);
			printWriter.flush();
			printWriter.close();
			return;
		}


		// 真正的逻辑处理
		JSONObject jo = new JSONObject();
		try {
			// All three numbers are parsed before any setter runs. A bad or missing value
			// therefore throws NumberFormatException with the cache config unchanged, and the
			// JSONException catch does not handle it.
			int maxElementsInMemory = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "maxElementsInMemory"));
			long timeToIdleSeconds = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "timeToIdleSeconds"));
			long timeToLiveSeconds = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "timeToLiveSeconds"));
			CacheConfiguration cc = CacheManager.getInstance().getDbConfig();
	        
			cc.setMaxElementsInMemory(maxElementsInMemory);
			cc.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "memoryStoreEvictionPolicy"));
			
			
			cc.setTimeToIdleSeconds(timeToIdleSeconds);
			cc.setTimeToLiveSeconds(timeToLiveSeconds);
			CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "alwaysReloadTpl")));
			// Persisted before the version is renewed, so clients see a new version only after a
			// completed save.
			FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
			// 重新生成平台版本号，修改则修改之
			ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// The exception message replaces "success" as the response text.
			rv = e.getMessage();
		}
		}
		// 将返回信息写到页面上
		printWriter.write(rv);
		printWriter.flush();
		printWriter.close();
	}

	/**
	 * Command name this action answers to.
	 */
	public String getCMD() {
		return "sc_cache_attrset";
	}

}
