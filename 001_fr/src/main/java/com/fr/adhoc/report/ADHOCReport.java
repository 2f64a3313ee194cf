package com.fr.adhoc.report;

import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;

/**
 * 即时分析报表：由前台的配置(JSON)生成要展现的工作簿
 */
public interface ADHOCReport {

	/**
	 * 按配置生成工作簿
	 * @return 工作簿，配置不完整时可能为null
	 */
	public WorkBook createWorkBook();

	/**
	 * 配置转为JSON
	 * @return JSON
	 * @throws Exception 异常
	 */
	public JSONObject createJSON() throws Exception;

	/**
	 * 从JSON读取配置
	 * @param jo JSON
	 * @throws Exception 异常
	 */
	public void parseJSON(JSONObject jo) throws Exception;
}
