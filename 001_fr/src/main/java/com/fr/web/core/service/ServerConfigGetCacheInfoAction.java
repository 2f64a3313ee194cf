/*
 * Returns the current database cache settings and the platform version as one JSON object. When
 * PLATFORM_VERSIONID is still -1, it is first set to the current time. The client therefore always
 * receives a real version to send back to ServerConfigCacheAttrSetAction, which compares it before
 * saving.
 */
package com.fr.web.core.service;

import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取缓存配置信息
 * 
 */
public class ServerConfigGetCacheInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            // 如果版本号是-1,则第一次会直接传到这里，需要新生成一个版本号
            ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
        }
        // 返回平台版本号
        jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

        // 返回具体 memoryStoreEvictionPolicy 是不是 有待商榷
        int maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
        // The policy object is put into the JSON as is, so its client-side form depends on how
        // JSONObject serializes it.
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
        long timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
        long timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();
        boolean alwaysReloadTpl = CacheManager.getInstance().isAlwaysReloadTpl();

        // Keys match the parameter names ServerConfigCacheAttrSetAction reads, so the values can
        // be posted back unchanged.
        jo.put("maxElementsInMemory", maxElementsInMemory);
        jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        jo.put("timeToIdleSeconds", timeToIdleSeconds);
        jo.put("timeToLiveSeconds", timeToLiveSeconds);
        jo.put("alwaysReloadTpl", alwaysReloadTpl);

        // 将返回信息写到页面上
        printWriter.print(jo);
        printWriter.flush();
        printWriter.close();

    }

    /**
     * Command name this action answers to.
     */
    public String getCMD() {
        return "sc_get_cache_info";
    }

}
