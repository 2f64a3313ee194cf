package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.form.ui.Widget;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 含控件的会话信息(报表和表单)，可按请求找到控件
 */
public abstract class WidgetSessionIDInfor extends SessionIDInfor {

	/**
	 * 根据请求找到对应的控件
	 *
	 * @param req 请求
	 * @param res 响应
	 * @return 控件，找不到时返回null
	 * @throws Exception 异常
	 */
	public abstract Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception;

	/**
	 * 获取表单(报表则为参数界面)
	 *
	 * @return 表单
	 */
	public abstract IOFile getForm();
}
