/*
 * Actor for paged preview. It logs under the page execute type when the page flag is set, allows
 * on-demand calculation and use by schedules, takes cached results from the template entry, and
 * builds a PageWorkBookExecuter that runs each sheet with this actor. That executer fills reslist
 * slot by slot, then gathers the non-null results into a PageRWorkBook named sheet by sheet.
 */
package com.fr.stable;

import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.report.PageReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * 分页预览方式的执行(ActorFactory中的"page"), pageByPage为false时一次输出全部("nopage")
 */
public class PageActor extends Actor {

    /**
     * When false, isPageByPage is false whatever the request says; when true, the request decides
     * through the superclass.
     */
    private final boolean pageByPage;

    public PageActor(boolean pageByPage) {
        this.pageByPage = pageByPage;
    }

    public String description() {
        return "page";
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_PAGE;
    }

    protected boolean shouldRecord(LogConfig config) {
        return config.isRecordExe4page();
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new PageWorkBookExecuter(workBook, parameterMap, this);
    }

    /**
     * 层式报表可以按页计算
     */
    public boolean canCalculateOnDemand() {
        return true;
    }

    /**
     * 要用缓存时, 取模板入口中和参数相配的结果缓存
     */
    public ReportCache createReportCache(TemplateWorkBook workBook, ReportEntry reportEntry, Map parameterMap, boolean useCache) {
        // Without caching no cache object is made; with it the entry picks the cache matching this
        // parameter map.
        return useCache ? reportEntry.getReportCache(parameterMap) : null;
    }

    public boolean isPageByPage(HttpServletRequest req) {
        return pageByPage && super.isPageByPage(req);
    }

    public boolean canBeUseForSchedule() {
        return true;
    }

    /**
     * 把各个sheet执行成分页报表, 合成分页结果工作簿
     */
    private static class PageWorkBookExecuter extends WorkBookExecuter {

        private final Actor actor;

        PageWorkBookExecuter(WorkBook workBook, Map parameterMap, Actor actor) {
            super(workBook, parameterMap);
            this.actor = actor;
        }

        public ResultReport execute(int current_index, TemplateReport report) {
            // A null result leaves whatever the slot held; List.set needs the slot at
            // current_index to exist already.
            ResultReport result = report.execute(parameterMap, actor);
            if (result != null) {
                reslist.set(current_index, result);
            }
            return result;
        }

        public ResultWorkBook execute() {
            // Sheets run in the template's name order with one index each, so slot i holds the
            // result of sheet i.
            for (int i = 0, len = nameListMap.size(); i < len; i++) {
                execute(i, (TemplateReport) nameListMap.getByIndex(i));
            }
            return result();
        }

        public ResultWorkBook result() {
            PageRWorkBook book = new PageRWorkBook(parameterMap);
            dealWithExecutedAttr(book);
            for (int i = 0, len = reslist.size(); i < len; i++) {
                // Names come from the workbook at the same index, so skipping an empty slot does
                // not shift later names.
                if (reslist.get(i) != null) {
                    book.addReport(workBook.getReportName(i), (PageReport) reslist.get(i));
                }
            }
            return book;
        }

        public Actor getExeType() {
            return actor;
        }
    }
}
