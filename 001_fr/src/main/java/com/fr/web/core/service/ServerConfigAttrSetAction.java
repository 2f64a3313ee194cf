/*
 * Saves general server settings from request parameters: charset, servlet mapping, gzip, license
 * lock, print-dialog popups, fit-to-paper, log level and the active printer list. The client's
 * fr_platform_version is checked first by ServerConfigService.renewVersion. On a mismatch the
 * action writes -1 and changes nothing. Otherwise the values are set on the ConfigManager
 * singleton and the whole configuration is written through the current env. The response is
 * "success", or the message of a caught JSONException.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigAttrSetAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		// 客户端传过来的配置项版本号
		long clientPlatformVersion = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
		// 版本不一致,认为是配置已变,返回-1; 一致则重新生成平台版本号
		if (!ServerConfigService.renewVersion(clientPlatformVersion)) {
			printWriter.print(-1);
			printWriter.flush();
			printWriter.close();
			return;
		}
		String rv = "success";
		// 真正的逻辑处理
		try {
			ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
			ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
			// Boolean.valueOf yields false for a missing value or any text other than "true" in
			// any case. The same holds for each flag below.
			ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
			ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
			// 客户端闪印设置是否弹出
			ConfigManager.getInstance().setPopupFlashPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupFlashPrintSetting")));
			// 报表适应单页
			ConfigManager.getInstance().setFitPaper(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")));
			// 服务器PDF打印设置是否弹出
			ConfigManager.getInstance().setPopupPdfPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupPdfPrintSetting")));
			// 服务器JAVA打印设置是否弹出
			ConfigManager.getInstance().setPopupAppletPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupAppletPrintSetting")));
			// 日志级别
			Level serverLogLevel = Level.parse(WebUtils.getHTTPRequestParameter(req, "serverLogLevel"));
			// Also applied to the running logger, not only the stored config. Level.parse throws
			// IllegalArgumentException on an unknown name; that is not a JSONException, so it
			// propagates past the catch.
			ConfigManager.getInstance().setServerLogLevel(serverLogLevel);
			FRContext.getLogger().setLogLevel(serverLogLevel);
			String activePrinterListStr = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
			String[] activePrinterArray = new String[0];
			if (!activePrinterListStr.equals("")) {
				// The list is expected to end with a comma, and its last character is dropped
				// before splitting. For example, "P1,P2," becomes ["P1", "P2"]. An empty string
				// leaves zero printers, and a null parameter throws NullPointerException.
				activePrinterArray = activePrinterListStr.substring(0, activePrinterListStr.length() - 1).split(",");
			}
			ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			// Creates and registers a ReportWebAttr when none exists, so the printer list always
			// has a holder.
			if (webAttr == null) {
				webAttr = new ReportWebAttr();
				ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, webAttr);
			}
			// A new Printer replaces any previous one, so the posted list overwrites the old list
			// rather than merging with it.
			Printer p = new Printer();
			webAttr.setPrinter(p);
			p.setPrinters(activePrinterArray);
			// Persists only after every setter has run. A throw earlier leaves the in-memory
			// changes already made unsaved.
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		} catch (JSONException e) {
			// Only JSONException is caught here, and its message becomes the response text.
			FRContext.getLogger().error(e.getMessage(), e);
			rv = e.getMessage();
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
		return "sc_configattr_set";
	}

}
