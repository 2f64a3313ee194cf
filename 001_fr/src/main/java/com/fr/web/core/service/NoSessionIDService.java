package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adapter for services that take op but no session ID. Subclasses implement only the
 * three-argument process with op.
 */
public abstract class NoSessionIDService implements Service {

	/**
	 * 处理的方法
	 * @param req      请求
	 * @param res      响应		
	 * @param op       操作符
	 * @param sessionIDInfor sessionID信息
	 * @throws Exception 出现IO问题则抛出
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, final String sessionIDInfor) throws Exception {
		// sessionIDInfor is discarded. Only the request, the response and op reach the subclass.
		process(req, res,  op);
	}
	
	public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception ;
}
