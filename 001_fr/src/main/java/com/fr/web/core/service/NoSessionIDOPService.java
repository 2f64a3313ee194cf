package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adapter for services that need neither op nor the session ID. Both are dropped before the
 * two-argument process runs.
 */
public abstract class NoSessionIDOPService implements Service {

	/**
	 * 处理的方法
	 * @param req      请求
	 * @param res      响应		
	 * @param op       操作符
	 * @param sessionIDInfor sessionID信息
	 * @throws Exception 出现IO问题则抛出
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, final String sessionIDInfor) throws Exception {
		// op and sessionIDInfor are discarded, so any session lookup must come from the request
		// itself.
		process(req, res);
	}
	
	public abstract void process(HttpServletRequest req, HttpServletResponse res)  throws Exception;
}
