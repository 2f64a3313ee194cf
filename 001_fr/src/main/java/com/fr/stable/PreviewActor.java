/*
 * Runs a print preview in whatever mode the session already had. Every method except description()
 * forwards to the Actor passed to the constructor, so executers, caches, page sets, toolbars and
 * logging rules all come from that mode. Only description() answers "preview" on its own. The
 * wrapped actor must not be null, because each forwarded call dereferences it.
 */
package com.fr.stable;

import com.fr.base.chart.BaseChartPainter;
import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * 打印预览: 按会话原来的方式执行, 面板的类型是preview
 */
public class PreviewActor extends Actor {

    /**
     * The wrapped session mode; it is fixed after construction and exposed by getActor.
     */
    private Actor actor;

    /**
     * @param actor 会话原来的方式
     */
    public PreviewActor(Actor actor) {
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * This is the only value not taken from the wrapped actor, so code that checks description()
     * cannot see the underlying mode and must call getActor for it.
     */
    public String description() {
        return "preview";
    }

    public DeclareRecordType getRecordType() {
        return actor.getRecordType();
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return actor.createWorkBookExecuter(workBook, parameterMap);
    }

    public boolean shouldRecord() {
        return actor.shouldRecord();
    }

    /**
     * Protected hooks forward as well, so a previewed write session still consults the write
     * logging switch and the write web settings.
     */
    protected boolean shouldRecord(LogConfig config) {
        return actor.shouldRecord(config);
    }

    public boolean isDynamicJavaScript() {
        return actor.isDynamicJavaScript();
    }

    public boolean hasWidget() {
        return actor.hasWidget();
    }

    public boolean canCalculateOnDemand() {
        return actor.canCalculateOnDemand();
    }

    public boolean supportPolyExecute() {
        return actor.supportPolyExecute();
    }

    /**
     * this.actor is needed because the parameter shadows the field; the argument itself is passed
     * through untouched as the third argument.
     */
    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet sheet, Map parameterMap, Actor actor) {
        return this.actor.createPolySequenceExecuter(sheet, parameterMap, actor);
    }

    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter chartPainter) {
        return actor.getChartBlock4Ploy(chartPainter);
    }

    public ReportCache createReportCache(TemplateWorkBook workBook, ReportEntry reportEntry, Map parameterMap, boolean useCache) {
        return actor.createReportCache(workBook, reportEntry, parameterMap, useCache);
    }

    public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook workBook, String bookPath, ReportCache reportCache, Map parameterMap) {
        return actor.getResultBookFromCacheIfNeed(workBook, bookPath, reportCache, parameterMap);
    }

    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        return actor.getPageSet(book);
    }

    public boolean isPageByPage(HttpServletRequest req) {
        return actor.isPageByPage(req);
    }

    /**
     * Returns the wrapped mode's web content, for example getWebView for a ViewActor and
     * getWebWrite for a WriteActor.
     */
    protected WebContent getWebContent(ReportWebAttr webAttr) {
        return actor.getWebContent(webAttr);
    }

    public ToolBarManager[] toolbarManagers(Repository repo) {
        return actor.toolbarManagers(repo);
    }

    public int getReportCountInRepo(Repository repo) {
        return actor.getReportCountInRepo(repo);
    }

    public int calculateCurrentSheetIndex(Repository repo) {
        return actor.calculateCurrentSheetIndex(repo);
    }

    public boolean canBeUseForSchedule() {
        return actor.canBeUseForSchedule();
    }

    public boolean shouldNotBeScale() {
        return actor.shouldNotBeScale();
    }

    public boolean willPreCalculate() {
        return actor.willPreCalculate();
    }
}
