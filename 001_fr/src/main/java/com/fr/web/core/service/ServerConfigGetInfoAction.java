/*
 * Gathers the server's basic, cache and email settings into one JSON object and prints it as the
 * reply. The three add methods write into the same object in turn. Each one first checks the
 * shared ServerConfigService.PLATFORM_VERSIONID and sets it to the current epoch milliseconds if
 * it still holds -1. Whichever code reaches the check first fixes the value, and all three methods
 * then put the same fr_platform_version key.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.Printer;
import com.fr.stable.EncodeConstants;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetInfoAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo=new JSONObject();
		PrintWriter pr=WebUtils.createPrintWriter(res);
		
		// addBasciInfo runs first, so if the stamp is still -1 it is set there, and the two later
		// methods find it already set.
		addBasciInfo(jo);
		addCacheInfo(jo);
		addEmailInfo(jo);
		pr.print(jo);
		pr.flush();
		pr.close();
	}
	
	private void addBasciInfo(JSONObject jo) throws JSONException{

		// A value of -1 marks the stamp as not yet set, and the first caller fills it with the
		// current time in milliseconds.
		if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new java.util.Date()).getTime();
        }
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);
		
		// The reportlets and resources folder names are fixed strings here and are not read from
		// configuration.
		String reportletsName = "reportlets";
        String resourcesName = "resources";
        String serverCharSet = ConfigManager.getInstance().getServerCharset();
        String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
        String serverletMapping = ConfigManager.getInstance().getServletMapping();
        boolean isSupportGzip = ConfigManager.getInstance().isSupportGzip();
        boolean isDownChromeFrameInLocal = ConfigManager.getInstance().isDownChromeFrameInLocal();
        boolean isLicUseLock = ConfigManager.getInstance().isLicUseLock();
		
		// The four print flags are copied one to one into the JSON object under their own
		// getter-style names.
		boolean isPopupFlashPrintSetting = ConfigManager.getInstance().isPopupFlashPrintSetting();
		boolean isFitPaper = ConfigManager.getInstance().isFitPaper();
		boolean isPopupPdfPrintSetting = ConfigManager.getInstance().isPopupPdfPrintSetting();
		boolean isPopupAppletPrintSetting = ConfigManager.getInstance().isPopupAppletPrintSetting();
		
		// These are the three levels offered for selection, and they are sent alongside the level
		// the server currently uses.
		java.util.logging.Level[] LOG_LEVELS={java.util.logging.Level.SEVERE,java.util.logging.Level.WARNING,java.util.logging.Level.INFO};
		java.util.logging.Level serverLogLevel=ConfigManager.getInstance().getServerLogLevel();
		
		String[] serverPrinterList = GeneralUtils.getSystemPrinterNameArray();
		
		// If there is no global web attribute, or it has no printer, the active printer list goes
		// out as an empty array instead of null.
		ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		Printer p =  webAttr == null ? null : webAttr.getPrinter();
		String[] serverActivePrinterList = p != null ? p.getPrinters() : new String[0];

		jo.put("reportletsName", reportletsName);
		jo.put("resourcesName", resourcesName);
		jo.put("serverCharSet", serverCharSet);
		jo.put("encodingArray", encodingArray);
		jo.put("serverletMapping", serverletMapping);
		jo.put("isSupportGzip", isSupportGzip);
		jo.put("isDownChromeFrameInLocal", isDownChromeFrameInLocal);
		jo.put("isLicUseLock", isLicUseLock);
		jo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
		jo.put("isFitPaper", isFitPaper);
		jo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);
		jo.put("isPopupAppletPrintSetting", isPopupAppletPrintSetting);
		jo.put("LOG_LEVELS", LOG_LEVELS);
		jo.put("serverLogLevel", serverLogLevel);
		jo.put("serverPrinterList", serverPrinterList);
		jo.put("serverActivePrinterList", serverActivePrinterList);

	}
	
	/**
	 * Reads the database cache settings and the template reload flag from the cache manager. The
	 * version stamp is checked again so that this method also sets it when called on its own.
	 */
	private void addCacheInfo(JSONObject jo) throws JSONException{
		if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new java.util.Date()).getTime();
        }
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

        int maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
        MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
        long timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
        long timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();
        boolean alwaysReloadTpl = CacheManager.getInstance().isAlwaysReloadTpl();
        
        jo.put("maxElementsInMemory", maxElementsInMemory);
        jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
        jo.put("timeToIdleSeconds", timeToIdleSeconds);
        jo.put("timeToLiveSeconds", timeToLiveSeconds);
        jo.put("alwaysReloadTpl", alwaysReloadTpl);
	}
	/**
	 * Adds the mail server settings together with the name of every table data set the datasource
	 * manager iterates over.
	 */
	private void addEmailInfo(JSONObject jo) throws JSONException{
		if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new java.util.Date()).getTime();
        }
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);
		EmailManager em = ConfigManager.getInstance().getEmailManager();
        String mailHost = em.getMailHost();
        String user = em.getUser();
        String password = em.getPassword();
        String fromEmailAddress = em.getFromEmailAddress();

        //下面得到所有数据集名的列表
        HashSet tableDataNameSet = new HashSet();
        DatasourceManager datasourceManager = DatasourceManager.getInstance();
        Iterator iterator = datasourceManager.getTableDataNameIterator();
        while (iterator.hasNext()) {
            // The cast expects the iterator to yield strings, and any other element type throws a
            // ClassCastException here.
            String tableDataName = (String) iterator.next();
           tableDataNameSet.add(tableDataName);
        }
        
        
        jo.put("tableDataNameSet", tableDataNameSet);
        // The JSON keys differ from the getter names: mailHost goes out as serverName, user as
        // userName, password as passWord and fromEmailAddress as fromAddress.
        jo.put("serverName", mailHost);
        jo.put("userName", user);
        jo.put("passWord", password);
        jo.put("fromAddress", fromEmailAddress);
	}
	
	
	/**
	 * Returns the command key that this action answers to.
	 */
	public String getCMD() {
		return "sc_get_configinfo";
	}

}
