/*
 * Runs each sheet of a multi-sheet workbook template in edit mode and collects the results into an
 * AnalyRWorkBook. _execute fills reslist in the same index order as nameListMap, so slot i pairs
 * with workBook.getReportName(i). execute() runs that pass and builds the book, and result()
 * builds one from the current reslist. Unlike the view-mode variant, both book builders pass every
 * slot to addReport, null or not.
 */
package com.fr.view.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.report.AnalyECReport;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * 多sheet模板的解析引擎
 */
public class EditWorkBookExecuter extends WorkBookExecuter {

    /**
     * 构造函数
     * @param workBook 模板对象
     * @param parameterMap 参数集。管理者
     */
    public EditWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        super(workBook, parameterMap);
    }


    /**
     * Edit mode; the same actor is passed to every template execution below.
     */
    public Actor getExeType() {
        return ActorFactory.getActor("edit");
    }

    /**
     * 执行
     * @param current_index 当前索引
     * @param report 模板
     * @return　执行结果
     */
    public ResultReport execute(int current_index, TemplateReport report) {
        // The cast requires edit-mode execution to yield an AnalyECReport; a null result returns
        // null and leaves the slot unchanged.
        AnalyECReport rreport = (AnalyECReport) report.execute(parameterMap, ActorFactory.getActor("edit"));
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
        dealWithExecutedAttr(book);

        int len = reslist.size();
        for (int i = 0; i < len; i++) {
            AnalyReport report = (AnalyReport) reslist.get(i);
            // No null check here: an empty slot is passed to addReport as null together with its
            // sheet name.
            book.addReport(workBook.getReportName(i), report);
        }
        return book;
    }

    /**
     * 执行。
     * @return 执行结果
     */
    public ResultWorkBook execute() {
        // Populates reslist before the book is assembled from it.
        this._execute();

        AnalyRWorkBook book = null;
        book = new AnalyRWorkBook(parameterMap);
        dealWithExecutedAttr(book);

        int len = reslist.size();
        for (int i = 0; i < len; i++) {
            AnalyReport report = (AnalyReport) reslist.get(i);
            book.addReport(workBook.getReportName(i), report);
        }
        return book;
    }

    /**
     * 执行
     * _execute
     */
    private void _execute() {
        // Private, so subclasses cannot replace this pass; index i of nameListMap maps to slot i
        // of reslist.
        int len = nameListMap.size();
        for (int i = 0; i < len; i++) {
            TemplateReport tplReport = (TemplateReport) nameListMap.getByIndex(i);
            ResultReport report = tplReport.execute(parameterMap, ActorFactory.getActor("edit"));
            if(null != report){
                reslist.set(i, report);
            }
        }

    }

}
