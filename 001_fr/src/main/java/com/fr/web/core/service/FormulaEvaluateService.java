/*
 * Serves the fr_base op for sessions that are already open: process passes every request to
 * WebActionsDispatcher with its single action, EvaluateFormulaAction. The service is one instance,
 * created when the class loads and reached through getInstance.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 公式计算服务。
 */
public class FormulaEvaluateService extends NoOPService{
	
	private static FormulaEvaluateService formulaService = new FormulaEvaluateService();
	
	private static ActionCMD[] actions = {
		new EvaluateFormulaAction()
	};
	
	private FormulaEvaluateService(){

	}
	
	public static FormulaEvaluateService getInstance(){
		return formulaService;
	}
	
	public String actionOP() {
		return "fr_base";
	}
	
	/**
	 * 处理
	 * @param req		请求
	 * @param res		响应
	 * @param sessionID 已打开的session
	 * @throws Exception 抛出错误
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID)
		throws Exception {
			
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);

	}
}
