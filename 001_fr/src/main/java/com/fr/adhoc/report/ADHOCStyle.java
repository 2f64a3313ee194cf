package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.json.JSONObject;
import com.fr.stable.unit.UNIT;

/**
 * 即时分析报表的样式：标题、表头、内容、汇总各部分的格式，以及标题行高和列宽
 */
public interface ADHOCStyle {

	public Style getTitleStyle();

	public Style getSubTitleStyle();

	public Style getReportHeaderStyle();

	public Style getRowHeaderStyle();

	public Style getColumnHeaderStyle();

	public Style getReportCotentStyle();

	public Style getSummaryStyle();

	public UNIT getRowTitleHeight();

	public UNIT getColumnWidth();

	/**
	 * 样式配置转为JSON
	 * @return JSON
	 * @throws Exception 异常
	 */
	public JSONObject createJSON() throws Exception;

	/**
	 * 从JSON读取样式配置
	 * @param jo JSON
	 * @throws Exception 异常
	 */
	public void parseJSON(JSONObject jo) throws Exception;
}
