/*
 * Reportlet for the schedule paths whose createReport returns a new, empty WorkBook for every
 * request. Its static fields hold the request parameter names for the task, its trigger time and
 * the export file name.
 */
package com.fr.schedule.web;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

public class ScheduleReportlet extends Reportlet {
	
	public static String TASKPARAMETERNAME = "task";
	//任务被触发时间的参数名
	public static String TIMEPARAMETERNAME = "triggerTime";
	//导出文件名称的参数名
	public static String FILENAME = "fileName";

	public void setTplPath(String tplPath) {
		
	}

	public void setParameterMap(Map map) {
		
	}

	@Override
	public TemplateWorkBook createReport(ReportletRequest req)
			throws WebletException {
		return new WorkBook();
	}
	
}
