/*
 * Wraps a worksheet as a read-only report whose content is calculated once, on first use, with the
 * page actor and then kept in result. Cell, row, column and size accessors delegate to that
 * result, while every edit, XML, recalculation and shrink method throws
 * UnsupportedOperationException. splitRows turns the result rows into per-page row ranges, cached
 * in pageRows. The inner LayerPageSet then builds each ReportPage on demand from those ranges,
 * with all columns on each page. Both caches are filled by synchronized getters on this instance,
 * so concurrent first calls compute them only once.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.SE;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分页查询的层式报表: 每页显示固定条数的数据记录.
 * <p/>
 * 报表在第一次用到时按分页预览的方式计算一次, 结果中来自纵向扩展数据列所在模板行的行是记录行.
 * 第一条记录之前的行是表头, 最后一条记录之后的行是表尾, 每页都带表头和表尾,
 * 中间是countPerPage条记录(以及夹在它们之间的其它行, 比如分组小计).
 * 列不分页, 一页包含全部列.
 */
public class LayerPageReport extends ActiveReport {

    /**
     * Passed to the calculation in init_result and returned unchanged by getExecuteParameters.
     */
    private Map parameterMap;
    /**
     * Zero or negative turns splitting off: splitRows then returns a single page covering all
     * rows.
     */
    private int countPerPage;

    /**
     * Null until init_result runs.
     */
    private ResultECReport result;
    /**
     * 每项是一页的行区间FT[]
     */
    private List pageRows;

    /**
     * @param packee       要计算的报表(已经是模板的复制)
     * @param parameterMap 参数
     * @param countPerPage 每页的记录条数
     */
    public LayerPageReport(WorkSheet packee, Map parameterMap, int countPerPage) {
        super(packee);
        this.parameterMap = parameterMap;
        this.countPerPage = countPerPage;
    }

    public Map getExecuteParameters() {
        return parameterMap;
    }

    /**
     * 计算后的整张结果报表, 第一次用到时计算.
     */
    protected synchronized ResultECReport init_result() {
        if (result == null) {
            SE executer = new SE(packee, parameterMap, null, packee.getTableDataSource());
            // The cast assumes the page actor yields a ResultECReport. The workbook is copied here
            // because the result may be created after setResultWorkBook was called.
            result = (ResultECReport) executer.execute(ActorFactory.getActor("page"));
            if (getResultWorkBook() != null) {
                result.setResultWorkBook(getResultWorkBook());
            }
        }
        return result;
    }

    public void setResultWorkBook(ResultWorkBook book) {
        super.setResultWorkBook(book);
        // A result that already exists must get the new book too, since init_result only copies
        // the book when it creates the result.
        if (result != null) {
            result.setResultWorkBook(book);
        }
    }

    /**
     * 按记录条数分好的页, 每项为一页的行区间.
     */
    protected synchronized List getPageRows() {
        // Splitting forces the full calculation, so even asking for the page count runs the
        // report.
        if (pageRows == null) {
            pageRows = splitRows(init_result());
        }
        return pageRows;
    }

    /**
     * Example: 10 result rows, record rows 2 to 7 (six records), countPerPage 4, so first = 2 and
     * last = 7. For k = 0 the page gets (0,2), (2,6), (8,10), because records.get(4) = 6. For k =
     * 4 it gets (0,2), (6,8), (8,10), because 4 + 4 is not below 6, so to = last + 1 = 8.
     */
    private List splitRows(ResultECReport report) {
        List pages = new ArrayList();
        int rowCount = report.getRowCount();
        int[] mapping = report.getRowMappingArray();
        Set recordRows = recordTemplateRows();

        IntList records = new IntList();
        for (int i = 0; i < rowCount; i++) {
            // Each result row is mapped back to its template row through the mapping array.
            // Without an array the row index is used as is, and rows beyond the array get -1.
            int t = mapping == null ? i : (i < mapping.length ? mapping[i] : -1);
            // The set holds Integer keys, so lookup is by value.
            if (recordRows.contains(new Integer(t))) {
                records.add(i);
            }
        }
        // In both cases there is one page of all rows. With records present the loop below runs at
        // least once, so pages is never empty.
        if (countPerPage <= 0 || records.size() == 0) {
            pages.add(new FT[]{new FT(0, rowCount)});
            return pages;
        }
        int first = records.get(0);
        int last = records.get(records.size() - 1);
        // There are ceil(records / countPerPage) pages, each starting at every countPerPage-th
        // record.
        for (int k = 0; k < records.size(); k += countPerPage) {
            int from = k == 0 ? first : records.get(k);
            // A page runs up to the next page's first record, so rows lying between records stay
            // with the earlier record's page. The last page ends just after the last record.
            int to = k + countPerPage < records.size() ? records.get(k + countPerPage) : last + 1;
            List fts = new ArrayList();
            // Rows before the first record are repeated at the top of every page.
            if (first > 0) {
                fts.add(new FT(0, first));
            }
            fts.add(new FT(from, to));
            // Rows after the last record are repeated at the bottom of every page.
            if (last + 1 < rowCount) {
                fts.add(new FT(last + 1, rowCount));
            }
            pages.add(fts.toArray(new FT[fts.size()]));
        }
        return pages;
    }

    /**
     * 模板中有纵向扩展的数据列的行.
     */
    private Set recordTemplateRows() {
        // Only cells whose value is a DSColumn and whose expand direction is 0 count, and cells
        // with no expand attribute are skipped. Every template row the cell spans is added, with a
        // span of 0 or less taken as one row.
        Set rows = new HashSet();
        // This uses packee's iterator on purpose: this class's own cellIterator returns result
        // cells, not template cells.
        Iterator it = packee.cellIterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (!(next instanceof TemplateCellElement)) {
                continue;
            }
            TemplateCellElement ce = (TemplateCellElement) next;
            if (!(ce.getValue() instanceof DSColumn)) {
                continue;
            }
            CellExpandAttr attr = ce.getCellExpandAttr();
            if (attr != null && attr.getDirection() == 0) {
                for (int r = ce.getRow(); r < ce.getRow() + Math.max(1, ce.getRowSpan()); r++) {
                    rows.add(new Integer(r));
                }
            }
        }
        return rows;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // A null paper setting falls back to the report's own, inside LayerPageSet.
        return new LayerPageSet(paperSetting);
    }

    /**
     * 分页查询的页集合. 页在取的时候才生成.
     */
    public class LayerPageSet implements PageSetProvider {
        private PaperSettingProvider paperSetting;
        private ReportSettingsProvider reportSettings;
        /**
         * When true, the set has exactly one page holding every result row, whatever pageRows
         * says.
         */
        private boolean whole;

        LayerPageSet(PaperSettingProvider paperSetting) {
            this(paperSetting, false);
        }

        LayerPageSet(PaperSettingProvider paperSetting, boolean whole) {
            ReportSettingsProvider settings = ReportUtils.getReportSettings(LayerPageReport.this);
            if (paperSetting == null) {
                paperSetting = settings.getPaperSetting();
            } else if (paperSetting != settings.getPaperSetting() && settings instanceof ReportSettings) {
                try {
                    // A different paper setting goes on a clone, so the report's settings object
                    // is left unchanged. If the settings are not ReportSettings or cloning fails,
                    // the report's settings are kept, but paperSetting still holds the one passed
                    // in for the clipped pages.
                    ReportSettings cloned = (ReportSettings) ((ReportSettings) settings).clone();
                    cloned.setPaperSetting(paperSetting);
                    settings = cloned;
                } catch (CloneNotSupportedException e) {
                    // 沿用报表的设置
                }
            }
            this.paperSetting = paperSetting;
            this.reportSettings = settings;
            this.whole = whole;
        }

        public ReportPageProvider getPage(int index) {
            // Out-of-range indexes return null rather than throwing.
            if (index < 0 || index >= size()) {
                return null;
            }
            ResultECReport report = init_result();
            // The whole mode makes one range of all rows; otherwise the page uses the ranges
            // precomputed by splitRows at this index.
            FT[] rows = whole ? new FT[]{new FT(0, report.getRowCount())} : (FT[]) getPageRows().get(index);
            // Columns are never split: every page carries the full column range.
            FT[] columns = new FT[]{new FT(0, report.getColumnCount())};
            int total = size();
            ReportPage page = reportSettings instanceof ReportSettings
                    ? new ReportPage(report, total, 0, index, (ReportSettings) reportSettings)
                    : new ReportPage(report, total, 0, index);
            page.addClippedPage(new ClippedECPage(report, report, total, paperSetting, rows, columns, 0, index));
            page.setTotalPages(total);
            // Page numbers shown are 1-based while index is 0-based.
            page.setCurrentPageNumber(index + 1);
            return page;
        }

        public int size() {
            // Calling this runs the report and splits its rows if that has not happened yet.
            return whole ? 1 : getPageRows().size();
        }

        public boolean isSizePredictable() {
            return true;
        }

        /**
         * Each getPage call builds a fresh ReportPage; only the result and the row split are kept.
         */
        public boolean isPageCached() {
            return false;
        }

        public PageSetProvider traverse4Export() {
            return this;
        }

        /**
         * 导出时遍历用的页集合.
         *
         * @param isPage 是否按页导出; 否则整张报表作为一页
         * @return 页集合
         */
        public PageSetProvider getTraversingCase(boolean isPage) {
            // Non-paged traversal gets a new one-page set using the same paper setting.
            return isPage ? this : new LayerPageSet(paperSetting, true);
        }

        /**
         * Nothing is freed here: the calculated result stays cached in the outer report.
         */
        public void release() {
        }
    }

    // ---------------- 格子都来自计算结果, 结果只读 ----------------

    public ResultCellElement getResultCellElement(int column, int row) {
        return init_result().getResultCellElement(column, row);
    }

    public void addCellElement(ResultCellElement cell) {
        // All structural edits throw, because the content comes only from the cached result.
        throw new UnsupportedOperationException();
    }

    public void addCellElement(ResultCellElement cell, boolean override) {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public Iterator cellIterator() {
        // Iterates result cells, which triggers the calculation if needed.
        return init_result().cellIterator();
    }

    public Iterator floatIterator() {
        return init_result().floatIterator();
    }

    public CellElement getCellElement(int column, int row) {
        return init_result().getCellElement(column, row);
    }

    public Object getCellValue(int column, int row) {
        return init_result().getCellValue(column, row);
    }

    public Iterator getColumn(int columnIndex) {
        return init_result().getColumn(columnIndex);
    }

    public int getColumnCount() {
        return init_result().getColumnCount();
    }

    public FloatElement getFloatElement(String name) {
        return init_result().getFloatElement(name);
    }

    public Iterator getRow(int rowIndex) {
        return init_result().getRow(rowIndex);
    }

    public int getRowCount() {
        return init_result().getRowCount();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return init_result().intersect(column, row, width, height);
    }

    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Report report, Map parameterMap) {
        // Recalculation is refused, so parameters cannot change after the result is first built.
        throw new UnsupportedOperationException();
    }

    public List recalculate(Report report, Map parameterMap, boolean reCalRF) {
        throw new UnsupportedOperationException();
    }

    public void setCellValue(int column, int row, Object newValue) {
        throw new UnsupportedOperationException();
    }

    public int[] getColumnMappingArray() {
        return init_result().getColumnMappingArray();
    }

    public int[] getRowMappingArray() {
        return init_result().getRowMappingArray();
    }

    public FU getRowHeight(int row) {
        return init_result().getRowHeight(row);
    }

    public FU getColumnWidth(int column) {
        return init_result().getColumnWidth(column);
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        // Row and column fitting is refused as well, since the result's sizes are fixed once
        // calculated.
        throw new UnsupportedOperationException();
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public DynamicUnitList getRowHeightList_DEC() {
        // Both size lists are derived from the calculated result rather than the template.
        return ReportHelper.getRowHeightList(init_result());
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.getColumnWidthList(init_result());
    }
}
