/*
 * Builds the workbook for an ad hoc report request. Without an adhocconfig parameter, only
 * type=detail is served, by a DetailADHOCReport that reads the request itself. Otherwise the
 * config is cjk-decoded into JSON, reporttype chooses a simple or crossed report, and that report
 * parses the JSON and builds the workbook. Any failure is logged and yields null.
 */
package com.fr.adhoc.report;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.CodeUtils;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

public class ADHOCReportlet extends Reportlet {
	
	/**
	 * 设置模板路径
	 * @param tplPath		
	 */
	public void setTplPath(String tplPath) {
	}
	
	/**
	 * 设置参数的Map
	 * @param parameterMap
	 */
	public void setParameterMap(Map parameterMap){
	}

	/**
	 * 创建报表
	 * @param req		请求
	 * @return 			返回报表
	 * @throws WebletException
	 */
	@Override
	public TemplateWorkBook createReport(ReportletRequest req)
	    throws WebletException {
		if(req.getParameter("adhocconfig") == null){
			if("detail".equals(req.getParameter("type"))){
				DetailADHOCReport report = new DetailADHOCReport();
				report.parseConfig(req);
				return report.createWorkBook();
	        }
			return null;
		}else{
			Object config = req.getParameter("adhocconfig");
			JSONObject json = null;
			try {
				// A decode or parse failure leaves an empty object, which has no reporttype and so
				// ends in a null result below.
				json = new JSONObject(CodeUtils.cjkDecode(config.toString()));
			} catch (Exception e) {
				json = new JSONObject();
				FRContext.getLogger().error(e.getMessage(), e);
			} 
			ADHOCReport report = null;
			try {
				if(json.has("reporttype")){
					// Any reporttype other than SimpleADHOCReport.TYPE selects the crossed report.
					if(json.getInt("reporttype") == SimpleADHOCReport.TYPE){
						report = new SimpleADHOCReport();
					}else{
						report = new CrossedADHOCReport();
					}
				}
				report.parseJSON(json);
			}catch (Exception e) {
				report = null;
				FRContext.getLogger().error(e.getMessage(), e);
			}
			
			//配置中没有报表类型时不生成报表
			if(report == null){
				return null;
			}
			return report.createWorkBook();
		}
	}
}
