/*
 * Runs the template reports of a workbook with the "write" actor and collects the non-null results
 * into a WriteRWorkBook. execute() runs every report through _execute and then builds the book,
 * while execute(int, TemplateReport) runs a single report and stores it in the inherited reslist
 * at the given index. result() only builds a book from whatever reslist already holds, so the
 * reports must be run first. Both builders call dealWithExecutedAttr before adding reports, skip
 * null slots and take each report's name from the same index in workBook.
 */
package com.fr.write.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.report.WriteECReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.write.main.WriteRWorkBook;

import java.util.Map;

public class WriteWorkBookExecuter extends WorkBookExecuter {

	/**
	 * Constructor.
	 * 
	 * @param book
	 *            工作薄对象.
	 * @param map
	 *            参数信息.
	 */
	public WriteWorkBookExecuter(WorkBook book, Map map) {
		super(book, map);
	}

	public ResultReport execute(int current_index, TemplateReport report) {
		// The result is cast to WriteECReport, so a non-null result of any other type fails with a
		// ClassCastException here.
		WriteECReport rreport = (WriteECReport) report.execute(parameterMap,
				ActorFactory.getActor("write"));
		// A null result leaves the slot unchanged, so an earlier result at that index stays in
		// place.
		if (rreport != null) {
            reslist.set(current_index, rreport);
        }
		return rreport;
	}
	
	public ResultWorkBook result() {
		WriteRWorkBook book = null;

		book = new WriteRWorkBook(parameterMap);
		
		this.dealWithExecutedAttr(book);
		

		// Index i addresses both reslist and workBook.getReportName, so each result is added under
		// the name of the report at the same position.
		for (int i = 0, len = reslist.size(); i < len; i++) {
			if (reslist.get(i) != null) {
                book.addReport(workBook.getReportName(i),
						(WriteECReport) reslist.get(i));
            }
		}

		return book;
	}

    @Override
    public Actor getExeType() {
        return ActorFactory.getActor("write");
    }

    /**
	 * 执行模板.
	 * 
	 * @return 结果的book
	 */
	public ResultWorkBook execute() {
		_execute();
		WriteRWorkBook book = null;
		book = new WriteRWorkBook(parameterMap);
		
		this.dealWithExecutedAttr(book);
		

		for (int i = 0, len = reslist.size(); i < len; i++) {
			if (reslist.get(i) != null) {
                book.addReport(workBook.getReportName(i),
						(WriteECReport) reslist.get(i));
            }
		}
		return book;
	}

	private void _execute() {
        // Reports are run in nameListMap order, and each result is stored in reslist at the same
        // index, which the name lookup in execute() relies on.
        for (int i = 0, len = nameListMap.size(); i < len; i++) {
            TemplateReport reportContent = (TemplateReport) nameListMap.getByIndex(i);
            ResultReport resultReport = reportContent.execute(parameterMap, ActorFactory.getActor("write"));
            if (null != resultReport) {
                reslist.set(i, resultReport);
            }
        }
    }

}
