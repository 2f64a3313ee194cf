package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adapter for services that ignore the op argument. Subclasses implement only the three-argument
 * process, and op is dropped before it is called.
 */
public abstract class NoOPService implements Service {

	/**
	 * 处理的方法
	 * @param req      请求
	 * @param res      响应		
	 * @param op       操作符
	 * @param sessionIDInfor sessionID信息
	 * @throws Exception 出现IO问题则抛出
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, final String sessionIDInfor) throws Exception {
		// op is discarded here, so subclasses cannot tell which op routed the request.
		process(req, res,  sessionIDInfor);
	}
	
	public abstract void process(HttpServletRequest req, HttpServletResponse res, final String sessionIDInfor) throws Exception;
}
