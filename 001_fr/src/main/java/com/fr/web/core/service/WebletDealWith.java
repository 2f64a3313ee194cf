package com.fr.web.core.service;

import com.fr.stable.web.Weblet;
import com.fr.web.weblet.Formlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按微件的种类输出：表单交给FormletDealWith，报表交给ReportletDealWith
 */
public class WebletDealWith {

	private WebletDealWith() {
	}

	/**
	 * 生成微件的会话并输出页面
	 *
	 * @param req     请求
	 * @param res     响应
	 * @param weblet  微件
	 * @param notPage 报表是否不按分页预览输出
	 * @throws Exception 异常
	 */
	public static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet, boolean notPage) throws Exception {
		if (weblet instanceof Formlet) {
			FormletDealWith.dealWithFormlet(req, res, weblet);
		} else {
			ReportletDealWith.dealWithReportlet(req, res, weblet, notPage);
		}
	}
}
