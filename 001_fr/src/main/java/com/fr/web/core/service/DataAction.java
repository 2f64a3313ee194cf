/*
 * Writes the HTML body for one sheet of a report. writeECPane builds a "sheet-container" div and,
 * unless the report sits at the left, centers it. It then emits a script with page counters and
 * fills the div either with frozen content or with a background, a clipped cell table and floating
 * elements. Finally writeContent runs the subclass hooks and writes the div. Subclasses supply the
 * frozen cell, the cell writer and the extra content, and may override the other protected steps.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Data分析界面
 * <p>
 * Data分析相关的都由这个类编写html
 */
public abstract class DataAction {


    /**
     * 写页面中body的部分
     *
     * @param writer        写
     * @param report        报表
     * @param repo          仓库
     * @param req           请求
     * @param reportIndex   报索引号
     * @param cutPage       v/h/null
     * @param pn            页码
     * @param isPosAtLeft   report的是否左排列
     */
    public void writeECPane(HttpServletRequest req, PrintWriter writer, ECReport report,
                            int reportIndex, String cutPage, int pn, Repository repo, boolean isPosAtLeft) {
        // This calculator carries the report only for the doElse hook.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(Report.class, report);
        Tag sheet_container_tag = new Tag("div");
        sheet_container_tag.cls("sheet-container");
        HTMLWriter htmlWriter = getHtmlWriterInstance(writer);
        //获取页面切分的参数
        boolean byPage = ComparatorUtils.equals("v", cutPage);
        AbstractWebReportCase reportCase = null;
        int totalPage = 0;
        if (byPage) {
            reportCase = new WebWriteByPageReportCase(report, repo, pn);
            totalPage = ((WebWriteByPageReportCase) reportCase)
                    .getTotalPage();
        } else {
            reportCase = new WebElementReportCase(report, repo);
        }
        //判断是否需要为报表加左边距
        if (!isPosAtLeft) {
            // For example, a report width of 800 and a browserWidth of 1200 give margin-left
            // 200px. If browserWidth is missing it defaults to 0, so there is no centering.
            int reportWidth = Math.max(reportCase.getColWidth(), 1);

            //获得前端宽度，需要把报表页面强行居中
            int browserWidth = WebUtils.getHTTPRequestIntParameter(req, "browserWidth", 0);
            if (reportWidth < browserWidth) {
                int margin = (browserWidth - reportWidth) / 2;
                //强行居中
                sheet_container_tag.css("margin-left", margin + "px");
            }
        }
        ColumnRow cr = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(repo, reportIndex, report);
        // The page script is written before the container, so the counters are set before the
        // sheet markup.
        writeWebPage(writer, reportIndex, pn, totalPage);
        // A non-null frozen cell takes the frozen path, which skips buildContent and its
        // background and floating elements.
        if (cr != null) {
            htmlWriter.writeFrozenContent(sheet_container_tag, reportCase, cr, reportIndex,
                    cellWriter, repo);
        } else {
            buildContent(writer, req, report, reportIndex, repo, sheet_container_tag, htmlWriter, reportCase, cellWriter);
        }
        // Runs on both paths; the container tag is written only inside this call.
        writeContent(writer, report, reportIndex, pn, repo, c, sheet_container_tag, totalPage, cellWriter);
    }

    /**
     * The hooks run before writeHtml, so anything they add to the container is part of the output.
     */
    protected void writeContent(PrintWriter writer, ECReport report, int reportIndex, int pn, Repository repo, Calculator c, Tag sheet_container_tag, int totalPage, CellHtmlWriter cellWriter) {

        doElse(cellWriter,c);
        miscellaneous(sheet_container_tag, repo);
        sheet_container_tag.writeHtml(writer);
    }


    protected void buildContent(PrintWriter writer, HttpServletRequest req, ECReport report, int reportIndex, Repository repo, Tag sheet_container_tag, HTMLWriter htmlWriter, AbstractWebReportCase reportCase, CellHtmlWriter cellWriter) {
        // Clamped to at least 1 pixel so that an empty sheet still gets a size.
        int reportWidth = Math.max(reportCase.getColWidth(), 1);
        int reportHeight = Math.max(reportCase.getRowHeight(), 1);

        Tag backgroundTag = new Tag("div");
        if (ReportUtils.getReportSettings(report).getBackground() != null) {
            BaseHTMLWriterUtils.writeBackground(backgroundTag,
                    ReportUtils.getReportSettings(report).getBackground(),
                    new Dimension(reportWidth, reportHeight), false, repo);
        }

        sheet_container_tag.sub(backgroundTag);
        Tag reportTableTag = generateTableTag(req, reportIndex, repo, htmlWriter, reportCase, cellWriter);
        // The table is nested inside the background div, so the background lies behind the cells.
        backgroundTag.sub(reportTableTag);

        //设置浮动元素
        dealWithFloatItems(report, repo, reportWidth, reportHeight, backgroundTag);
        Iterator floatIt = report.floatIterator();
        while (floatIt.hasNext()) {
            FloatElement floatEl = (FloatElement) floatIt.next();
            // Uses the same +1 as dealWithFloatItems; for example, left 100 and width 50 widen the
            // report to at least 151.
            reportWidth = Math.max(reportWidth, floatEl.getLeftDistance().toPixI(repo.getResolution())
                    + floatEl.getWidth().toPixI(repo.getResolution()) + 1);
            reportHeight = Math.max(reportHeight, floatEl.getTopDistance().toPixI(repo.getResolution())
                    + floatEl.getHeight().toPixI(repo.getResolution()) + 1);
        }
        // 背景大小
        setBackgroundTagSize(backgroundTag, reportWidth, reportHeight);
    }

    protected Tag generateTableTag(HttpServletRequest req, int reportIndex, Repository repo, HTMLWriter htmlWriter, AbstractWebReportCase reportCase, CellHtmlWriter cellWriter) {
        /**
         * 分级预览时,表也是需要分割的.
         */
        int startRow = WebUtils.getHTTPRequestIntParameter(req, "startRow", -1);
        int endRow = WebUtils.getHTTPRequestIntParameter(req, "endRow", -1);
        if (startRow != -1 && endRow != -1) {
            // 分页时行号换算为相对本页首行
            if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "__cutpage__"), "v")) {
                // In page mode the rows arrive as absolute numbers. For example, a page starting
                // at row 40 with startRow 45 and endRow 50 gives 5 to 10.
                int first = reportCase.getRowByIdx(0);
                startRow -= first;
                endRow -= first;
            }
            // 拿到需要显示的表格区域
            Rectangle rect = new Rectangle(0, startRow, reportCase.getColumnCount(), endRow - startRow + 1);
            return htmlWriter.clipReport2Html(reportCase, rect, reportIndex, cellWriter, repo);
        } else {
            return htmlWriter.clipReport2Html(reportCase, new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()), reportIndex, cellWriter, repo);
        }
    }

    protected void writeWebPage(PrintWriter writer, int reportIndex, int currentPage, int totalPage) {
        // Without paging totalPage is 0, so any positive page number becomes 1; for example, pn 3
        // with total 0 gives 1.
        if (currentPage > totalPage) {
            currentPage = 1;
        }
        //页面选择的显示方式.
        StringBuffer textHtml = new StringBuffer();
        // Sets the same counters both globally and on lgps[reportIndex], then deletes the
        // temporary FR._p.
        textHtml.append("FR._p=_g();");
        textHtml.append("FR._p.currentPageIndex=").append(currentPage).append(";");
        textHtml.append("FR._p.reportTotalPage=").append(totalPage).append(";");
        textHtml.append("FR._p.lgps[").append(reportIndex).append("].currentPageIndex=").append(currentPage).append(";");
        textHtml.append("FR._p.lgps[").append(reportIndex).append("].reportTotalPage=").append(totalPage).append(";");
        textHtml.append("delete FR._p;");
        new Tag("script")
                .sub(new TextHtml(textHtml.toString()))
                .writeHtml(writer);
    }

    /**
     * Null means the sheet has no frozen cell, and buildContent is used instead.
     */
    protected abstract ColumnRow getFrozenColumnRow(Report report);

    protected abstract CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report);

    protected abstract void decorateBackgroundTag(Tag backgroundTag);


    protected abstract void miscellaneous(Tag sheet_container_tag, Repository repo);

    /**
     * 处理浮动元素
     */
    public static void dealWithFloatItems(ECReport report, Repository repo, int reportWidth, int reportHeight, Tag backgroundTag) {
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();
            Tag flTag = null;
            // 超级链接
            NameJavaScriptGroup g = flotEl.getNameHyperlinkGroup();
            if (g != null && g.size() > 0) { // 有链接.
                flTag = new Tag("span");
                String jsLink = "{}";
                try {
                    jsLink = BaseUtils.writeJSLinkContent(g, repo);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }

                flTag.attr("onclick", "FR.doHyperlink(event ||window.event,"
                        + jsLink + ")");
                flTag.css("cursor", "pointer");
            }

            int left = flotEl.getLeftDistance().toPixI(repo.getResolution());
            int top = flotEl.getTopDistance().toPixI(repo.getResolution());

            // 手工加1px
            int width = flotEl.getWidth().toPixI(repo.getResolution()) + 1;
            int height = flotEl.getHeight().toPixI(repo.getResolution()) + 1;

            // 要设定下宽度,
            reportWidth = Math.max(reportWidth, left + width);
            reportHeight = Math.max(reportHeight, top + height);

            Tag imgDivTag = new Tag("div");
            if (flTag == null) {
                flTag = imgDivTag;
            } else {
                flTag.sub(imgDivTag);
            }

            backgroundTag.sub(flTag);

            imgDivTag.css("overflow", "hidden");
            imgDivTag.css("position", "absolute");
            imgDivTag.css("left", left + "px");
            imgDivTag.css("top", top + "px");
            imgDivTag.css("width", width + "px");
            imgDivTag.css("height", height + "px");
            if (g != null && g.size() > 0) { // 有链接.
                imgDivTag.css("z-index", "20");
            }

            imgDivTag.sub(flotEl.toTag(repo));
        }
    }


    /**
     * Empty by default; subclasses may use the calculator set up in writeECPane.
     */
    protected void doElse(CellHtmlWriter cellWriter, Calculator c) {

    }

    private int dataNum = 2;

    private int minSize = 0;

    protected void setBackgroundTagSize(Tag backgroundTag, int reportWidth, int reportHeight) {
        // minSize is 0 here, so the background is exactly the computed report size.
        backgroundTag.css("width", reportWidth + minSize + "px").css(
                "height", reportHeight + minSize + "px");
    }


    /**
     * The writer is ignored by default, and the shared HTMLWriter is returned.
     */
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
        return HTMLWriter.getInstance();
    }


    /**
     * Adds four divs whose class and id are tagName plus top, left, bottom and right; for example,
     * "fD" gives fDtop. Each div holds a hidden 1x1 empty image.
     */
    public static void __write_boder__(Tag sheet_container_tag, Repository repo, String tagName){
        Tag focusTag_top = new Tag("div");
        Tag focusTag_left = new Tag("div");
        Tag focusTag_bottom = new Tag("div");
        Tag focusTag_right = new Tag("div");
        sheet_container_tag.sub(focusTag_top);
        sheet_container_tag.sub(focusTag_left);
        sheet_container_tag.sub(focusTag_bottom);
        sheet_container_tag.sub(focusTag_right);
        focusTag_top.cls(tagName+"top");
        focusTag_left.cls(tagName+"left");
        focusTag_bottom.cls(tagName+"bottom");
        focusTag_right.cls(tagName+"right");
        focusTag_top.attr("id",tagName+"top");
        focusTag_left.attr("id",tagName+"left");
        focusTag_bottom.attr("id",tagName+"bottom");
        focusTag_right.attr("id",tagName+"right");
        focusTag_top.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo)
                .css("display","none"));
        focusTag_left.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo)
                .css("display","none"));
        focusTag_bottom.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo)
                .css("display","none"));
        focusTag_right.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repo)
                .css("display","none"));
    }

    public static void __write_editor__with_EditComp(Tag sheet_container_tag, Repository repo) {
        //选中边框

       __write_boder__(sheet_container_tag,repo,"fD");

        //EDITOR相关
        Tag editorTag = new Tag("div");
        Tag glanceTag = new Tag("div");
        sheet_container_tag.sub(editorTag);
        sheet_container_tag.sub(glanceTag);
        // The editor starts hidden and absolutely positioned at z-index 4; the glance div gets no
        // styling here.
        editorTag.cls("x-editor").css("position", "absolute").css("display", "none").css("z-index", "4").css("padding-left", "0px");
        //MARQUEE
        __write_boder__(sheet_container_tag,repo,"gl");
    }

}
