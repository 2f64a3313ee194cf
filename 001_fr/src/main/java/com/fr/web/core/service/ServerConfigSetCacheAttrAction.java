/*
 * Handles "sc_cache_set". It updates the database cache configuration and the template reload flag
 * held by CacheManager from request parameters, then saves CacheManager through the current
 * environment. The response body is left empty.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigSetCacheAttrAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        
		CacheConfiguration cc = CacheManager.getInstance().getDbConfig();
		// A missing or non-numeric "maximum" makes parseInt throw NumberFormatException, which
		// leaves the method before anything is saved.
		cc.setMaxElementsInMemory(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "maximum")));
		cc.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "principle"));
		// "idle" and "live" are parsed as longs, and the same exception applies to bad input.
		cc.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "idle")));
		cc.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "live")));
		// Any value other than "true", in any letter case, turns reload off.
		CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "reload")));

        FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
		
        // No body is written, so success shows up only as an empty response.
        printWriter.flush();
        printWriter.close();
	}

	@Override
	public String getCMD() {
		return "sc_cache_set";
	}

}
