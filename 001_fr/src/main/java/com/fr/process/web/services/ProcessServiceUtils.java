package com.fr.process.web.services;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程定制服务 工具类
 *
 */
public class ProcessServiceUtils {

	/**
	 * 获取服务命令
	 * 
	 * @param req
	 *            请求
	 * @return 服务命令
	 */
	public static String getCMD(HttpServletRequest req) {
		return WebUtils.getHTTPRequestParameter(req, "cmd");
	}

	/**
	 * 回写信息
	 * 
	 * @param res
	 *            response
	 * @param s
	 *            String
	 * @throws Exception
	 *             异常
	 */
	public static void writeBack(HttpServletResponse res, String s)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(s);
		pw.flush();
		pw.close();
	}

	/**
	 * 回写信息
	 * 
	 * @param res
	 *            response
	 * @param l
	 *            long
	 * @throws Exception
	 *             异常
	 */
	public static void writeBack(HttpServletResponse res, long l)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(l);
		pw.flush();
		pw.close();
	}

	/**
	 * 回写信息
	 * 
	 * @param res
	 *            response
	 * @param b
	 *            boolean
	 * @throws Exception
	 *             异常
	 */
	public static void writeBack(HttpServletResponse res, boolean b)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(b);
		pw.flush();
		pw.close();
	}

}
