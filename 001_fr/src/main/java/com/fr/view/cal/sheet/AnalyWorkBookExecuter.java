/*
 * Runs each sheet of a multi-sheet workbook template in view mode and gathers the non-null results
 * into an AnalyRWorkBook. _execute walks nameListMap in index order and stores each result at the
 * same index in reslist. This keeps slot i matched to workBook.getReportName(i). execute() runs
 * that pass and then builds the book. result() builds a book from whatever reslist already holds,
 * and execute(int, TemplateReport) reruns one sheet into its slot.
 */
package com.fr.view.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * 多sheet模板的解析引擎
 */
public class AnalyWorkBookExecuter extends WorkBookExecuter {

    /**
     * 构造函数
     * @param workBook 模板对象
     * @param parameterMap 参数集。管理者
     */
    public AnalyWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        super(workBook, parameterMap);
    }

    /**
     * 执行
     * @param current_index 当前索引
     * @param report 模板
     * @return　执行结果
     */
    public ResultReport execute(int current_index, TemplateReport report) {
        // The cast requires view-mode execution of the template to produce an AnalyReport.
        AnalyReport rreport = (AnalyReport) report.execute(parameterMap, ActorFactory.getActor("view"));
        // A null result leaves the slot's previous entry untouched, yet null is still returned to
        // the caller.
        if(rreport != null) {
            reslist.set(current_index, rreport);
        }
        return rreport;
    }

    /**
     * 返回执行后的结果。
     *
     * @return 执行后结果
     */
    public ResultWorkBook result() {
        AnalyRWorkBook book = null;
        book = new AnalyRWorkBook(parameterMap);
        // Executed attributes are applied to the book before any sheet is added.
        dealWithExecutedAttr(book);

        int len = reslist.size();
        for (int i = 0; i < len; i++) {
            AnalyReport report = (AnalyReport) reslist.get(i);
            // Null slots are skipped, but names are still looked up by the original index: if
            // sheet 1 of 3 is null, the book gets sheets 0 and 2 under their own names.
            if (report != null) {
                book.addReport(workBook.getReportName(i), report);
            }
        }
        return book;
    }

    public Actor getExeType() {
        return ActorFactory.getActor("view");
    }

    /**
     * 执行。
     * @return 执行结果
     */
    public ResultWorkBook execute() {
        // Fills reslist first, so the loop below sees this run's results.
        this._execute();

        AnalyRWorkBook book = null;
        book = new AnalyRWorkBook(parameterMap);
        dealWithExecutedAttr(book);

        int len = reslist.size();
        for (int i = 0; i < len; i++) {
            AnalyReport report = (AnalyReport) reslist.get(i);
            if (report != null) {
                book.addReport(workBook.getReportName(i), report);
            }
        }
        return book;
    }

    /**
     * 执行
     */
    protected void _execute() {
        int len = nameListMap.size();
        for (int i = 0; i < len; i++) {
            TemplateReport tplReport = (TemplateReport) nameListMap.getByIndex(i);
            ResultReport report = tplReport.execute(parameterMap, ActorFactory.getActor("view"));
            // A null result keeps whatever the slot already held.
            if(null != report){
                reslist.set(i, report);
            }
        }
    }
}
