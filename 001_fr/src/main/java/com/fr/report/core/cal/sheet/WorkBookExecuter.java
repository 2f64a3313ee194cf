/*
 * Base for per-Actor workbook executers. init maps sheet names to templates and fills the result
 * list with one null slot per sheet. Slots are then filled by index through addResult or execute,
 * and result() or execute() builds the final ResultWorkBook from them. dealWithExecutedAttr copies
 * the workbook's table data, web and export attributes, and XML version onto a result book.
 */
package com.fr.report.core.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class WorkBookExecuter {
	protected List reslist; //记录报表sheet执行结果
	protected ListMap nameListMap = null;
	protected WorkBook workBook;
	protected Map parameterMap;

	public abstract ResultReport execute(int current_index, TemplateReport report);
	
	public abstract ResultWorkBook execute();
	
	public abstract ResultWorkBook result();
	
	public abstract Actor getExeType();
	
	public WorkBookExecuter(WorkBook workBook, Map parameterMap){
		init(workBook,parameterMap);		
	}
	
	/**
	 * Package-private; the constructor calls it.
	 */
	void init(WorkBook workBook, Map parameterMap) {
		this.workBook = workBook;
		this.parameterMap = parameterMap;
		int reportCount = workBook.getReportCount();
		nameListMap = new ListMap(reportCount);
		reslist = new ArrayList(reportCount);
		int len = reportCount;
		for(int i = 0; i < len; i++) {
			// Pre-filling with null lets set(index, ...) work for any index below reportCount,
			// since ArrayList.set throws for a position that was never added.
			reslist.add(null);
		}
		for(int i=0; i<reportCount; i++){ 
			TemplateReport templateReport = workBook.getTemplateReport(i);
            nameListMap.put(workBook.getReportName(i), templateReport);
		}
	}

	public void addResult(int index, ResultReport resEC) {
		reslist.set(index, resEC);
	}

	protected void dealWithExecutedAttr(ResultWorkBook resultBook) {
		if(resultBook == null) return;
		// 缓存TableData模板
		Iterator it = workBook.getTableDataNameIterator();
		String name;
		while(it.hasNext()){
			name = (String)it.next();
			resultBook.putTableData(name, workBook.getTableData(name));
		}
		// Null attributes are skipped, so the result book keeps what it already has.
		if(workBook.getReportWebAttr() != null) {
			resultBook.setReportWebAttr(workBook.getReportWebAttr());
		}
		if(workBook.getReportExportAttr() != null) {
			resultBook.setReportExportAttr(workBook.getReportExportAttr());
		}
		if(workBook.getXmlVersion() != null) {
			resultBook.setXMLVersion(workBook.getXmlVersion());
		}
	}

	public ResultElementCase getResultByIndex(int index) {
		// The cast assumes the slot holds a ResultElementCase; a slot that was never filled
		// returns null.
		return (ResultElementCase)reslist.get(index);
	}
}
