/*
 * Groups the Flash print commands under the flash_print op. A request without cmd is treated as a
 * print request and rendered directly as a Flash page. Any other request is handed to
 * WebActionsDispatcher together with the six actions in the array.
 */
package com.fr.web.core.service;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintService extends NoSessionIDService{
	private static ActionNoSessionCMD[] actions = {
		new FlashPrintGetSettingAction(),
		new FlashPrintGetInstallPathAction(),
	    new FlashPrintGetPageInfoAction(),
	    new FlashPrintReportPage2FlashAction(),
	    new FlashPrintReportPage2PngAction(),
		new FlashPrintFitPaperAction()
	};
	
	public FlashPrintService(){
		
	}
	
	public String actionOP() {
		return "flash_print";
	}
	
	/**
	 * 处理
	 * @param req		请求
	 * @param res		响应
	 * @param op		服务名
	 * @throws Exception 抛出错误
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
        String cmd = req.getParameter("cmd");
        /* 没有cmd的时候直接按print request处理 */
        if(StringUtils.isEmpty(cmd)){
			// An empty or missing cmd gets a fresh Flash page action, just as cmd fs_print would.
			new FlashPrintReportPage2FlashAction().actionCMD(req, res);
		}else{
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}
	}
	
}
