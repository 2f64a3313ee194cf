package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * 报表会话：网页展现一张报表时所需的信息
 */
public interface ReportSession {

	/**
	 * @return 会话ID
	 */
	public String getSessionID();

	/**
	 * @return 网页标题
	 */
	public String getWebTitle();

	/**
	 * @return 模板定义，没有模板时为null
	 */
	public TemplateWorkBook getWorkBookDefine();

	/**
	 * @return 模板定义，没有定义时为计算结果
	 */
	public FineBook getContextBook();

	/**
	 * @return 展现方式
	 */
	public Actor getActor();

	/**
	 * @param index sheet索引
	 * @return 报表名
	 */
	public String getReportName(int index);

	/**
	 * @param index sheet索引
	 * @return 前台展现的报表
	 */
	public ResultReport getReport2Show(int index);

	/**
	 * @param map4Tpl 模板参数
	 * @return 模板导入的css链接
	 */
	public String getCssLinks(Map map4Tpl);

	/**
	 * @param map4Tpl 模板参数
	 * @return 模板导入的js链接
	 */
	public String getJsLinks(Map map4Tpl);
}
