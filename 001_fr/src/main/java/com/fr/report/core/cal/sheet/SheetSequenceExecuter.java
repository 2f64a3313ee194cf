/*
 * Runs a workbook sheet by sheet and puts the results into a WorkBookExecuter chosen by the Actor.
 * The constructor sets up one state slot per sheet in every list. execute(actor) creates the book
 * executer, runs _execute, and returns the built book. _execute first passes over all sheets: a
 * report that is not an element case is run directly by the book executer unless it is hidden for
 * the current roles, while an element-case sheet only gets an SE calculator. next() and execute()
 * then run those calculators under the dependency handling of SequenceExecuter. bookExecuter is
 * set only during execute(actor), so getResultByIndex returns null outside that call.
 */
package com.fr.report.core.cal.sheet;

import com.fr.cache.list.IntList;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.core.cal.SE;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SheetSequenceExecuter extends SequenceExecuter {
	private WorkBook workbook;
	private WorkBookExecuter bookExecuter;
	
	public SheetSequenceExecuter(WorkBook workbook, Map parameterMap) {
		// With a null workbook the lists stay null and execute(actor) returns null.
		if(workbook != null){
			int reportCount = workbook.getReportCount();
			nameListMap = new ListMap(reportCount);
			executed_mark = new IntList(reportCount);
			
			executer_list = new ArrayList(reportCount);
			exe_info_list = new ArrayList(reportCount);
			exe_start_time_list = new ArrayList(workbook.getReportCount()); 
			for(int i=0; i<reportCount; i++){ 
				//在stuffExecuter中创建求解器，并放入executerList中，
				//未执行的workSheet的executer为null,生成实时报表时，index位置上的executer不唯一
				TemplateReport templateReport = workbook.getTemplateReport(i);
                nameListMap.put(workbook.getReportName(i), templateReport);
	
				executed_mark.add(NO_EXE_MARK);
	
				executer_list.add(null);
				// The dependency array has one entry per sheet, and all zeros means no sheet it
				// waits on.
				exe_info_list.add(new int[reportCount]); 
				exe_start_time_list.add(null);
			}
		}
		this.workbook = workbook;
		this.parameterMap = parameterMap;
	}
	
	public ResultWorkBook execute(Actor actor) {
		if(workbook == null) return null;
		bookExecuter = actor.createWorkBookExecuter(workbook, parameterMap);
		_execute();
		// finally drops the book executer once the result is built, even if building throws.
		try {
			return bookExecuter.result();
		} finally {
			bookExecuter = null;
		}
	}
	
	private void _execute() {
		int len = nameListMap.size();
		for(int i = 0; i< len; i++) {
			TemplateReport tr = (TemplateReport)nameListMap.getByIndex(i);
			current_index = i;
			ResultReport resultReport = null;
			if (!tr.isElementCaseReport()) {
				// Roles are read from a newly created calculator.
				String[] roleList = PrivilegeManager.getRoleFromCalculator(Calculator.createCalculator());
				if (tr.getWorkSheetPrivilegeControl().checkInvisible(roleList)){
					// A hidden sheet is marked finished with no result, so its slot stays null and
					// next() skips it.
					executed_mark.set(current_index, EXEED_MARK);
				} else {
					 resultReport = bookExecuter.execute(current_index,tr);
				}
			} else {
				// The sheet is only prepared here; it runs in the loop below, where references
				// between sheets are handled by checkTargetExecuteSequence.
				stuffExecuter(bookExecuter.getExeType(), tr);//放入求解器	
			}
           
            if (null != resultReport) { 
                executed_mark.set(current_index, EXEED_MARK);
            }
		} 

		while(next()) {
			SheetExecuter exe = getExecuter();
	        execute(exe);			
		}
        
	}

 
	protected long execute4Expand(SheetExecuter se) {
		// A missing calculator gives a start time of 0.
		return (se == null)?0:se.execute4Expand(bookExecuter.getExeType());
	}

	protected void addExecute4Result(SheetExecuter se,long startTime) {		
		bookExecuter.addResult(current_index, se.execute4ECReport(bookExecuter.getExeType(),startTime));
	}

	protected void addExcute4Result(int index) {
		// Uses the start time recorded when the parked sheet expanded, not the current time.
		bookExecuter.addResult(index, 
							((SheetExecuter)executer_list.get(index)).execute4ECReport(bookExecuter.getExeType(), (Long)exe_start_time_list.get(index))
							);
	}

	protected String getLiteralName(List list, int i) {
		// Elements of the list are SheetIntervalLiteral, and only their sheet name is used.
		SheetIntervalLiteral literal = (SheetIntervalLiteral)list.get(i);
        return literal.getSheetName();
	}
	
	public TemplateElementCase getTemplateByIndex(int index) {
		TemplateReport report = (TemplateReport)nameListMap.getByIndex(index);
		// Returns null for a report that is not an element case.
		if(report.isElementCaseReport()){
			return (TemplateElementCase)report;
		}	
		return null;
	}
	
	public ResultElementCase getResultByIndex(int index) {
		if(bookExecuter != null) {
			return bookExecuter.getResultByIndex(index);
		} else {
			return null;
		}
	}
	private void stuffExecuter(Actor actor, TemplateReport newWorkSheet) {
		try {
			// The calculator works on a clone, so running it leaves the template sheet unchanged;
			// a failed clone becomes a RuntimeException.
			newWorkSheet = (WorkSheet)newWorkSheet.clone();
		}catch (CloneNotSupportedException e){
			throw new RuntimeException(e);
		}
		if (parameterMap == null) {
			parameterMap = Collections.EMPTY_MAP;
		}
		// When the actor can calculate on demand and the sheet has a layer report attribute, no SE
		// is created and the slot stays null.
		if(!actor.canCalculateOnDemand() 
				|| ((WorkSheet)newWorkSheet).getLayerReportAttr() == null){
			SE executer = new SE((WorkSheet)newWorkSheet, 
			                                   parameterMap,
			                                   this,
			                                   newWorkSheet.getTableDataSource());
			executer_list.set(current_index, executer);
		}		
	}
}
