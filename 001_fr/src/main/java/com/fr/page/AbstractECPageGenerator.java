/*
 * Cuts a result cell report into printed pages. The constructor fixes the paper and report
 * settings. getReportPages sizes the grid, extending it to cover float elements. It collects
 * forced breaks from the cells' page attributes and marks the repeat header and footer rows and
 * columns through the subclass's templateRow and templateColumn. It then runs split on the rows
 * against the printable height and on the columns against the printable width, and crosses the two
 * lists in page order. createPage pairs each row page with each column page in a ReportPage that
 * holds one ClippedECPage.
 */
package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 把一个格子报表按纸张大小分成若干页.
 * <p/>
 * 列和行分开切: 先按可打印的宽(高)依次装列(行), 放不下的列(行)开始新的一页,
 * 格子上"之前分页/之后分页"的设置强制开始新的一页. 重复标题行(列)加在除第一页外每一页的前面,
 * 重复结尾行(列)加在没有包含它们的页的后面. 每一页由一组行区间和一组列区间组成, 区间都是[from, to).
 * <p/>
 * 报表页的顺序按报表设置: 页序为0时先向下再向右, 否则先向右再向下. 页的x, y是它所在的列页和行页的序号.
 */
public abstract class AbstractECPageGenerator implements PageGeneratorProvider {

    /**
     * Source report; every dimension and cell below is read from it.
     */
    protected ResultECReport report;
    /**
     * Paper used for layout; the constructor ensures it is non-null.
     */
    protected PaperSettingProvider paperSetting;
    /**
     * Settings handed to each page; either the report's own or a copy carrying the dynamic paper.
     */
    protected ReportSettingsProvider reportSettings;

    /**
     * @param report       结果报表
     * @param paperSetting 动态指定的纸张设置, 为null时用报表自己的
     */
    protected AbstractECPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        // Three cases follow. With a null paper, the report's own paper is used. With a different
        // paper and ReportSettings available, the settings are cloned carrying the new paper, so
        // pages print on the same paper the layout used. If cloning fails, the layout uses the
        // given paper while the pages keep the report's settings.
        ReportSettingsProvider settings = ReportUtils.getReportSettings(report);
        if (paperSetting == null) {
            paperSetting = settings.getPaperSetting();
        } else if (paperSetting != settings.getPaperSetting() && settings instanceof ReportSettings) {
            // 纸张是动态指定的, 页面上的纸张要跟着变, 所以复制一份报表设置
            try {
                ReportSettings cloned = (ReportSettings) ((ReportSettings) settings).clone();
                cloned.setPaperSetting(paperSetting);
                settings = cloned;
            } catch (CloneNotSupportedException e) {
                // 复制不了时沿用报表的设置, 只是分页按动态纸张算
            }
        }
        if (paperSetting == null) {
            // A report with no paper setting gets a default, so paintWidth and paintHeight never
            // receive null.
            paperSetting = new PaperSetting();
        }
        this.paperSetting = paperSetting;
        this.reportSettings = settings;
    }

    /**
     * 结果行对应的模板行, 判断重复标题/结尾用. 找不到时返回-1.
     */
    protected abstract int templateRow(int row);

    /**
     * 结果列对应的模板列, 判断重复标题/结尾用. 找不到时返回-1.
     */
    protected abstract int templateColumn(int column);

    /**
     * 可打印的宽度(去掉左右页边距后的纸张宽度), FU.
     */
    protected long getPaintWidth() {
        return paintWidth(paperSetting);
    }

    /**
     * 纸张设置下可打印的宽度, FU. 分页时(单元格报表和聚合报表)共用.
     */
    static long paintWidth(PaperSettingProvider paperSetting) {
        // Landscape swaps the axes. For example, a 100 by 150 paper with left and right margins of
        // 10 each gives 80 in portrait and 130 in landscape.
        PaperSize size = paperSetting.getPaperSize();
        Margin margin = paperSetting.getMargin();
        long width = paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? size.getHeight().toFU() : size.getWidth().toFU();
        if (margin != null) {
            // With a null margin the full paper width is printable.
            width -= margin.getLeft().toFU() + margin.getRight().toFU();
        }
        return width;
    }

    /**
     * 可打印的高度(去掉上下页边距, 页眉页脚后的纸张高度), FU.
     */
    protected long getPaintHeight() {
        return paintHeight(paperSetting, reportSettings);
    }

    /**
     * 纸张设置和报表设置(页眉页脚)下可打印的高度, FU. 分页时(单元格报表和聚合报表)共用.
     */
    static long paintHeight(PaperSettingProvider paperSetting, ReportSettingsProvider reportSettings) {
        // Same axis swap as paintWidth. For example, portrait height 150, top and bottom margins
        // 10 each, header 5 and footer 5 give 120. The result can drop to zero or below; split
        // then still places one row per page.
        PaperSize size = paperSetting.getPaperSize();
        Margin margin = paperSetting.getMargin();
        long height = paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE
                ? size.getWidth().toFU() : size.getHeight().toFU();
        if (margin != null) {
            height -= margin.getTop().toFU() + margin.getBottom().toFU();
        }
        if (reportSettings.getHeaderHeight() != null) {
            height -= reportSettings.getHeaderHeight().toFU();
        }
        if (reportSettings.getFooterHeight() != null) {
            height -= reportSettings.getFooterHeight().toFU();
        }
        return height;
    }

    public ReportPageProvider[] getReportPages() {
        int rowCount = report.getRowCount();
        int columnCount = report.getColumnCount();
        // 悬浮元素可以在最后一个格子的下面(右面): 行列要数到它的右下角, 它才落在所在的页上
        for (Iterator it = report.floatIterator(); it.hasNext(); ) {
            // Reads last[0] as the float's last column and row. One is added when last[1]
            // (columns) or last[2] (rows) is more than zero. For example, x 5 with a positive
            // last[1] makes columnCount at least 6.
            Object[] last = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, (FloatElement) it.next());
            columnCount = Math.max(columnCount, ((Point) last[0]).x + (((UNIT) last[1]).more_than_zero() ? 1 : 0));
            rowCount = Math.max(rowCount, ((Point) last[0]).y + (((UNIT) last[2]).more_than_zero() ? 1 : 0));
        }

        // One slot longer than the count, because a break after the last row or column is computed
        // as row plus span.
        boolean[] rowBreaks = new boolean[rowCount + 1];
        boolean[] columnBreaks = new boolean[columnCount + 1];
        collectBreaks(rowBreaks, columnBreaks);

        ReportPageAttrProvider pageAttr = report.getReportPageAttr();
        boolean[] headRows = new boolean[rowCount];
        boolean[] footRows = new boolean[rowCount];
        boolean[] headColumns = new boolean[columnCount];
        boolean[] footColumns = new boolean[columnCount];
        // Without page attributes all flags stay false, so nothing repeats.
        if (pageAttr != null) {
            for (int i = 0; i < rowCount; i++) {
                // The check uses the template index, so every result row expanded from a template
                // header row repeats.
                int t = templateRow(i);
                headRows[i] = in(t, pageAttr.getRepeatHeaderRowFrom(), pageAttr.getRepeatHeaderRowTo());
                footRows[i] = in(t, pageAttr.getRepeatFooterRowFrom(), pageAttr.getRepeatFooterRowTo());
            }
            for (int i = 0; i < columnCount; i++) {
                int t = templateColumn(i);
                headColumns[i] = in(t, pageAttr.getRepeatHeaderColumnFrom(), pageAttr.getRepeatHeaderColumnTo());
                footColumns[i] = in(t, pageAttr.getRepeatFooterColumnFrom(), pageAttr.getRepeatFooterColumnTo());
            }
        }

        // Rows and columns are split independently; each split result is a list of FT arrays.
        List rowPages = split(ReportHelper.getRowHeightList(report), rowCount, getPaintHeight(), rowBreaks, headRows, footRows);
        List columnPages = split(ReportHelper.getColumnWidthList(report), columnCount, getPaintWidth(), columnBreaks, headColumns, footColumns);

        // Every row page is combined with every column page.
        int total = rowPages.size() * columnPages.size();
        ReportPageProvider[] pages = new ReportPageProvider[total];
        // Order 0 keeps the column page fixed and moves down first. With 2 column pages and 3 row
        // pages this gives (0,0),(0,1),(0,2),(1,0) and so on; any other order gives
        // (0,0),(1,0),(0,1).
        boolean downThenOver = reportSettings.getPageOrder() == 0;
        int index = 0;
        if (downThenOver) {
            for (int x = 0; x < columnPages.size(); x++) {
                for (int y = 0; y < rowPages.size(); y++) {
                    pages[index++] = createPage(total, (FT[]) rowPages.get(y), (FT[]) columnPages.get(x), x, y);
                }
            }
        } else {
            for (int y = 0; y < rowPages.size(); y++) {
                for (int x = 0; x < columnPages.size(); x++) {
                    pages[index++] = createPage(total, (FT[]) rowPages.get(y), (FT[]) columnPages.get(x), x, y);
                }
            }
        }
        return pages;
    }

    /**
     * 一页: 一个报表页, 包含一个裁剪页.
     */
    protected ReportPageProvider createPage(int total, FT[] rows, FT[] columns, int x, int y) {
        // Settings are passed only when they are a ReportSettings, which includes the copy made in
        // the constructor.
        ReportPage page = reportSettings instanceof ReportSettings
                ? new ReportPage(report, total, x, y, (ReportSettings) reportSettings)
                : new ReportPage(report, total, x, y);
        page.addClippedPage(new ClippedECPage(report, report, total, paperSetting, rows, columns, x, y));
        return page;
    }

    private static boolean in(int index, int from, int to) {
        // A missing template (-1) or an unset range (negative from) never matches. The range
        // includes both ends: from 0 to 1 covers indexes 0 and 1.
        return index >= 0 && from >= 0 && index >= from && index <= to;
    }

    /**
     * 格子上的分页设置: breaks[i]为true表示第i行(列)要从新的一页开始.
     */
    private void collectBreaks(boolean[] rowBreaks, boolean[] columnBreaks) {
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            CellPageAttr attr = ce.getCellPageAttr();
            // Cells with no page attribute, or with the default one, add no breaks.
            if (attr == null || ComparatorUtils.equals(attr, CellPageAttr.DEFAULT_CELLPAGEATTR)) {
                continue;
            }
            if (attr.isPageBeforeRow()) {
                mark(rowBreaks, ce.getRow());
            }
            if (attr.isPageAfterRow()) {
                // Row plus span, so a merged cell breaks after its last row; row 3 with span 2
                // marks index 5.
                mark(rowBreaks, ce.getRow() + ce.getRowSpan());
            }
            if (attr.isPageBeforeColumn()) {
                mark(columnBreaks, ce.getColumn());
            }
            if (attr.isPageAfterColumn()) {
                mark(columnBreaks, ce.getColumn() + ce.getColumnSpan());
            }
        }
    }

    private static void mark(boolean[] breaks, int index) {
        // 第0行(列)之前的分页没有意义, 最后一行(列)之后的也一样
        if (index > 0 && index < breaks.length - 1) {
            breaks[index] = true;
        }
    }

    /**
     * 把count行(列)切成页, 每页是一组区间: 重复标题, 正文, 重复结尾.
     *
     * @param sizes  行高(列宽)
     * @param count  行(列)数
     * @param avail  一页可用的高(宽), FU
     * @param breaks 强制分页的位置
     * @param heads  重复标题的行(列)
     * @param foots  重复结尾的行(列)
     * @return 每页一个FT[]
     */
    protected static List split(DynamicUnitList sizes, int count, long avail, boolean[] breaks, boolean[] heads, boolean[] foots) {
        List pages = new ArrayList();
        // An empty report still yields one page, holding FT(0, 0).
        if (count <= 0) {
            pages.add(new FT[]{new FT(0, 0)});
            return pages;
        }
        long[] size = new long[count];
        for (int i = 0; i < count; i++) {
            size[i] = sizes.get(i).toFU();
        }
        // footSize totals every footer row wherever it lies; firstFoot is the first footer index,
        // or -1 if there is none.
        long footSize = 0;
        int firstFoot = -1;
        for (int i = 0; i < count; i++) {
            if (foots[i]) {
                footSize += size[i];
                if (firstFoot < 0) {
                    firstFoot = i;
                }
            }
        }

        int start = 0;
        while (start < count) {
            // 这页前面要重复的标题: 在正文开始之前的标题行(列)
            long headSize = 0;
            // Sums every head row before the body start, not only one contiguous block; on the
            // first page start is 0, so nothing is added.
            for (int i = 0; i < start; i++) {
                if (heads[i]) {
                    headSize += size[i];
                }
            }
            // 结尾还没出现时先留出位置
            long reserved = firstFoot >= 0 && firstFoot > start ? footSize : 0;
            // For example, avail 100, heads 20 and reserved 15 give a bodyAvail of 65.
            long bodyAvail = avail - headSize - reserved;

            int end = start;
            long used = 0;
            while (end < count) {
                // The guard end > start always lets the first row in, so a row taller than the
                // page still gets its own page and the loop advances.
                if (end > start && breaks[end]) {
                    break;
                }
                // 结尾行本身到了时, 放得下就不再留位置
                long need = used + size[end];
                // Once the body reaches the footer rows, the reserved room may be used. Continuing
                // the example with firstFoot 8: at row 8, need 70 exceeds 65 but is within 80, so
                // the row is kept.
                if (end > start && need > bodyAvail && !(firstFoot >= 0 && end >= firstFoot && need <= avail - headSize)) {
                    break;
                }
                used = need;
                end++;
            }
            if (end == start) {
                end = start + 1;
            }

            List fts = new ArrayList();
            // Layout is head runs taken from before the body, then the body, then footer runs
            // after the body; footers inside the body are not added again.
            addRuns(fts, heads, 0, start);
            fts.add(new FT(start, end));
            addRuns(fts, foots, end, count);
            pages.add(fts.toArray(new FT[fts.size()]));
            start = end;
        }
        return pages;
    }

    /**
     * 把[from, to)中标记的行(列)按连续的段加成区间.
     */
    private static void addRuns(List fts, boolean[] marks, int from, int to) {
        // For example, marks F,T,T,F,T over 0 to 5 add FT(1,3) and FT(4,5).
        int runStart = -1;
        for (int i = from; i < to; i++) {
            if (marks[i]) {
                if (runStart < 0) {
                    runStart = i;
                }
            } else if (runStart >= 0) {
                fts.add(new FT(runStart, i));
                runStart = -1;
            }
        }
        // A run still open at the end closes at to.
        if (runStart >= 0) {
            fts.add(new FT(runStart, to));
        }
    }
}
