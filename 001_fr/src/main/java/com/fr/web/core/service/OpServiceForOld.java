/*
 * Adapts one ActionNoSessionCMD to the NoSessionIDService contract: the subclass supplies the
 * command once, at construction, and every process call hands the request and response straight to
 * it, ignoring op.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把单个ActionNoSessionCMD包装成service，处理时直接交给该命令
 */
public abstract class OpServiceForOld extends NoSessionIDService {

	private ActionNoSessionCMD action;
	
	public OpServiceForOld(){
		super();
		// The subclass hook runs inside this constructor, before subclass field initializers, so
		// createAction must not depend on subclass fields.
		action = createAction();
	}
	
	/**
	 * 创建本服务要执行的命令
	 * @return         根据OP命令得到的实例
	 */
	protected abstract ActionNoSessionCMD createAction();

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		action.actionCMD(req, res);
	}
}
