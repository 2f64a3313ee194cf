package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计的命令，由RemoteDesignService按cmd找到后交给它处理
 */
public interface ActionCMD4RemoteDesign {

	/**
	 * 命令名，与请求参数cmd比较(不区分大小写)
	 *
	 * @return 命令名
	 */
	public String getCMD();

	/**
	 * 处理远程设计用户的请求
	 *
	 * @param req      请求
	 * @param res      响应
	 * @param users    远程设计用户环境
	 * @param fileLock 文件锁
	 * @throws Exception 异常
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock) throws Exception;
}
