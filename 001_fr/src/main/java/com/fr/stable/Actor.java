/*
 * Base for the ways a template is run, such as page preview, fill-in or analysis: subclasses must
 * give a name, a record type, a workbook executor and the log switch to check. The other methods
 * hold defaults that subclasses override: no dynamic JavaScript, no widgets, no poly execution
 * (whose executor methods throw), and no result cache. The name from description() also becomes
 * the panel type and sets the panel's main script path. Toolbars and report count look up the
 * report session through the repository.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyAcessUnsupportedException;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportSession;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * 执行模板的方式(分页预览, 填报, 数据分析, 在线编辑, 表单...): 决定用哪种执行器, 结果中有没有控件, 怎样记录访问
 */
public abstract class Actor {

    /**
     * 方式的名字, 比如"write"
     */
    public abstract String description();

    /**
     * 执行记录中的类型
     */
    public abstract DeclareRecordType getRecordType();

    /**
     * 执行工作簿的执行器
     */
    public abstract WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap);

    /**
     * 按日志配置, 这种方式的执行是否要记录
     */
    public boolean shouldRecord() {
        LogConfig config = ConfigManager.getInstance().getLogConfig();
        // With no log configuration nothing is recorded, and the subclass switch is consulted only
        // when a configuration exists.
        return config != null && shouldRecord(config);
    }

    /**
     * 日志配置中对应这种方式的开关
     */
    protected abstract boolean shouldRecord(LogConfig config);

    /**
     * 执行时是否处理超链接和控件事件中的动态js
     */
    public boolean isDynamicJavaScript() {
        return false;
    }

    /**
     * 结果中是否有控件
     */
    public boolean hasWidget() {
        return false;
    }

    /**
     * 层式报表是否可以按需(分页)计算
     */
    public boolean canCalculateOnDemand() {
        return false;
    }

    /**
     * 能否执行聚合报表
     */
    public boolean supportPolyExecute() {
        return false;
    }

    /**
     * 执行聚合报表的执行器; 不支持聚合报表时抛出PolyAcessUnsupportedException
     */
    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet sheet, Map parameterMap, Actor actor) {
        // The default throws with this actor's name; actors that return true from
        // supportPolyExecute override this as well, as AnalyActor does.
        throw new PolyAcessUnsupportedException(description());
    }

    /**
     * 聚合报表中图表块的结果; 不支持聚合报表时抛出PolyAcessUnsupportedException
     */
    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter chartPainter) {
        throw new PolyAcessUnsupportedException(description());
    }

    /**
     * 结果缓存, 缺省不缓存(为null)
     */
    public ReportCache createReportCache(TemplateWorkBook workBook, ReportEntry reportEntry, Map parameterMap, boolean useCache) {
        // The default null cache makes getResultBookFromCacheIfNeed execute the workbook each
        // time.
        return null;
    }

    /**
     * 有缓存时从缓存取结果, 否则执行并记录
     */
    public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook workBook, String bookPath, ReportCache reportCache, Map parameterMap) {
        if (reportCache != null) {
            // With a cache the result comes from it, and execution and logging through LogUtils
            // are skipped.
            return reportCache.getResultWorkBook(workBook);
        }
        return LogUtils.executeAndLogRecord(workBook, bookPath, parameterMap, this);
    }

    /**
     * 结果的分页: 各报表按自己的纸张设置分页后连起来
     */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        return book.generateReportPageSet(null);
    }

    /**
     * 是否一页一页地输出; 请求中__bypagesize__为false时一次输出全部
     */
    public boolean isPageByPage(HttpServletRequest req) {
        // Only the value "false", in any case, turns paging off: __bypagesize__=FALSE gives false,
        // and a missing parameter gives true.
        return !"false".equalsIgnoreCase(req.getParameter("__bypagesize__"));
    }

    /**
     * 网页上面板的类型, 就是方式的名字
     */
    public String panelType() {
        return description();
    }

    /**
     * 网页上面板的主js文件
     */
    public String mainJavaScriptPath() {
        // For example, the description "analysis" gives "/com/fr/web/core/js/analysis.js".
        return "/com/fr/web/core/js/" + panelType() + ".js";
    }

    /**
     * 这种方式在网页属性中对应的部分(工具栏等), 缺省为分页预览的
     */
    protected WebContent getWebContent(ReportWebAttr webAttr) {
        return webAttr.getWebPage();
    }

    /**
     * 面板的工具栏: 模板的网页属性中这种方式的工具栏, 模板没有设置时用服务器的设置
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        // Toolbars come first from this actor's section of the session template's web attributes;
        // without a session, section or toolbars the global ReportWebAttr section is tried.
        ReportSession session = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        ReportWebAttr webAttr = session == null ? null : session.getContextBook().getReportWebAttr();
        WebContent content = webAttr == null ? null : getWebContent(webAttr);
        if (content == null || content.getToolBarManagers() == null) {
            ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            // If no global attribute exists, the template's section is kept, so a section without
            // toolbars still yields null.
            content = global == null ? content : getWebContent(global);
        }
        return content == null ? null : content.getToolBarManagers();
    }

    /**
     * 面板的配置: 会话ID和报表(sheet)个数
     */
    public JSONObject panelConfig(Repository repo) throws JSONException {
        // The report count is 0 when the repository has no report session.
        return new JSONObject().put("sessionID", repo.getSessionID()).put("reportCount", getReportCountInRepo(repo));
    }

    /**
     * 会话中报表(sheet)的个数
     */
    public int getReportCountInRepo(Repository repo) {
        ReportSession session = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        return session == null ? 0 : session.getContextBook().getReportCount();
    }

    /**
     * 请求只看一个sheet(__singlesheet__为true)时是第几个(reportIndex), 否则为-1
     */
    public int calculateCurrentSheetIndex(Repository repo) {
        // For example, __singlesheet__=true with reportIndex=2 gives 2, while a missing or
        // non-numeric reportIndex makes parseInt throw NumberFormatException and gives -1.
        HttpServletRequest req = repo.getHttpServletReques();
        if (req == null || !"true".equalsIgnoreCase(req.getParameter("__singlesheet__"))) {
            return -1;
        }
        try {
            return Integer.parseInt(req.getParameter("reportIndex"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 定时调度能不能用这种方式的结果缓存
     */
    public boolean canBeUseForSchedule() {
        return false;
    }

    /**
     * 移动端是否不缩放
     */
    public boolean shouldNotBeScale() {
        return false;
    }

    /**
     * 输出网页前是否先执行
     */
    public boolean willPreCalculate() {
        return false;
    }
}
