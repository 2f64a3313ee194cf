/*
 * Runs every report of a workbook with a FormActor and collects the results into a FormRWorkBook.
 * execute(index, report) fills one slot of the inherited result list, and result() later builds
 * the book from that list, so a sequence executer calls execute for each slot before calling
 * result. execute() does both steps itself, running the reports in index order. Both build paths
 * copy the workbook's table data and attributes onto the new book through dealWithExecutedAttr.
 */
package com.fr.report.core.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.FormRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.FormECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.FormActor;

import java.util.Map;

public class FormWorkBookExecuter extends WorkBookExecuter {
	public FormWorkBookExecuter(WorkBook workBook, Map parameterMap) {
		super(workBook,parameterMap);
	}

	public Actor getExeType() {
		return new FormActor();
	}

	public ResultReport execute(int current_index, TemplateReport report) {
		// The cast assumes the report produces a FormECReport; a null result leaves the slot
		// holding the null it got from init.
		FormECReport rreport = (FormECReport)report.execute(parameterMap, new FormActor());
		if(rreport != null) {
			reslist.set(current_index, rreport);		
		}		
		return rreport;
	}

	public ResultWorkBook result() {
		FormRWorkBook book = null;
		book = new FormRWorkBook(parameterMap);
		dealWithExecutedAttr(book);
		
		int len = reslist.size();
		for(int i = 0; i < len; i++) {
			// Each slot is cast to FormECReport and added under its sheet name, so a slot that was
			// never filled is added as null.
			book.addReport(workBook.getReportName(i), (FormECReport)reslist.get(i));
		}
		return book;
	}
	
	public ResultWorkBook execute() {
		_execute();
		FormRWorkBook book = null;
		book = new FormRWorkBook(parameterMap);
		dealWithExecutedAttr(book);
		
		int len = reslist.size();
		for(int i = 0; i < len; i++) {
			book.addReport(workBook.getReportName(i), (FormECReport)reslist.get(i));
		}
		return book;
	}
	
	private void _execute() {
		int len = nameListMap.size();
		for(int i = 0; i < len; i++) {
			TemplateReport report = (TemplateReport)nameListMap.getByIndex(i);
			// Stored without a cast here, but execute() casts every slot to FormECReport when it
			// builds the book.
			ResultReport resultReport = report.execute(parameterMap, new FormActor());
			if(null != resultReport) {				
				reslist.set(i, resultReport);
			}
		}
	}

}
