/*
 * Computes a worksheet's result on a background thread and hands it out as pages while the
 * calculation is still running. The first read of cells or of the page set lazily creates the
 * result sheet report4page and starts LayerThread. Its LayerSE walks the template's family
 * members, expands each data group into new PCE cells, copies row heights and closes row pages
 * into page_row_index_ft_list as the paper height fills up. Column pages are fixed once in the
 * constructor from the template column widths. On the reader side, LayerSet turns a page index
 * into a row page and a column page and blocks on lock4ReportPage until the producer has made that
 * row page or finished; the producer notifies that lock when it is far enough ahead or at its end.
 * Formula references resolve through LayerNameSpace, which uses the ancestor chain in the
 * PSINFO_LIST calculator attribute before falling back to every value recorded per template cell,
 * and editing methods throw UnsupportedOperationException.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.FRCacheList;
import com.fr.cache.list.IntList;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.GroupCachedDBDataModel;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.IntReference;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowHunter;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.antlr.ANTLRException;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据默认分栏来计算报表.
 */
public class LayerReport extends ActiveReport {

    /**
     * Gap, in row pages, between the pages already generated and the row page being read; while
     * isWaiting is set, hasPage calls wakeup once fewer than this many pages are ready ahead of
     * the reader.
     */
    private static final int WARNING_LINE = 200;

    /**
     * appendOnePage notifies a blocked reader only once the generated row pages exceed the largest
     * requested row-page index by more than this count.
     */
    private static final int SATISFY_LINE = 100;//线程等待获得页的数量

    /**
     * Calculator attribute key under which ex_concurrent stores the list of PSInfo ancestors of
     * the cell being filled; LayerNameSpace.intersect reads it back from the calculator.
     */
    private static final String PSINFO_LIST = "PSINFO_LIST";

    private Map parameterMap;

    /**
     * Settings of the wrapped sheet, read once in the constructor for the paint area; LayerSet
     * falls back to their paper setting when it is given none.
     */
    private ReportSettingsProvider reportSettings;
    /**
     * True from the moment init_report4page starts the thread until LayerThread.release runs in
     * its finally block; while true the page count is unknown and readers may block in hasPage.
     */
    private boolean executing = false;

    /**
     * Result sheet that the background thread fills and every read accessor returns data from;
     * created once by init_report4page.
     */
    private PageRWorkSheet report4page;

    /**
     * Row pages closed by appendOnePage, each an FT[] holding either the body rows alone or the
     * repeated head rows followed by the body rows; it grows while the thread runs.
     */
    private List page_row_index_ft_list = new ArrayList();
    /**
     * Column pages as FT ranges of column indices; only the constructor adds to this list, so it
     * is complete before any page is read.
     */
    private List page_column_index_ft_list = new ArrayList();

    /**
     * Height left for rows on one page: paper height minus top and bottom margins and header and
     * footer heights, in FU; appendOnePage and pageBreak measure against it.
     */
    private long paperPaintHeight_fu;

    private LayerThread thread;

    /**
     * Monitor taken by shutdown while it sets forceShutDown and calls wakeup.
     */
    private final Object lock = new Object();
    private boolean isWaiting = false;

    /**
     * Highest row-page index any reader has asked for; hasPage raises it and appendOnePage
     * compares the generated page count against it to decide whether readers have enough pages
     * ahead.
     */
    private int largest_index_in_page_row_list = 0;
    /**
     * Monitor on which readers wait for row pages and which the producer notifies; waiting4Pages
     * records that a reader is blocked so notifyAll is issued only when someone waits.
     */
    private final Object lock4ReportPage = new Object();
    private boolean waiting4Pages = false;

    private void wakeup() {
    }

    private void sleepdown() {
    }

    /**
     * 以FRWorkSheet(或者是ActiveReport).
     *
     * @param packee       被包装对象
     * @param parameterMap 参数
     */
    public LayerReport(WorkSheet packee, Map parameterMap) {
        super(packee);
        this.parameterMap = parameterMap;
        this.reportSettings = ReportUtils.getReportSettings(packee);

        //---------------------------------------------------------------------------
        //分页代码：计算页面上可用的面积
        PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
        PaperSize paperSize = paperSetting.getPaperSize();
        Margin margin = paperSetting.getMargin();
        long paperWidth_fu = paperSize.getWidth().toFU(), paperHeight_fu = paperSize.getHeight().toFU();
        // Orientation 1 swaps width and height, so the paint area below is measured on the turned
        // page.
        if (paperSetting.getOrientation() == 1) {
            paperWidth_fu = paperSize.getHeight().toFU();
            paperHeight_fu = paperSize.getWidth().toFU();
        }
        // Width available for columns; it is only used by the column-page split below.
        long paperPaintWidth_fu = paperWidth_fu - margin.getLeft().toFU() - margin.getRight().toFU();

        // Header and footer take space from every page, so they are subtracted along with the
        // margins.
        this.paperPaintHeight_fu = paperHeight_fu -
                margin.getTop().toFU() -
                margin.getBottom().toFU() -
                reportSettings.getHeaderHeight().toFU() -
                reportSettings.getFooterHeight().toFU();

        //分页代码：这里仅仅是列页的算法
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(packee);
        final long ww = 0;
        {
            long w = ww;
            // Greedy split: columns are added to the current page until the running width exceeds
            // the paint width, then that column opens a new page and the width restarts at its own
            // width. Example with paint width 100 and widths 40, 50, 30: column 0 gives FT(0,1),
            // column 1 reaches 90 and widens it to FT(0,2), column 2 reaches 120 and opens
            // FT(2,3).
            FT current_ft = new FT(0, 1);
            // The first page is added before the loop, so even a sheet with no columns ends with
            // one column page, FT(0,1).
            page_column_index_ft_list.add(current_ft);
            for (int ci = 0, clen = packee.getColumnCount(); ci < clen; ci++) {
                w += columnWidthList.get(ci).toFU();
                // The ci > 0 test keeps column 0 on the first page even when it is wider than the
                // paint area, so that page is not left empty; a later over-wide column gets a page
                // to itself.
                if (w > paperPaintWidth_fu && ci > 0) {
                    current_ft = new FT(ci, ci + 1);
                    page_column_index_ft_list.add(current_ft);
                    w = columnWidthList.get(ci).toFU();
                } else {
                    current_ft.setTo(ci + 1);
                }
            }
        }

    }

    /**
     * 根据指定的行和列位置获取一个结果单元格对象.
     * <p/>
     * 该方法避免了使用(CellElement)强制转型.
     *
     * @param column 列位置
     * @param row    行位置
     * @return 结果单元格对象
     */
    @Override
    public ResultCellElement getResultCellElement(int column, int row) {
        // Reads go through init_report4page, so the first access starts the background calculation
        // and later ones see whatever the thread has filled in so far.
        return (ResultCellElement) init_report4page().getCellElement(column, row);
    }

    /**
     * 添加某一结果单元格对象.
     *
     * @param cell 新的结果单元格对象
     */
    @Override
    public void addCellElement(ResultCellElement cell) {
        // Edits from outside, like this one, throw UnsupportedOperationException; the thread adds
        // cells through LayerSE.addCellElement directly on report4page instead.
        throw new UnsupportedOperationException();
    }

    /**
     * 添加某一结果单元格对象.
     *
     * @param cell     新的结果单元格对象
     * @param override 是否覆盖
     */
    @Override
    public void addCellElement(ResultCellElement cell, boolean override) {
        throw new UnsupportedOperationException();
    }

    /**
     * 重写该方法.
     *
     * @param column 列位置
     * @param row    行位置
     * @return 新的结果页单元格对象
     */
    public ResultCellElement getPageCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除某一结果单元格对象.
     *
     * @param cell 结果单元格对象
     * @return 是否删除成功
     */
    @Override
    public boolean removeCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException();
    }

    /**
     * 重写该方法
     *
     * @param column 列位置
     * @param row    行位置
     * @return 被移除的结果页单元格对象
     */
    public ResultCellElement removePageCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 添加一浮动单元格对象.
     *
     * @param floatElement 浮动单元格对象
     */
    @Override
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 将指定的对象向上前进一层
     *
     * @param floatElement 要调整的浮动单元格对象
     */
    @Override
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 将指定的对象移至最前面
     *
     * @param floatElement 要调整的浮动单元格对象
     */
    @Override
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取工作表中所有的单元格对象.
     *
     * @return 所有的单元格迭代子
     */
    @Override
    public Iterator cellIterator() {
        // Iterates over the cells the thread has added up to now; more can appear while executing
        // is true.
        return init_report4page().cellIterator();
    }

    /**
     * 获取所有的浮动单元格对象.
     *
     * @return 浮动单元格对象
     */
    @Override
    public Iterator floatIterator() {
        return init_report4page().floatIterator();
    }

    /**
     * 获取报表的PageSet对象.
     *
     * @param paperSetting 纸张设置
     * @return 报表的PageSet对象
     */
    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // ALERT_INFO comes from the parent class and is logged on every call; constructing
        // LayerSet also runs init_report4page, which starts the calculation if it has not begun.
        FRContext.getLogger().info(ALERT_INFO);
        return new LayerSet(paperSetting);
    }

    /**
     * 获取单元格对象.
     *
     * @param column 列位置
     * @param row    行位置
     * @return 单元格对象
     */
    @Override
    public CellElement getCellElement(int column, int row) {
        return init_report4page().getCellElement(column, row);
    }

    /**
     * 获取单元格中的值, 即不是封装成CellElement但是单元格中的值.
     *
     * @param column 列位置
     * @param row    行位置
     * @return 单元格中的值对应的典型对象
     */
    @Override
    public Object getCellValue(int column, int row) {
        return init_report4page().getCellValue(column, row);
    }

    /**
     * 根据指定的列位置获取某一列的迭代子.
     *
     * @param columnIndex 列索引
     * @return 列的迭代子
     */
    @Override
    public Iterator getColumn(int columnIndex) {
        return init_report4page().getColumn(columnIndex);
    }

    /**
     * 获取工作表中列的数目.
     *
     * @return 列数目
     */
    @Override
    public int getColumnCount() {
        // Column widths are copied from the template in init_report4page, so this reflects the
        // result sheet built from them.
        return init_report4page().getColumnCount();
    }

    /**
     * 根据指定的名称获取浮动单元格对象.
     *
     * @param name 浮动对象的名称
     * @return 与该名称对应的浮动单元格对象
     */
    @Override
    public FloatElement getFloatElement(String name) {
        return init_report4page().getFloatElement(name);
    }

    /**
     * 获取某一行的迭代子.
     *
     * @param rowIndex 指定的行索引
     * @return 对应的迭代子.
     */
    @Override
    public Iterator getRow(int rowIndex) {
        return init_report4page().getRow(rowIndex);
    }

    /**
     * 获取工作表中行的数目.
     *
     * @return 行数目
     */
    @Override
    public int getRowCount() {
        // The row count grows as the thread inserts rows, so it is only final once executing is
        // false.
        return init_report4page().getRowCount();
    }

    /**
     * Insert a new column at specified position in the worksheet.
     *
     * @param columnIndex 列位置
     */
    @Override
    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据位置插入一行.
     *
     * @param rowIndex 指定行位置
     */
    @Override
    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据指定区域获取一组单元格的迭代子.当这个区域的面积为1的时候，即是getCellElement(column,row)
     *
     * @param column
     * @param row
     * @param width
     * @param height
     * @return 单元格迭代子
     */
    @Override
    public Iterator intersect(int column, int row, int width, int height) {
        return init_report4page().intersect(column, row, width, height);
    }

    /**
     * 合并某个区域.
     *
     * @param rowFrom 起始行
     * @param rowTo   结束行
     * @param colFrom 起始列
     * @param colTo   结束列
     */
    @Override
    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Read XML file and store in this Object.
     * <p/>
     * Note: You should know the type of Object Before invoking this method, and test the cast
     *
     * @param reader reader in stream reading
     */
    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();

    }

    /**
     * 移除所有的单元格对象.
     */
    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除所有的浮动单元格对象.
     */
    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除某一单元格对象.
     *
     * @param cell 单元格对象
     * @return 是否删除成功
     */
    public boolean removeCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据指定的位置删除某一单元格对象.
     *
     * @param column 列位置
     * @param row    行位置
     * @return 被删除的单元格对象
     */
    @Override
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除某一列.
     *
     * @param columnIndex 要删除的列的位置
     */
    @Override
    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除浮动单元格对象.
     *
     * @param name 要删除的浮动单元格对象的名称
     * @return 该浮动单元格对象
     */
    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除浮动单元格对象.
     *
     * @param floatElement 要删除的浮动单元格对象
     * @return 是否删除成功
     */
    @Override
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除某一行.
     *
     * @param rowIndex 要删除的行的位置
     */
    @Override
    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * Send the specified float element backward one layer.
     *
     * @param floatElement the float element to be changed.
     */
    @Override
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * Send the specified float element to the back.
     *
     * @param floatElement the float element to be changed.
     */
    @Override
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * Recalculate Worksheet,Clear Previous Result
     *
     * @param report is reference report
     */
    @Override
    public void recalculate(Report report, Map parameterMap) {
        // Recalculation is not offered: the result is produced once by the background thread.
        throw new UnsupportedOperationException();
    }

    /**
     * Recalculate Worksheet
     *
     * @param report is reference report
     */
    @Override
    public List recalculate(Report report, Map parameterMap, boolean reCalRF) {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据指定的行位置和列位置设置相应的值.
     *
     * @param column   列
     * @param row      行
     * @param newValue 新的表达式或者数据等
     */
    @Override
    public void setCellValue(int column, int row, Object newValue) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the map given to the constructor, which LayerThread also hands to LayerSE for the
     * calculation.
     */
    public Map getExecuteParameters() {
        return parameterMap;
    }

    /**
     * Write XML file and store in this Object.
     * <P/>
     * Note: You should know the type of Object Before invoking this method, and test the cast
     *
     * @param writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Lazy set-up run on the first read: the sheet is created, linked to the result workbook,
     * given the template's read-only attributes and column widths, and only then is the thread
     * started, because LayerSE's constructor reads report4page. executing is set before start so
     * readers do not see a finished state before the thread has begun.
     */
    ECReport init_report4page() {
        if (this.report4page == null) {
            this.report4page = new PageRWorkSheet();
            this.report4page.setResultWorkBook(getResultWorkBook());
            this.packee.copyReadOnlyAttr(report4page);
            for (int i = 0; i < packee.getColumnCount(); i++) {
                report4page.setColumnWidth(i, packee.getColumnWidth(i));
            }
            executing = true;
            thread = new LayerThread();
            thread.start();
        }

        return report4page;
    }

    /**
     * Null until init_report4page has run.
     */
    public Thread getLayerThread() {
        return this.thread;
    }

    /*
    * 子线程
    */
    private class LayerThread extends Thread {

        /**
         * Set under lock by shutdown; ex_concurrent, the iterator action's run and appendOnePage
         * check it so the fill stops early.
         */
        private boolean forceShutDown = false;

        private LayerSE layerSE;

        @Override
        public void run() {
            // LayerSE is constructed on this thread, after report4page has been assigned, and
            // registered so live data models are tied to this execution.
            layerSE = new LayerSE(packee, parameterMap);
            //当前执行线程与缓存同步
            SynchronizedLiveDataModelUtils.put(layerSE);
            // release sits in finally so executing drops to false and a blocked reader is woken
            // even when dynamic_ex throws.
            try {
                layerSE.dynamic_ex();
            } finally {
                this.release();
            }
        }

        /**
         * Requests a stop and waits for it: the flag is raised under lock, then the caller polls
         * every 100 ms until release has cleared executing. An interruption is logged and polling
         * continues, so the call returns only after the thread has finished; if the thread is
         * already done it returns at once.
         */
        public void shutdown() {
            if (executing) {
                synchronized (lock) {
                    forceShutDown = true;
                    wakeup();
                }
                while (executing) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }

        /**
         * Runs at the end of run: table data and the namespace lists are freed, and executing is
         * cleared before lock4ReportPage is taken, so a reader that checks executing inside that
         * lock afterwards does not start waiting.
         */
        public void release() {
            layerSE.releaseTableData();
            layerSE.lns.release();
            executing = false;
            synchronized (lock4ReportPage) {
                if (waiting4Pages) {
                    FRContext.getLogger().info(Inter.getLocText(new String[]{"Finally", "Layer-Wake_Up_Thread_For_Page_Retriever"}, new String[]{","}));
                    lock4ReportPage.notifyAll();
                    waiting4Pages = false;
                }
            }
        }
    } //子线程类

    //填充结果页的实现
    //页面的概念在LayerReport中被消化调，只会看到report4page这个报表．
    private class LayerSet implements PageSetProvider {

        /**
         * Row- and column-page index computed by the latest hasPage call; getPage reads them right
         * after, so they are per-call scratch state.
         */
        private int current_index_in_page_row_list = -1, current_index_in_page_column_list = -1;

        /**
         * Page number handed to the next clipped page; getPage sets it to index + 1 after using
         * it.
         */
        private IntReference pageInfo = new IntReference();

        private boolean released = false;

        private PaperSettingProvider paperSetting;

        /**
         * The constructor also triggers init_report4page so pages can be produced as soon as the
         * set exists.
         */
        LayerSet(PaperSettingProvider paperSetting) {
            //如果用户动态指定,则使用动态的,否则使用静态的
            if (paperSetting == null) {
                this.paperSetting = reportSettings.getPaperSetting();
            } else {
                this.paperSetting = paperSetting;
            }
            init_report4page();
        }

        /**
         * While calculating, the count is reported as Integer.MAX_VALUE and isSizePredictable is
         * false; afterwards it is row pages times column pages, e.g. 12 row pages and 3 column
         * pages give 36.
         */
        public int size() {
            return executing ? Integer.MAX_VALUE : page_row_index_ft_list.size() * page_column_index_ft_list.size();
        }

        public boolean isSizePredictable() {
            return !executing;
        }

        /**
         * Builds the page for a flat index that lists all column pages of row page 0, then all of
         * row page 1, and so on. hasPage may block until the thread has produced that row page and
         * fills the two current indices used below; null means a negative index or an index past
         * the finished result.
         */
        public ReportPageProvider getPage(int index) {
            if (index < 0) {
                return null;
            }
            ClippedPageProvider ret = null;

            if (hasPage(index)) {
                // The map names the class to declare for constructor arguments at positions 0, 1
                // and 3 when StableFactory creates the object; the row page is passed as its FT[]
                // (head rows plus body) and the column page is wrapped in a one-element array.
                HashMap retClass = new HashMap();
                retClass.put("0", ResultReport.class);
                retClass.put("1", ResultElementCase.class);
                retClass.put("3", PaperSettingProvider.class);

                ret = (ClippedPageProvider) StableFactory.createNewObject("ClippedECPage", new Object[]{
                        report4page,
                        report4page,
                        Integer.valueOf(String.valueOf(pageInfo.getI())),
                        paperSetting,
                        ((FT[]) page_row_index_ft_list.get(current_index_in_page_row_list)),
                        new FT[]{(FT) page_column_index_ft_list.get(current_index_in_page_column_list)},
                        Integer.valueOf(String.valueOf(current_index_in_page_column_list)),
                        Integer.valueOf(String.valueOf(current_index_in_page_row_list))}, retClass);
                // pageInfo is read above before it is set here, so each clipped page carries the
                // value left by the previous call.
                pageInfo.setI(index + 1);
                ResultReport rr = report4page;

                HashMap pageClass = new HashMap();
                pageClass.put("0", ResultReport.class);

                // The page wraps the whole result report and receives the single clipped page
                // built above, which selects the rows and columns to show.
                ReportPageProvider page = (ReportPageProvider) StableFactory.createNewObject("ReportPage", new Object[]{
                        rr, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")}, pageClass);
                page.addClippedPage(ret);

                return page;
            } else {
                return null;
            }
        }

        /**
         * Row page = index / column pages and column page = index % column pages; with 3 column
         * pages, index 7 is row page 2, column page 1.
         */
        private boolean hasPage(int index) {
            current_index_in_page_row_list = index / (page_column_index_ft_list.size());
            largest_index_in_page_row_list = Math.max(largest_index_in_page_row_list, current_index_in_page_row_list);
            // A value of 0 or less means the requested row page has not been generated yet.
            int extra_page_generated = page_row_index_ft_list.size() - current_index_in_page_row_list;//这里使用num-index是因为缺页了
            // While executing, the reader sets waiting4Pages and waits on lock4ReportPage;
            // executing is checked again inside the lock so a release that already ran cannot
            // leave it waiting. After waking it calls itself again, since the page may still be
            // missing and it may wait once more. Once the thread has ended, a missing page means
            // there is none.
            if (extra_page_generated <= 0 && !isWaiting) {
                if (executing) {
                    try {
                        synchronized (lock4ReportPage) {
                            FRContext.getLogger().info(Inter.getLocText("Layer-Waiting_For_Page_Number") + ":" + index);
                            if (executing) {
                                waiting4Pages = true;
                                lock4ReportPage.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                    return hasPage(index);
                } else {
                    return false;
                }
            }

            // While the producer is flagged as waiting and fewer than WARNING_LINE row pages lie
            // ahead of the reader, wakeup is called.
            if (extra_page_generated < WARNING_LINE && isWaiting) {
                wakeup();
            }

            current_index_in_page_column_list = index % (page_column_index_ft_list.size());

            return true;
        }

        /**
         * Only the first call acts: it stops the thread and waits for it, then frees the namespace
         * lists and the result sheet's cell cache.
         */
        public void release() {
            if (!released) {
                thread.shutdown();//关掉子线程
                thread.layerSE.lns.release();
                LayerReport.this.release();
            }
            released = true;
        }

        public Printable getPrintable(int index) {
            return null;
        }

        public PageSetProvider traverse4Export() {
            return this.isPageCached() ? this : null;
        }

        public boolean isPageCached() {
            return true;
        }

    } //LayerSet类

    /**
     * Namespace pushed on the calculator by LayerSE; it resolves cell references in formulas
     * against values already produced and serves as the IntersectAction for ranges.
     */
    private class LayerNameSpace extends AbstractNameSpace implements ColumnRowRange.IntersectAction {

        /**
         * Indexed by template row, then template column; each slot holds the single value produced
         * so far for that template cell, or a list once it has produced several. Row arrays are
         * allocated on first use.
         */
        private Object[][] value2D;

        LayerNameSpace() {
            value2D = new Object[packee.getRowCount()][];
        }

        /**
         * Records a new value for template cell (column,row): an empty slot takes the value, a
         * second value turns the slot into an FRCacheList holding both, later values are appended,
         * and Delegate slots are left unchanged. Rows at or beyond the template row count are
         * ignored. Example: values 5, 7, 9 give 5, then [5, 7], then [5, 7, 9].
         */
        private void refreshColumnRowEl(int column, int row, Object el) {
            if (value2D.length > row) {
                Object[] v_array = value2D[row];
                if (v_array == null) {
                    v_array = new Object[packee.getColumnCount()];
                    value2D[row] = v_array;
                }

                if (v_array[column] != null) {
                    Object obj = v_array[column];
                    if (obj instanceof Delegate) {
                        return;
                    } else if (obj instanceof List) {
                        ((List) obj).add(el);
                    } else {
                        List new_obj = new FRCacheList(2048, "V2D");
                        new_obj.add(obj);
                        new_obj.add(el);
                        v_array[column] = new_obj;
                    }
                } else {
                    v_array[column] = el;
                }
            }
        }

        /**
         * 获取变量对象.
         *
         * @param var 变量名称
         * @return 变量名称对应的对象
         */
        @Override
        public Object getVariable(Object var, CalculatorProvider calculator) {
            // A single ColumnRow is widened to a one-cell range so both kinds take the resolve
            // path, which calls back into intersect.
            if (var instanceof ColumnRow) {
                var = ColumnRowRange.columnRow2Range((ColumnRow) var);
            }

            if (var instanceof ColumnRowRange) {
                // References written with a bracket followed by a colon only produce a logged
                // error; they are still resolved like any other range.
                if (var.toString().matches("\\w*\\[{1}\\w*\\:{1}\\S*")) {
                    FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_adFormula"));
                }

                return ((ColumnRowRange) var).resolve(calculator, this);
            } else if (var instanceof SheetIntervalLiteral) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_sheets"));
            }

            return null;
        }

        /**
         * Resolves a referenced template rectangle in three steps: the value of an ancestor built
         * from exactly the referenced cell; otherwise the values inside the innermost ancestor
         * whose template rect holds the current cell; otherwise everything recorded for the
         * rectangle in value2D. The first two steps return an FArray even for one value, and only
         * the last one uses width and height.
         */
        public Object intersect(CalculatorProvider c, int column, int row, int width, int height) {
            //如果PSINFO_LIST中有对应的单元格, 则直接使用它啦
            List psinfoList = (List) c.getAttribute(PSINFO_LIST);
            // Both attributes are set by LayerSE: the list in ex_concurrent and the current member
            // in generateGroupIterator.
            LayerSheetExecuter.LayerFamilyMember currentFmailyMember = (LayerSheetExecuter.LayerFamilyMember) c.getAttribute(LayerSheetExecuter.LayerFamilyMember.class);
            PSInfo parentPSInfo = findParentIfInResovle(column, row, psinfoList);
            if (parentPSInfo != null) {
                List res_v_list = new ArrayList();
                res_v_list.add(parentPSInfo.cell.getValue());
                return new FArray(res_v_list);
            }

            //如果当前单元格和引用的最小父单元格, 在同一个最外层的父单元格里面
            PCE ce = findCommonParentPce(psinfoList, currentFmailyMember);
            if (ce != null) {
                List res_v_list = resovleInCommonParentRect(column, row, ce);
                return new FArray(res_v_list);
            }

            return oldIntersect(column, row, width, height); 
        }

        /**
         * Flattens every value recorded for template cells inside the rectangle, unwrapping
         * Delegate, FArray and list entries; one value is returned as itself and no values give an
         * empty FArray. Example: if A1 produced [1, 2] and A2 produced 3, A1:A2 yields FArray [1,
         * 2, 3].
         */
        private Object oldIntersect(int column, int row, int width, int height) {
            List res_v_list = new ArrayList();
            for (int hi = 0; hi < height; hi++) {
                int ri = row + hi;
                if (value2D.length > ri) {
                    Object[] el_array = value2D[ri];
                    if (el_array != null) {
                        for (int wi = 0; wi < width; wi++) {
                            int ci = column + wi;
                            if (el_array.length > ci) {
                                Object el = el_array[ci];
                                if (el instanceof Delegate) {
                                    el = ((Delegate) el).getObject();
                                }

                                if (el instanceof FArray) {
                                    res_v_list.addAll(((FArray) el).toList());
                                } else if (el instanceof List) {
                                    res_v_list.addAll(((List) el));
                                } else if (el != null) {
                                    res_v_list.add(el);
                                }
                            }
                        }
                    }
                }
            }

            Object res = null;
            if (res_v_list == null) {
                res = Primitive.NULL;
            } else if (res_v_list.size() == 1) {
                res = res_v_list.get(0);
            } else {
                res = new FArray(res_v_list);
            }

            return res == null ? Primitive.NULL : res;
        }


        /**
         * 在当前父单元格内, 解析数据
         * 比如父单元格(A1,A2), 内部值为A3和A4, 内部引用B1和B2
         * 那么需要解析的单元格X域只可能是内部引用, 因此列数上 要么就是和X一样大,要么为1.
         */
        private List resovleInCommonParentRect(int column, int row, PCE ce) {
            // Scans the result rows covered by the parent cell, from its row for rectHight rows,
            // in the referenced column, and keeps values of PCE cells that start on the scanned
            // row and were made from the referenced template row. Example: a parent at result row
            // 10 with rectHight 4 scans rows 10 to 13.
            List res_v_list = new ArrayList();

            int begin = ce.getRow();
            int len = ce.getRectHight();
            for (int _row = begin; _row < begin + len; _row++) {
                CellElement cellElement = report4page.getCellElement(column, _row);
                if (cellElement instanceof PCE) {
                    PCE pce = (PCE) cellElement;
                    if (pce != null) {
                        // The getRow() == _row test counts a cell spanning several rows only once,
                        // on its first row.
                        if (pce.getRow() == _row
                                && pce.getCe_from().getRow() == row) {
                            res_v_list.add(cellElement.getValue());
                        }
                    }
                }
            }
            return res_v_list;
        }

        /**
         * Walks the ancestor chain from innermost outward and returns the first ancestor cell
         * whose template rect contains the template position of the cell being computed, or null
         * if none does.
         */
        private PCE findCommonParentPce(List psinfoList, LayerSheetExecuter.LayerFamilyMember currentFmailyMember) {
            PCE ce = null;
            for (int i = psinfoList.size() - 1; i >= 0; i--) {
                PSInfo psInfo = (PSInfo) psinfoList.get(i);
                Rect rect = psInfo.lfm.rect;
                if (rect.contain(currentFmailyMember.current_cr.row, currentFmailyMember.current_cr.column)) {
                    ce = psInfo.cell;
                    break;
                }
            }
            return ce;
        }

        /**
         * Returns the innermost ancestor whose cell came from exactly the referenced template
         * position, or null; a reference to an enclosing group cell thus yields that group's
         * current value rather than all its values.
         */
        private PSInfo findParentIfInResovle(int column, int row, List psinfoList) {
            boolean isParent = false;
            for (int i = psinfoList.size() - 1; i >= 0; i--) {
                PSInfo psInfo = (PSInfo) psinfoList.get(i);
                PCE cell = psInfo.cell;
                if (cell.getCe_from().getRow() == row
                        && cell.getCe_from().getColumn() == column) {
                    return psInfo;
                }
            }
            return null;
        }

        /**
         * Only list slots are cleared; slots holding a single value stay as they are.
         */
        public void release() {
            for (int i = 0; i < value2D.length; i++) {
                if (value2D[i] != null) {
                    for (int j = 0; j < value2D[i].length; j++) {
                        Object el = value2D[i][j];
                        if (el instanceof List) {
                            ((List) el).clear();
                        }
                    }
                }
            }
        }
    }

    /*
     * FR引擎核心类
     */
    public class LayerSE extends LayerSheetExecuter {

        /**
         * report4page seen as a PageECReport; the thread adds cells and row heights to it.
         */
        private PageECReport _report4page;

        /**
         * Namespace for cell references; the hyperlink and highlight code takes it off the
         * calculator temporarily and pushes it back.
         */
        private LayerNameSpace lns;

        /**
         * Height in FU of the rows already on the open page, including repeated head rows;
         * compared against paperPaintHeight_fu in checkPageBreakAfterInsert.
         */
        private long current_page_height_fu = 0;

        /**
         * current_page_head_rows are the result rows repeated at the top of the open page;
         * next_page_head_rows are collected by insertRowHeights and take over when a page is
         * closed.
         */
        private FT current_page_head_rows = null, next_page_head_rows = null;

        LayerSE(WorkSheet report, Map parameterMap) {
            super(report, parameterMap);
            this._report4page = LayerReport.this.report4page;
            ((AbstractECReport) _report4page).cacheCellElement(4 * 1024, 2, true);
            //---- 命名空间 ----
            lns = new LayerNameSpace();
            // Pushed once here; hyperlink and highlight handling push it back after swapping in
            // lvns.
            calculator.pushNameSpace(lns);// ----
        }

        /**
         * Closes a row page: the body range ft is stored with the current head rows in front, the
         * head rows for the next page are copied from next_page_head_rows, and the page height
         * restarts at the height of those head rows. The copy matters because insertRowHeights
         * keeps changing next_page_head_rows.
         */
        private void appendOnePage(FT ft) {
            if (current_page_head_rows != null) {
                page_row_index_ft_list.add(new FT[]{current_page_head_rows, ft});//每一页都加上表头
            } else {
                page_row_index_ft_list.add(new FT[]{ft});
            }

            if (next_page_head_rows != null) {
                current_page_head_rows = new FT(next_page_head_rows.getFrom(), next_page_head_rows.getTo());
            }
            current_page_height_fu = 0;
            if (current_page_head_rows != null) {
                for (int ri = current_page_head_rows.getFrom(); ri < current_page_head_rows.getTo(); ri++) {
                    current_page_height_fu += _report4page.getRowHeight(ri).toFU();
                }
            }


            // Once more than SATISFY_LINE row pages lie beyond the furthest page a reader asked
            // for, a blocked reader is woken and sleepdown is called. Example: with readers at row
            // page 20, this holds from the 121st row page on, since 121 - 20 = 101.
            if (!thread.forceShutDown && (page_row_index_ft_list.size() - largest_index_in_page_row_list) > SATISFY_LINE) {
                synchronized (lock4ReportPage) {
                    if (waiting4Pages) {
                        FRContext.getLogger().info(Inter.getLocText("Layer-Generated_Pages") + ":" + page_row_index_ft_list.size());
                        FRContext.getLogger().info(Inter.getLocText("Layer-Wake_Up_Thread_For_Page_Retriever"));
                        lock4ReportPage.notifyAll();
                        waiting4Pages = false;
                    }
                }
                sleepdown();
            }
        }

        /*
         * 动态报表的填充.
         */
        public void dynamic_ex() {
            // Default parents and the family member tree must exist before do_fill walks them.
            SheetUtils.calculateDefaultParent(report);
            this.buildGenealogy();

            // One FT is shared by the whole fill: pageBreak moves it forward, so it always holds
            // the rows of the still-open page.
            FT current_ft = new FT(0, 0);

            do_fill(current_ft);

            //剩余的行作为最后一页
            if (current_ft.to > current_ft.from) {
                appendOnePage(current_ft);
            }
        }

        //把根节点加入队列，进行计算
        private void do_fill(FT current_ft) {
            // dealwith_layer collects the root family members; they start with the sheet's result
            // set, no row filter, no row offset and no ancestor list.
            List layer_one_list = new ArrayList();
            dealwith_layer(layer_one_list);
            ex_FamilyMemberArray((LayerSheetExecuter.LayerFamilyMember[]) layer_one_list.toArray(new LayerSheetExecuter.LayerFamilyMember[layer_one_list.size()]), resultSet, null, 0, current_ft, null);
        }

        //一起插入队列中的
        private int ex_FamilyMemberArray(LayerSheetExecuter.LayerFamilyMember[] fm_array, DataModel rs,
                                         int[] source_row_indices, int base_inserted_rows,
                                         FT current_ft, List psinfo_list) {
            // Each batch of concurrent members is handed to the action's run; the action sums the
            // rows inserted, and that total is returned so callers can shift later cells down.
            LayerSEFamilyMemberIteratorAction action =
                    new LayerSEFamilyMemberIteratorAction(rs, source_row_indices, base_inserted_rows, current_ft, psinfo_list);
            iterateFamilyMemberArray(fm_array, action);
            return action.res_inserted_rows;
        }

        //如果数据需要缓存，则返回true
        public boolean needDataGroupCache() {
            // Caching is skipped when there is no data column or when its grouper is a
            // FunctionGrouper in divide mode 1; any other data column gets a
            // GroupCachedDBDataModel keyed on its column.
            return dsColumn != null && !(dsColumn.getGrouper() instanceof FunctionGrouper && ((FunctionGrouper) dsColumn.getGrouper()).getDivideMode() == 1);
        }

        //需要缓存的情况下，生成一个keyColumnName
        public String getKeyColumnName() {
            if (needDataGroupCache()) {
                return TableDataColumn.getColumnName(dsColumn.getColumn());
            } else {
                return null;
            }
        }

        /**
         * 生成对应的GroupIterator.
         *
         * @param fmw                家谱成员
         * @param rs                 记录集
         * @param source_row_indices 记录集中的行索引
         * @return 迭代器
         */
        private Iterator generateGroupIterator(LayerSheetExecuter.LayerFamilyMember fmw, DataModel rs, int[] source_row_indices) {
            // A column index below -1 means the member is not read from rs: its cell value becomes
            // one group, or one group per element for an FArray when the expand direction is 0.
            // Otherwise the DSColumn yields groups from rs limited to source_row_indices.
            int fmw_column_index = fmw.getColumnIndex(rs);

            // Stored so LayerNameSpace.intersect knows which template cell is being computed while
            // formulas here and below are evaluated.
            calculator.setAttribute(LayerSheetExecuter.LayerFamilyMember.class, fmw);
            if (fmw_column_index < -1) {
                Object value = fmw.current.getValue();
                if (value instanceof Formula) {
                    String content = ((Formula) value).getContent();
                    try {
                        // The first character of the content is dropped before evaluation; on
                        // failure the error is logged and the Formula object itself stays as the
                        // value.
                        value = (calculator.evalValue(content.substring(1)));
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                } else if (value instanceof DSColumn) {
                    value = "";
                } else if (value instanceof String) {
                    value = (BaseUtils.textToString((String) value));
                }

                //如果是一个FArray并且扩展方向为0的情况下，应该以每一格作为一个group
                if (value instanceof FArray && fmw.current.getCellExpandAttr() != null && fmw.current.getCellExpandAttr().getDirection() == 0) {
                    Group[] groups = new Group[((FArray) value).length()];
                    for (int fi = 0, len = ((FArray) value).length(); fi < len; fi++) {
                        groups[fi] = new Group(((FArray) value).elementAt(fi), new int[0]);
                    }
                    return Arrays.asList(groups).iterator();
                } else {
                    // Constant groups carry an empty row array, so their sons receive an empty
                    // source_row_indices.
                    return Arrays.asList(new Group[]{new Group(value, new int[0])}).iterator();
                }
            }
            return ((DSColumn) fmw.current.getValue()).dataIterator(rs, fmw_column_index, source_row_indices, calculator);
        }

        /*
         * 顺次处理, 尽量使得每一行在同一列的算法正确性...
         * 
         * fmw_array是同一级别的家谱成员, 不同级别的家谱成员是不会在这里进行处理的
         * 
         * 把每组数据都放到一个family member里面,处理fmwNum个member
         */
        private int ex_concurrent(LayerSheetExecuter.LayerFamilyMember[] concurrent_fmw_array, DataModel rs,
                                   int fmw_range, int[] source_row_indices,
                                   int base_inserted_rows, FT current_ft, List psinfo_list) {
            //then create the PageCellElements
            int res_inserted_rows = 0;

            // Fills concurrent members side by side: each round takes the next group of every
            // member that still has one and places their copies on the same band of rows, then
            // shifts base_inserted_rows by the tallest expansion of that round. fmw_range is the
            // template height of the block, and the return value is the total number of rows
            // added.
            Iterator[] concurrent_groupIt_array = new Iterator[concurrent_fmw_array.length];
            // deal with psinfo_list
            if (psinfo_list == null) {
                // The outermost call creates the ancestor list and publishes it for
                // LayerNameSpace; nested calls receive and reuse the same list.
                psinfo_list = new ArrayList();
                calculator.setAttribute(PSINFO_LIST, psinfo_list);
            }
            for (int _fi = 0; _fi < concurrent_fmw_array.length; _fi++) {
                // markDelay has to run before the sons are filled so ex_sons can split them into
                // immediate and delayed ones.
                markDelay(concurrent_fmw_array[_fi]);
                concurrent_groupIt_array[_fi] = generateGroupIterator(concurrent_fmw_array[_fi], rs, source_row_indices);
            }
            int _gi = -1, group_inserted_rows = 0;
            // Depth of this level in the ancestor list; entries at this index or beyond belong to
            // this level or deeper ones and are removed when the level ends.
            int layer_index = psinfo_list.size();

            // Ends when every iterator is exhausted or a shutdown has been requested.
            for (int[] _hasNext = new int[0]; (_hasNext = __iterator_array_has_next(concurrent_groupIt_array)).length > 0 && !thread.forceShutDown;) {
                group_inserted_rows = 0;

                //把这几个fmw都放在同一行
                _gi++;
                for (int _i = 0; _i < _hasNext.length; _i++) {
                    int current_fmw_group_inserted_rows = 0;
                    int array_index = _hasNext[_i];
                    Group group = (Group) concurrent_groupIt_array[array_index].next();
                    LayerSheetExecuter.LayerFamilyMember fmw = concurrent_fmw_array[array_index];

                    //first try to insert ...
                    int new_row_index = _gi > 0 ? (fmw.current.getRow() + base_inserted_rows + fmw_range) : fmw.current.getRow() + base_inserted_rows;
                    int current_row_count = _report4page.getRowCount();
                    // For the first member placed at row 0, the row count is treated as 0 so that
                    // its rows are always created through insertRowHeights.
                    if (_i == 0 && new_row_index == 0) {
                        current_row_count = 0;
                    }
                    // Rows are only appended at the end, enough to reach the bottom of the new
                    // cell. Example: new row 5, row span 1 and 5 existing rows insert one row at
                    // index 5; if the rows already exist nothing is inserted and
                    // inserted_row_indices stays null.
                    int row_count_to_insert = new_row_index + fmw.current.getRowSpan() - current_row_count;
                    int[] inserted_row_indices = null;
                    if (row_count_to_insert > 0) {
                        inserted_row_indices = insertRowHeights(row_count_to_insert, current_row_count, fmw);
                    }
                    //create new cell element
                    PCE new_ce = createNewCellElement(fmw.current, fmw.current.getColumn(), new_row_index, fmw.current.getColumnSpan(), fmw.current.getRowSpan(), fmw.current.getValue());

                    // set new_ce value
                    Object new_ce_v = group.getValue();
                    new_ce.setValue(new_ce_v);

                    dealWithNewCell(fmw, psinfo_list, new_ce, current_ft, inserted_row_indices);

                    // Each group after the first has taken fmw_range new rows, which count as this
                    // member's expansion.
                    if (_gi > 0) {
                        current_fmw_group_inserted_rows = fmw_range;
                    }
                    if (fmw.sons != null) {
                        current_fmw_group_inserted_rows = ex_sons(rs, base_inserted_rows,
                                current_ft, psinfo_list, layer_index, current_fmw_group_inserted_rows,
                                group, fmw, new_ce);
                    }
                    // Members in the same round share rows, so the band grows by the largest of
                    // their expansions, not by the sum.
                    group_inserted_rows = Math.max(group_inserted_rows, current_fmw_group_inserted_rows);
                    if (thread.forceShutDown) {
                        break;
                    }
                }
                base_inserted_rows = base_inserted_rows + group_inserted_rows;
                res_inserted_rows = res_inserted_rows + group_inserted_rows;
            }

            // Drops the ancestor entries added by this level so the caller sees its own chain
            // again.
            removePsInfoAfterIndex(psinfo_list, layer_index);

            return res_inserted_rows;
        }

        //同行对齐
        //调整第一层的RectHight时使用处理Rect的方法
        private int ex_sons(DataModel rs, int base_inserted_rows, FT current_ft,
                            List psinfo_list, int layer_index, int current_fmw_group_inserted_rows, Group group,
                            LayerSheetExecuter.LayerFamilyMember fmw, PCE new_ce) {

            // Registers this cell as the innermost ancestor before its sons run, so their formulas
            // and hyperlinks see the current group value.
            dealWithpsinfo_list(psinfo_list, layer_index, fmw, new_ce);

            // Sons whose formulas read descendants of this member were marked delayed by markDelay
            // and run after the others.
            List noDelaySons = new ArrayList();
            List delaySons = new ArrayList();

            // 按是否延迟计算将孩子分到两个list中
            for (int i = 0; i < fmw.sons.size(); i++) {
                LayerSheetExecuter.LayerFamilyMember son = (LayerSheetExecuter.LayerFamilyMember) fmw.sons.get(i);
                if (!son.isDelay()) {
                    noDelaySons.add(fmw.sons.get(i));
                } else {
                    delaySons.add(fmw.sons.get(i));
                }
            }

            //先计算不需要延迟的孩子
            int sons_fmw_group_inserted_rows = ex_FamilyMemberArray(
                    (LayerSheetExecuter.LayerFamilyMember[]) noDelaySons.toArray(new LayerSheetExecuter.LayerFamilyMember[noDelaySons.size()]),
                    rs,
                    group.getArray(),
                    base_inserted_rows + current_fmw_group_inserted_rows,
                    current_ft,
                    psinfo_list
            );
            // The member's expansion is its own group offset plus the non-delayed sons' rows;
            // rectHight then becomes the template rect height plus those rows, e.g. a 2-row rect
            // whose sons added 6 rows covers 8 result rows, and the cell is registered again as
            // innermost ancestor before the delayed sons run.
            current_fmw_group_inserted_rows += sons_fmw_group_inserted_rows;

            //计算完成后就确定了处理的节点的大小，大小是节点大小加上展开行的大小
            new_ce.setRectHight(fmw.rect.bottom - fmw.rect.top + 1 + sons_fmw_group_inserted_rows);
            // 处理当前层对应的行和列,把加工之后的PCE存入list
            dealWithpsinfo_list(psinfo_list, layer_index, fmw, new_ce);
            //然后再来处理需要延迟计算的孩子
            ex_FamilyMemberArray(
                    (LayerSheetExecuter.LayerFamilyMember[]) delaySons.toArray(new LayerSheetExecuter.LayerFamilyMember[delaySons.size()]),
                    rs,
                    group.getArray(),
                    base_inserted_rows + current_fmw_group_inserted_rows,
                    current_ft,
                    psinfo_list
            );
            // Delayed sons run last, once rectHight is set, so their formulas can read the
            // parent's area through LayerNameSpace; the rows they insert are not part of this
            // returned total.
            return current_fmw_group_inserted_rows;
        }

        /**
         * Marks a son as delayed when its formula references any descendant of this member, so it
         * is computed after the cells it depends on. Example: A1 with sons B1 holding =SUM(C1) and
         * C1: C1 is a descendant, so B1 is delayed. Sons that are not formulas are not marked
         * here.
         */
        void markDelay(LayerSheetExecuter.LayerFamilyMember layerFamilyMember) {

            if (layerFamilyMember.sons == null) {
                return;
            }

            Iterator iterator = layerFamilyMember.sons.iterator();
            List sonsColumnRow = getSonsColumnRow(layerFamilyMember);
            while (iterator.hasNext()) {
                LayerSheetExecuter.LayerFamilyMember son = (LayerSheetExecuter.LayerFamilyMember) iterator.next();
                Object value = son.current.getValue();
                if (!(value instanceof Formula)) {
                    continue;
                }
                Formula formula = (Formula) value;
                // References are compared with descendant template positions through
                // List.contains, which relies on ColumnRow.equals.
                ColumnRow[] columnRows = extractColumnRow(formula.getPureContent());

                // 公式引用了当前节点的子孙单元格时，延迟计算
                for (int i = 0; i < columnRows.length; i++) {
                    if (sonsColumnRow.contains(columnRows[i])) {
                        son.setDelay(true);
                    }
                }
            }
        }

        /**
         * Depth-first list of the template positions of all descendants, not only direct sons;
         * empty for a member without sons.
         */
        private List getSonsColumnRow(LayerSheetExecuter.LayerFamilyMember layerFamilyMember) {
            List list = new ArrayList();
            if (layerFamilyMember.sons == null) {
                return list;
            }
            for (int i = 0; i < layerFamilyMember.sons.size(); i++) {
                LayerSheetExecuter.LayerFamilyMember son = (LayerSheetExecuter.LayerFamilyMember) layerFamilyMember.sons.get(i);
                list.add(son.current_cr);
                list.addAll(getSonsColumnRow(son));
            }
            return list;
        }

        /**
         * Collects the cell positions a formula uses; a parse failure yields no references, so the
         * son is not delayed.
         */
        private ColumnRow[] extractColumnRow(String formulaContent) {
            try {
                Expression parse = calculator.parse(formulaContent);
                ColumnRowHunter tinyHunter = new ColumnRowHunter();
                parse.traversal4Tiny(tinyHunter);
                return tinyHunter.getColumnRowBooty();
            } catch (ANTLRException e) {
                return new ColumnRow[0];
            }

        }

        /**
         * Extends a parent cell down over the rows its sons inserted and re-adds it with override
         * so the stored cell has the new span; zero or fewer rows leave it unchanged.
         */
        private void addCell(int sons_fmw_group_inserted_rows, PCE new_ce) {
            if (sons_fmw_group_inserted_rows > 0) {
                new_ce.setRowSpan(new_ce.getRowSpan() + sons_fmw_group_inserted_rows);
                addCellElement(new_ce, true);
            }
        }

        /**
         * Truncates the chain to this level's depth and appends this member's cell, so the list
         * always ends with the innermost current ancestor.
         */
        private List dealWithpsinfo_list(List psinfo_list, int layer_index, LayerSheetExecuter.LayerFamilyMember fmw, PCE new_ce) {
            // add the left parent cell element into psinfo_list
            removePsInfoAfterIndex(psinfo_list, layer_index);
            psinfo_list.add(new PSInfo(fmw, new_ce));
            return psinfo_list;
        }

        /**
         * Removes from the end, so earlier indices stay valid during the loop.
         */
        private void removePsInfoAfterIndex(List psinfo_list, int layer_index) {
            if (psinfo_list.size() > layer_index) {
                for (int li = psinfo_list.size() - 1; li >= layer_index; li--) {
                    psinfo_list.remove(li);
                }
            }
        }

        /**
         * The value is recorded in lns before hyperlinks and checks run, and pageBreak comes last
         * because it also stores the cell in the result sheet.
         */
        private void dealWithNewCell(LayerSheetExecuter.LayerFamilyMember fmw, List psinfo_list,
                                     PCE new_ce, FT current_ft, int[] inserted_row_indices) {
            //处理highlight
            dealwith_highlight(new_ce, _report4page);
            // Keyed by template position, not result position, so all copies of one template cell
            // gather in the same value2D slot.
            lns.refreshColumnRowEl(fmw.current.getColumn(), fmw.current.getRow(), new_ce.getValue());
            dealWithHyperLink(new_ce, psinfo_list);
            checkUnSupportedFucntion(new_ce);
            // the last operation is pageBreak 
            pageBreak(new_ce, current_ft, inserted_row_indices);
        }

        /**
         * Appends rows at current_row_count, copying heights from the last rows of the template
         * cell's span. Example: a template cell at row 2 with span 3 and 2 rows to insert copies
         * template rows 3 and 4.
         */
        private int[] insertRowHeights(int row_count_to_insert, int current_row_count, LayerSheetExecuter.LayerFamilyMember fmw) {
            int[] inserted_row_indices = new int[row_count_to_insert];
            DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(_report4page);

            int source_row_index_from = (fmw.current.getRow() + fmw.current.getRowSpan() - row_count_to_insert);
            for (int i = 0; i < row_count_to_insert; i++) {
                int __ori_row_index = source_row_index_from + i;
                int __new_row_index = current_row_count + i;

                long i_row_height_fu = report.getRowHeight(__ori_row_index).toFU();
                rowHeightList.insert(__new_row_index);
                rowHeightList.set(__new_row_index, FU.getInstance(i_row_height_fu));
                inserted_row_indices[i] = __new_row_index;

                // Repeated head rows of the template are mapped to result rows: the first head row
                // starts or extends next_page_head_rows, later head rows extend it to the new row,
                // and a head range ending at row 1 is used as it is.
                if (repeat_page_head_rows != null) {
                    if (repeat_page_head_rows.getFrom() == __ori_row_index) {
                        if (next_page_head_rows != null && next_page_head_rows.getTo() >= __new_row_index) {
                            next_page_head_rows.setTo(__new_row_index + 1);
                        } else {
                            next_page_head_rows = new FT(__new_row_index, __new_row_index + 1);
                        }
                    } else if (repeat_page_head_rows.getFrom() < __ori_row_index && repeat_page_head_rows.getTo() > __ori_row_index) {
                        if (next_page_head_rows == null) {
                            next_page_head_rows = new FT(0, 0);
                        }
                        next_page_head_rows.setTo(__new_row_index + 1);
                    } else if (repeat_page_head_rows.getTo() == 1) {
                        next_page_head_rows = repeat_page_head_rows;//对于第一行实际上一直是0-行高的，所以Next就是Repeat
                    }
                }
            }
            return inserted_row_indices;
        }

        /**
         * Turns a cell's page attribute into a break row: a break before the row uses the cell's
         * row, a break after uses the row just below its span. Example: a cell at row 8 with span
         * 2 and break after gives 10; no attribute leaves -1.
         */
        private void pageBreak(PCE new_ce, FT current_ft, int[] inserted_row_indices) {
            int page_break_row_index = -1;
            CellPageAttr cpa = new_ce.getCellPageAttr();
            if (cpa != null) {
                if (cpa.isPageBeforeRow()) {
                    page_break_row_index = new_ce.getRow();
                } else if (cpa.isPageAfterRow()) {
                    page_break_row_index = (new_ce.getRow() + new_ce.getRowSpan());
                }
            }

            // A break that falls before the rows being inserted closes the open page there and
            // opens an empty one at the break row.
            if (checkPageBreakBeforeInsert(page_break_row_index, current_ft, inserted_row_indices)) {
                appendOnePage(new FT(current_ft.from, page_break_row_index));
                current_ft.setFrom(page_break_row_index);
                current_ft.setTo(page_break_row_index);
            }

            // Each inserted row is added to the page height; a page closes before a row that is
            // the break row or that pushes the height past paperPaintHeight_fu, and that row
            // starts the next page. Example: paint height 1000 and a page at 950; a row of 80
            // makes 1030, so the page ends before it and the new page holds the head rows plus 80.
            if (inserted_row_indices != null) {
                for (int i = 0; i < inserted_row_indices.length; i++) {
                    int rowIndex = inserted_row_indices[i];
                    long i_row_height_fu = _report4page.getRowHeight(rowIndex).toFU();
                    current_page_height_fu += i_row_height_fu;

                    if (checkPageBreakAfterInsert(page_break_row_index, rowIndex, current_ft)) {
                        appendOnePage(new FT(current_ft.from, current_ft.to));
                        current_ft.setFrom(rowIndex);
                        current_ft.setTo(rowIndex + 1);
                        // appendOnePage reset the height to the head rows, so the row that opened
                        // the new page is added back.
                        current_page_height_fu += i_row_height_fu;
                    } else {
                        current_ft.setTo(rowIndex + 1);
                    }
                }
            }
            // A break directly after the last inserted row closes the page at the break.
            if (page_break_row_index > current_ft.from
                && inserted_row_indices != null
                && inserted_row_indices[inserted_row_indices.length - 1] + 1 == page_break_row_index) {
                appendOnePage(new FT(current_ft.from, page_break_row_index));
                current_ft.setFrom(page_break_row_index);
                current_ft.setTo(page_break_row_index);
            }  
            // The cell is stored only after the page ranges include its rows.
            addCellElement(new_ce);
        }

        private void addCellElement(ResultCellElement new_ce) {
            indexCellElementRect(new_ce);
            _report4page.addCellElement(new_ce);
        }

        private void addCellElement(ResultCellElement new_ce, boolean override) {
            indexCellElementRect(new_ce);
            _report4page.addCellElement(new_ce, override);
        }

        private void indexCellElementRect(ResultCellElement ce) {
        }

        /**
         * True when the break lies past the page start and no rows were inserted or the first
         * inserted row lies beyond the break.
         */
        private boolean checkPageBreakBeforeInsert(int page_break_row_index, FT current_ft, int[] inserted_row_indices) {
            return page_break_row_index > current_ft.from
                    && (inserted_row_indices == null || inserted_row_indices[0] > page_break_row_index);
        }

        /**
         * True for the break row itself, if past the page start, or as soon as the page height
         * exceeds the paint height.
         */
        private boolean checkPageBreakAfterInsert(int page_break_row_index, int rowIndex, FT current_ft) {
            return (page_break_row_index == rowIndex && page_break_row_index > current_ft.from) ||
                    current_page_height_fu > paperPaintHeight_fu;
        }

        /**
         * Logs an error for template features not handled here: sub-reports, data columns whose
         * expand direction is not 0, and cells with a present setting; the cell is still kept and
         * filled.
         */
        private void checkUnSupportedFucntion(PCE new_ce) {
            if (new_ce == null) {
                return;
            }

            if (new_ce.getValue() instanceof SubReport) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_subreport"));
            }

            TemplateCellElement ce_from = new_ce.getCe_from();
            CellExpandAttr cea = ce_from.getCellExpandAttr();
            if (ce_from.getValue() instanceof DSColumn && cea != null && cea.getDirection() != 0) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_expandAttr"));
            }

            if (ce_from.getPresent() != null) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_present"));
            }
        }

        /**
         * Copies style, GUI and page attributes from the template cell and clones the hyperlink
         * group, so formula results written by dealWithHyperLink go to this cell's own group
         * object; a CloneNotSupportedException is ignored.
         */
        private PCE createNewCellElement(TemplateCellElement originalCell, int col, int row, int colspan, int rowspan, Object value) {
            PCE new_ce = new PCE(col, row, colspan, rowspan, value);
            new_ce.setCe_from(originalCell);
            new_ce.setStyle(originalCell.getStyle());
            new_ce.setCellGUIAttr(originalCell.getCellGUIAttr());
            new_ce.setCellPageAttr(originalCell.getCellPageAttr());
            try {
                new_ce.setNameHyperlinkGroup(originalCell.getNameHyperlinkGroup() == null ? null : (NameJavaScriptGroup) originalCell.getNameHyperlinkGroup().clone());
            } catch (CloneNotSupportedException ce) {
            }
            return new_ce;
        }

        /**
         * Indices of the iterators that still have groups; an empty array ends the loop in
         * ex_concurrent.
         */
        private int[] __iterator_array_has_next(Iterator[] it_array) {
            IntList res = new IntList();
            for (int i = 0; i < it_array.length; i++) {
                if (it_array[i].hasNext()) {
                    res.add(i);
                }
            }
            return res.toArray();
        }

        @Override
        public DataModel createDBDataModel(DBTableData data, String sql) {
            // No table data gives no model; otherwise the grouped cache model is chosen whenever
            // needDataGroupCache holds.
            if (data == null) {
                return null;
            }

            AbstractDBDataModel resultSet;

            if (needDataGroupCache()) {
                resultSet = new GroupCachedDBDataModel(data.getDatabase(), sql, getKeyColumnName());
            } else {
                resultSet = new LayerDBDataModel(data.getDatabase(), sql);
            }
            return resultSet;
        }

        /**
         * Single namespace reused for every hyperlink and highlight evaluation; set() points it at
         * the current value and ancestor list before hyperlink formulas run.
         */
        private LayerValueNameSpace lvns = new LayerValueNameSpace(null, null);

        /*
         * 计算超链接参数中的公式
         */
        private void dealWithHyperLink(CellElement cell, List psinfo_list) {
            // Evaluates formula parameters of the cell's hyperlinks with the result position as
            // the current cell and stores each result on its formula.
            if (cell == null) {
                return;
            }

            if (cell.getNameHyperlinkGroup() != null) {
                ColumnRow cr = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
                calculator.setAttribute(ColumnRow.class, cr);

                // lns is taken off while lvns is on, so cell references resolve only against the
                // current ancestors; lns is pushed back afterwards.
                calculator.pushNameSpace(lvns);
                calculator.removeNameSpace(lns);
                NameJavaScriptGroup g = cell.getNameHyperlinkGroup();
                for (int i = 0; i < g.size(); i++) {
                    JavaScript javaScript = g.getNameHyperlink(i).getJavaScript();
                    if (javaScript == null) {
                        continue;
                    }
                    ParameterProvider[] parameters = javaScript.getParameters();
                    if (!ArrayUtils.isEmpty(parameters)) {
                        for (int pi = 0; pi < parameters.length; pi++) {
                            ParameterProvider reportletParameter = parameters[pi];
                            Object pv = reportletParameter.getValue();
                            if (pv instanceof Formula) {
                                // $$$ evaluates to this cell's value and other references to the
                                // ancestors' current values.
                                lvns.set(cell.getValue(), psinfo_list);
                                Formula reportletFormula = (Formula) pv;
                                reportletFormula.setResult(ScriptUtils.executeNormalFormula(calculator, reportletFormula, cr));
                            }
                        }
                    }
                }

                calculator.removeNameSpace(lvns);
                calculator.pushNameSpace(lns);

            }

        }

        /**
         * Evaluates highlight conditions with the result report and the result position as
         * context, under lvns instead of lns; the previous Report attribute is restored
         * afterwards.
         */
        private void dealwith_highlight(PCE cell, Report report) {
            if (cell == null || report == null) {
                return;
            }

            HighlightGroup highlightGroup = cell.getCe_from().getHighlightGroup();
            if (highlightGroup != null) {
                Report oldReport = (Report) calculator.getAttribute(Report.class);
                //---- 存放当前运行的Report对象
                calculator.setAttribute(Report.class, report);
                //---- 存放当前运行的单元格
                calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                calculator.pushNameSpace(lvns);
                calculator.removeNameSpace(lns);
                highlightGroup.execute(cell, calculator);
                //恢复Report对象
                calculator.setAttribute(Report.class, oldReport);
                calculator.removeNameSpace(lvns);
                calculator.pushNameSpace(lns);
            }
        }

        /**
         * Action passed to iterateFamilyMemberArray: it runs ex_concurrent for each batch and
         * keeps the running count of inserted rows, so later batches are placed lower.
         */
        private class LayerSEFamilyMemberIteratorAction implements FamilyMemberIteratorAction {

            private int res_inserted_rows = 0;
            private DataModel rs;
            private int[] source_row_indices;
            private int base_inserted_rows;
            private FT current_ft;
            private List psinfo_list;

            LayerSEFamilyMemberIteratorAction(DataModel rs, int[] source_row_indices,
                                               int base_inserted_rows, FT current_ft,
                                               List psinfo_list) {
                this.rs = rs;
                this.source_row_indices = source_row_indices;
                this.base_inserted_rows = base_inserted_rows;
                this.current_ft = current_ft;
                this.psinfo_list = psinfo_list;
            }

            //遍历发现没有了，就执行concurrent
            public boolean run(LayerSheetExecuter.LayerFamilyMember fmw, List concurrent_family_member_list, int bottom) {
                // The block height is bottom - top + 1 of the batch, and each batch starts below
                // the rows inserted by earlier batches.
                int insertedRows = ex_concurrent((LayerSheetExecuter.LayerFamilyMember[]) concurrent_family_member_list.toArray(new LayerSheetExecuter.LayerFamilyMember[concurrent_family_member_list.size()])
                        , rs
                        , bottom - fmw.rect.top + 1
                        , source_row_indices
                        , base_inserted_rows + res_inserted_rows
                        , current_ft
                        , psinfo_list);
                // When the innermost ancestor's template cell spans the batch, its result cell is
                // stretched by the rows this batch inserted. Example: a parent at template row 2
                // with span 4 covers rows 2 to 5, so a batch at rows 3 to 4 stretches it.
                if (shouldExpandParent(fmw.rect.top, bottom)) {
                    expandParentPCE(getLeftParentPCE(), insertedRows);
                }
                // The returned forceShutDown flag lets the iteration stop once a shutdown has been
                // requested.
                res_inserted_rows = res_inserted_rows + insertedRows;

                //force shut down ..
                return thread.forceShutDown;
            }

            private void expandParentPCE(PCE parent, int insertedRows) {
                if (parent != null) {
                    addCell(insertedRows, parent);
                }
            }

            /**
             * Innermost ancestor cell, or null when there is no ancestor list or it is empty.
             */
            private PCE getLeftParentPCE() {
                if (isEmptyPsInfoList()) {
                    return null;
                }
                PSInfo psInfo = getParentPsInfo();
                if (!(psInfo.cell instanceof PCE)) {
                    return null;
                }
                return psInfo.cell;
            }

            /**
             * Compares with the ancestor's template row and span, not its result position.
             */
            private boolean shouldExpandParent(int top, int bottom) {
                if (isEmptyPsInfoList()) {
                    return false;
                }
                PSInfo psInfo = getParentPsInfo();
                PCE cell = psInfo.cell;
                int row = cell.getCe_from().getRow();
                int rowSpan = cell.getCe_from().getRowSpan();
                if (row <= top && (row + rowSpan) > bottom) {
                    return true;
                }
                return false;
            }

            private PSInfo getParentPsInfo() {
                return (PSInfo) this.psinfo_list.get(this.psinfo_list.size() - 1);
            }

            private boolean isEmptyPsInfoList() {
                return psinfo_list == null || psinfo_list.isEmpty();
            }
        }

    }

    //主要是为了加上RectHight属性
    private static class PCE extends DefaultPageCellElement {
        /**
         * Template cell this result cell was made from; references are matched by its template
         * position.
         */
        private TemplateCellElement ce_from;

        /**
         * Result rows covered by the member's template rect plus the rows its non-delayed sons
         * inserted; resovleInCommonParentRect scans this many rows from the cell's row.
         */
        private int rectHight;

        public PCE(int column, int row, int columnSpan, int rowSpan, Object value) {
            super(column, row, columnSpan, rowSpan, value);
        }

        public TemplateCellElement getCe_from() {
            return ce_from;
        }

        public void setCe_from(TemplateCellElement ceFrom) {
            this.ce_from = ceFrom;
        }

        int getRectHight() {
            return rectHight;
        }

        void setRectHight(int rectHight) {
            this.rectHight = rectHight;
        }

        void addRectHight(int hight) {
            this.setRectHight(this.getRectHight() + hight);
        }
    }


    //释放结果报表的单元格缓存
    public void release() {
        // Frees the cell cache of the result sheet if it was ever created.
        if (report4page != null) {
            report4page.releaseCellElementCache();
        }
    }

    //结果报表使用了单元格缓存，回收时手动释放
    @Override
    protected void finalize() throws Throwable {
        // The result sheet uses a cell cache, so collection also releases it.
        super.finalize();
        release();
    }

    /**
     * Wrapper that LayerNameSpace treats specially: a slot holding one is not appended to, and
     * reads unwrap it.
     */
    private static class Delegate {

        private Object object;

        public Delegate(Object object) {
            this.setObject(object);
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public Object getObject() {
            return object;
        }
    }


    /**
     * Pairs a template family member with the result cell made for its current group; the list of
     * these is the ancestor chain, outermost first.
     */
    private static class PSInfo {
        private LayerSheetExecuter.LayerFamilyMember lfm;
        private PCE cell;

        private PSInfo(LayerSheetExecuter.LayerFamilyMember lfm, PCE cell) {
            this.lfm = lfm;
            this.cell = cell;
        }
    }

    /**
     * Namespace for hyperlink and highlight formulas: $$$ is the current cell's value, and a cell
     * reference matching an ancestor's template position gives that ancestor's current value.
     */
    private static class LayerValueNameSpace extends AbstractNameSpace {

        private Object currentValue;
        private List psinfo_list;

        private LayerValueNameSpace(Object currentValue, List psinfo_list) {
            this.currentValue = currentValue;
            this.psinfo_list = psinfo_list;
        }

        private void set(Object currentValue, List psinfo_list) {
            this.currentValue = currentValue;
            this.psinfo_list = psinfo_list;
        }

        @Override
        public Object getVariable(Object var, CalculatorProvider calculator) {
            if (ComparatorUtils.equals("$$$", var)) {
                return currentValue;
            } else if (var instanceof ColumnRowRange && ((ColumnRowRange) var).getTo() == null) {
                ColumnRowLiteral from_literal = ((ColumnRowRange) var).getFrom();
                var = from_literal == null ? null : from_literal.getTargetColumnRow();
            }

            if (var instanceof ColumnRow
                    && psinfo_list != null) {
                for (int i = 0; i < psinfo_list.size(); i++) {
                    PSInfo pi = (PSInfo) psinfo_list.get(i);
                    if (((ColumnRow) var).getRow() == pi.lfm.current.getRow()
                            && ((ColumnRow) var).getColumn() == pi.lfm.current.getColumn()) {
                        return pi.cell.getValue();
                    }
                }
            }

            return null;
        }
    }

    //按照PCE的原Row来index或者retrieve
    class CellElementRectIndex {

        //从index行向上查找由ce生成的PCE
        public ResultCellElement get(TemplateCellElement ce, int index) {
            // Walks up from row index in the template cell's column and returns the first PCE made
            // from that template cell, or null if none is found.
            for (int _index = index; _index >= 0; _index--) {
                PCE pce = (PCE) getCellElement(ce.getColumn(), _index);
                if (pce.getCe_from().equals(ce)) {
                    return pce;
                }
            }
            return null;
        }
    }

    @Override
    public int[] getColumnMappingArray() {
        // Result rows and columns do not map one-to-one onto the template here, so no mapping
        // array is provided.
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    /**
     * 删除某一结果单元格对象.
     *
     * @param column 列位置
     * @param row    行位置
     * @return 结果单元格
     */
    @Override
    public ResultCellElement removeResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * The result is an element-case report for callers that check the kind.
     */
    public boolean isElementCaseReport() {
        return true;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Built by ReportHelper from this report rather than from report4page directly.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return ReportHelper.createRowHeightList(this);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }
}
