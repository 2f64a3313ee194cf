/*
 * Holds a calculated analysis-mode sheet: a grid of BoxElementBox objects indexed by
 * [row][column], per-row and per-column filter marks that shrink sizes to zero, and FilterInfo
 * objects keyed by cell position. The cell relation map is built lazily by evaluating every
 * ResultFormula cell once under a RecalRelationNameSpace. recalculate4Filter recalculates the
 * cells, reads back the masked formulas that executeCellElementResultFormula recorded, and follows
 * their link relations across sheets to list the sheet indices that are affected. writeHtml lays
 * the rendered table and float elements into a sized div, and readXML/writeXML round-trip the
 * grid, filter map and mark arrays under the BEBARRAY, FIMAP, RFMS and CFMS tags.
 */
package com.fr.report.worksheet;

import com.fr.base.DynamicUnitList;
import com.fr.base.ResultFormula;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AnalyCellCaseCreator;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.core.cal.CommonBEB;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.core.utils.RFRC;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.AnalyECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分析模板
 */
public class AnalysisRWorkSheet extends CalculatableResWorkSheet implements AnalyECReport {

    /**
     * Sentinel compared by identity: getRelationMap treats only this exact instance as "not yet
     * computed", so an empty map passed in by a caller is kept as is.
     */
    private static final Map INIT_NULL = new HashMap(0);
    /**
     * Indexed [row][column], as getBEB and readXML use it; stays null when built through the
     * no-argument constructor until BEBARRAY is read.
     */
    private BoxElementBox[][] bebArray;
    /**
     * A value above 0 at index i hides row i by reporting a zero height; rows at or past the array
     * length are never hidden.
     */
    private int[] rowFilterMarks = null;
    private int[] columnFilterMarks = null;
    /**
     * Created on the first addFilterInfo or when FIMAP is read; null means no filter info, and
     * getFilterInfo then returns null.
     */
    private Map filterInfoMap;

    // 为INIT_NULL时表示尚未计算，首次访问时再生成
    private Map relation_map = INIT_NULL;

    public AnalysisRWorkSheet() {
        this(null);
    }

    public AnalysisRWorkSheet(BoxElementBox[][] bebArray) {
        // Passing the sentinel defers relation building to the first getRelationMap call.
        this(bebArray, INIT_NULL);
    }

    /**
     * Any map other than INIT_NULL is used directly, and the formula scan in getRelationMap never
     * runs.
     */
    public AnalysisRWorkSheet(BoxElementBox[][] bebArray, Map relation_map) {
        this.bebArray = bebArray;
        this.relation_map = relation_map;
    }

    protected Map getRelationMap() {
        if (relation_map == INIT_NULL) {
            // The sentinel is replaced before evaluation starts, so a nested call during the loop
            // returns this map instead of starting the scan again.
            this.relation_map = new HashMap();
            // 在这里需要重算全部公式，找出全部具有关联关系的单元格
            Iterator it = cellIterator();
            Calculator cal = Calculator.createCalculator();
            // The namespace is told the current cell's position and element before each
            // evaluation, so relation lookups resolve against that cell.
            RecalRelationNameSpace ns = new RecalRelationNameSpace(getCurrentSheetIndex());
            cal.pushNameSpace(ns);
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                Object value = cell.getValue();
                if (value instanceof ResultFormula) {
                    ns.setCurCR(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                    ns.setCurCE(cell);
                    try {
                        cal.eval(((ResultFormula) value).getTransferContent());// 此处，计算语句是为了找到关联公式，所有结果不那么重要了
                    } catch (UtilEvalError e) {
                        // A failed evaluation aborts the scan, but relation_map is no longer the
                        // sentinel, so later calls return the partly built map without retrying.
                        throw new RuntimeException("Creating relationship for calcualte failed!", e);
                    }
                }
            }
        }
        return relation_map;
    }


    /**
     * Empty override: cell values of this sheet are left untouched before recalculation.
     */
    protected void dealWithValue4Recal(CellElement ce) {
    }

    protected int getCurrentSheetIndex() {
        // Casts the result workbook to AnalyRWorkBook; any other workbook type throws
        // ClassCastException.
        return ((AnalyRWorkBook) getResultWorkBook()).getReportIndex(this);
    }


    protected int getReportIndexBySheetName(String name) {
        // Linear scan by name using ComparatorUtils.equals; the first matching index wins, and -1
        // means no sheet has that name.
        FineBook fineBook = getBook();
        int len = fineBook.getReportCount();
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equals(fineBook.getReportName(i), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 默认的单元格元素creator, 留个口子.
     *
     * @return 默认的单元格元素creator.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return AnalyCellCaseCreator.getInstance();
    }


    /**
     * 添加单元格元素.
     *
     * @param cell 单元格元素.
     */
    public void addCellElement(AnalyCellElement cell) {
        super.addCellElement(cell);
    }

    public void addCellElement(AnalyCellElement cell, boolean override) {
        // The override flag is passed through unchanged to the parent's insertion.
        super.addCellElement(cell, override);
    }

    /**
     * 删除单元格元素.
     *
     * @param cell 单元格元素.
     * @return 如果有被删除的单元格返回true.
     */
    public boolean removeCellElement(AnalyCellElement cell) {
        return super.removeCellElement(cell);
    }

    /**
     * 得到指定位置的单元格元素.
     *
     * @param column 列号
     * @param row    行号
     * @return 单元格元素.
     */
    public AnalyCellElement getAnalyCellElement(int column, int row) {
        // Casts whatever element sits at the position; a cell that is not an AnalyCellElement
        // throws ClassCastException.
        return (AnalyCellElement) super.getCellElement(column, row);
    }

    /**
     * 删除指定位置的单元格元素.
     */
    public AnalyCellElement removeAnalyCellElement(int column, int row) {
        return (AnalyCellElement) super.removeCellElement(column, row);
    }


    /**
     * 得到指定位置的过滤信息
     *
     * @param cr 位置
     * @return 过滤信息.
     */
    public FilterInfo getFilterInfo(ColumnRow cr) {
        // Looks up by ColumnRow, so the key must equal the position used in addFilterInfo.
        return filterInfoMap == null ? null : (FilterInfo) filterInfoMap.get(cr);
    }

    /**
     * 添加指定位置的过滤信息
     *
     * @param cr 位置
     * @param info 过滤信息.
     */
    public void addFilterInfo(ColumnRow cr, FilterInfo info) {
        if (filterInfoMap == null) {
            filterInfoMap = new HashMap(8);
        }
        // A second call for the same position replaces the earlier info.
        filterInfoMap.put(cr, info);
    }


    public BoxElementBox getBEB(int column, int row) {
        // Row comes first in the array; throws if bebArray is null or the position lies outside
        // the grid.
        return bebArray[row][column];
    }


    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }


    public void setRowFilterMarks(int[] rowFilterMarks) {
        this.rowFilterMarks = rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setColumnFilterMarks(int[] columnFilterMarks) {
        this.columnFilterMarks = columnFilterMarks;
    }


    public FU getRowHeight(int row) {
        // Example: marks {0, 2} give row 1 zero height, while row 0 and row 5 (past the array) use
        // the stored height.
        if (rowFilterMarks != null && rowFilterMarks.length > row && rowFilterMarks[row] > 0) {
            return UNIT.ZERO;
        } else {
            return super.getRowHeight(row);
        }
    }

    public UNIT getRealRowHeight(int row) {
        // Stored height with the filter marks ignored.
        return super.getRowHeight(row);
    }

    public FU getColumnWidth(int column) {
        // Same rule as rows: a mark above 0 collapses the column width to zero.
        if (columnFilterMarks != null && columnFilterMarks.length > column && columnFilterMarks[column] > 0) {
            return UNIT.ZERO;
        } else {
            return super.getColumnWidth(column);
        }
    }

    public UNIT getRealColumnWidth(int column) {
        // Stored width with the filter marks ignored.
        return super.getColumnWidth(column);
    }


    /**
     * 针对用于关联筛选的报表做了屏蔽处理，以让其显示字符串Null，不执行引发混乱的公式
     *
     * @param calculator 计算工具
     * @param formula    公式
     * @param report     报表
     * @param source     数据集
     * @param ce         单元格
     */
    protected void executeCellElementResultFormula(Calculator calculator, ResultFormula formula, Report report,
                                                   TableDataSource source, ResultCellElement ce) {
        //屏蔽层Report就不调用函数了。。
        if (((AnalyCellElement) ce).getFlState() > 0) {
            // Masked cells (flState above 0) are not evaluated; their result is forced to NULL
            // and, when the calculator carries a RES_FM_LIST, an RFRC entry is added for
            // recalculate4Filter to read.
            formula.setResult(Primitive.NULL);
            List rf_list = (List) calculator.getAttribute(ScriptUtils.RES_FM_LIST);
            if (rf_list != null) {
                rf_list.add(new RFRC(formula, report, ce));
            }
        } else {
            // Unmasked cells go through the normal script execution path.
            ScriptUtils.executeCellElementResultFormula(calculator, formula, report, source, ce, true);
        }
    }

    public void recalculateSpecialCells(Map parameterMap, Iterator ceIt) {
        // A new calculator each call, so only the cells in the given iterator are recalculated,
        // with no attributes kept from earlier runs.
        recalculate(this, Calculator.createCalculator(), parameterMap, ceIt);
    }

    /**
     * Returns the ascending indices of sheets in areport's book that hold a masked formula or are
     * reached through link relations from one.
     */
    public IntList recalculate4Filter(Map parameterMap, AnalyECReport areport) {
        Iterator ceIt = cellIterator();
        Calculator calculator = Calculator.createCalculator();

        recalculate(this, calculator, parameterMap, ceIt);

        // Filled during recalculate by executeCellElementResultFormula for masked cells; null when
        // none were recorded.
        List rf_list = (List) calculator.getAttribute(ScriptUtils.RES_FM_LIST);
        IntList list = new IntList();

        // One slot per sheet in the book; a slot set to 1 marks that sheet as affected.
        int[] mark = new int[areport.getBook().getReportCount()];
        if (rf_list != null) {
            int len = rf_list.size();
            for (int i = 0; i < len; i++) {
                RFRC rfrc = (RFRC) rf_list.get(i);
                Report report = rfrc.getCurrentReport();
                CellElement ce = rfrc.getCe();
                int jlen = mark.length;
                for (int j = 0; j < jlen; j++) {
                    // Matched by object identity against each sheet of the book.
                    if (report == areport.getBook().getReport(j)) {
                        mark[j] = 1;
                        FormulaRelation fr = ((CalculatableResWorkSheet) report).getFormulaRelation(
                                ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                        // Follows the cell's link relations to mark the other sheets it reaches.
                        markRelation(fr, mark, areport);
                    }
                }
            }
        }

        for (int i = 0; i < mark.length; i++) {
            // Each marked sheet is added once, in index order.
            if (mark[i] == 1) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Depth-first walk: marks the sheet of each linked cell, then recurses into that cell's own
     * FormulaRelation when it has one.
     */
    private void markRelation(FormulaRelation fr, int[] mark, AnalyECReport areport) {
        if (fr == null) {
            return;
        }
        Set linkSet = fr.getLinkRelation();
        if (linkSet != null) {
            Iterator it = linkSet.iterator();
            while (it.hasNext()) {
                RelationElem re = (RelationElem) it.next();
                CellElement ce = re.getCell();
                // The linked sheet is marked even when its cell has no further relation.
                mark[re.getSheetIndex()] = 1;
                CalculatableResWorkSheet wr = (CalculatableResWorkSheet) areport.getBook().getReport(re.getSheetIndex());
                FormulaRelation bfr = wr.getFormulaRelation(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                if (bfr != null) {
                    markRelation(bfr, mark, areport);
                }
            }
        }
    }

    /**
     * Padding in pixels added to both dimensions of the background div.
     */
    private int minSize = 5;

    public void writeHtml(Tag sheet_container_tag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repo) {
        Tag reportTableTag = htmlWriter.writeReportToHtml(new WebElementReportCase(this, repo), reportIndex, cellWriter, repo);

        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(this);
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(this);
        // Both stay 0 when the tag lacks the hidden-size CSS or the value is not an integer, since
        // parse failures are swallowed.
        int hiddenWidth = 0, hiddenHeight = 0;
        try {
            hiddenWidth = Integer.parseInt(reportTableTag.getCss(TreeHTMLWriter.HIDDEN_WIDTH_TAG));
        } catch (Exception e) {
        }
        try {
            hiddenHeight = Integer.parseInt(reportTableTag.getCss(TreeHTMLWriter.HIDDEN_HEIGHT_TAG));
        } catch (Exception e) {
        }
        //避免报表width = 0
        int reportWidth = Math.max(columnWidthList.getRangeValueFromZero(getColumnCount()).toPixI(repo.getResolution()), 1);
        int reportHeight = Math.max(rowHeightList.getRangeValueFromZero(getRowCount()).toPixI(repo.getResolution()), 1);

        Tag backgroundTag = new Tag("div");
        backgroundTag.sub(reportTableTag);

        sheet_container_tag.sub(backgroundTag);

        Iterator flotIt = floatIterator();
        // The float writer returns the possibly enlarged size as [width, height], which replaces
        // the table size.
        int[] res = ReportHTMLWriterUtils.writeFloatElement(flotIt, reportWidth, reportHeight, backgroundTag, 0, 0, repo);
        reportWidth = res[0];
        reportHeight = res[1];

        // Example: width 400, hiddenWidth 40 and minSize 5 give a 365px wide div.
        backgroundTag.css("width", (reportWidth - hiddenWidth + minSize) + "px").css("height", (reportHeight - hiddenHeight + minSize) + "px");

    }


    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Scratch value handed to the RFMS/CFMS readers, which assign it themselves.
        String tmpVal = "";
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BEBARRAY".equals(tagName)) {
                // rc sets the row count and cc the column count; a missing attribute gives a
                // zero-length dimension.
                bebArray = new BoxElementBox[reader.getAttrAsInt("rc", 0)][reader.getAttrAsInt("cc", 0)];
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "BEBE".equals(reader.getTagName())) {
                            // Each entry is placed by its own row and col attributes, matching how
                            // writeXML tags them; positions never read stay null.
                            CommonBEB beb = new CommonBEB(reader.getAttrAsInt("row", 0), reader.getAttrAsInt("col", 0));
                            reader.readXMLObject(beb);
                            bebArray[beb.getRowIndex()][beb.getColumnIndex()] = beb;
                        }
                    }
                });
            } else if ("FIMAP".equals(tagName)) {
                // The size attribute only sets the initial capacity; the entries come from the
                // ITEM children.
                filterInfoMap = new HashMap(reader.getAttrAsInt("size", 8));
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "ITEM".equals(reader.getTagName())) {
                            ColumnRow cr = ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0));
                            FilterInfo fi = new FilterInfo();
                            reader.readXMLObject(fi);
                            filterInfoMap.put(cr, fi);
                        }
                    }
                });
            } else if ("RFMS".equals(tagName)) {
                readRFMS(reader, tmpVal);
            } else if ("CFMS".equals(tagName)) {
                readCFMS(reader, tmpVal);
            }
        }
    }

    private void readRFMS(XMLableReader reader, String tmpVal) {
        // Example: "0,2" yields {0, 2}; blank entries stay 0, and a non-numeric entry throws
        // NumberFormatException.
        if ((tmpVal = reader.getElementValue()) != null) {
            String[] valueStringArray = StableUtils.splitString(tmpVal, ',');
            rowFilterMarks = new int[valueStringArray.length];
            for (int i = 0; i < valueStringArray.length; i++) {
                if (StringUtils.isNotBlank(valueStringArray[i])) {
                    rowFilterMarks[i] = Integer.parseInt(valueStringArray[i]);
                }
            }
        }
    }

    private void readCFMS(XMLableReader reader, String tmpVal) {
        if ((tmpVal = reader.getElementValue()) != null) {
            String[] valueStringArray = StableUtils.splitString(tmpVal, ',');
            columnFilterMarks = new int[valueStringArray.length];
            for (int i = 0; i < valueStringArray.length; i++) {
                if (StringUtils.isNotBlank(valueStringArray[i])) {
                    columnFilterMarks[i] = Integer.parseInt(valueStringArray[i]);
                }
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!ArrayUtils.isEmpty(bebArray)) {
            // The column count is taken from the first row only, and readXML rebuilds the grid as
            // rectangular with that width.
            writer.startTAG("BEBARRAY").attr("rc", bebArray.length).attr("cc", bebArray[0].length);
            int ol = bebArray.length;
            for (int i = 0; i < ol; i++) {
                int tl = bebArray[i].length;
                for (int j = 0; j < tl; j++) {
                    // Null slots are skipped, so they come back null on reading.
                    if (bebArray[i][j] != null) {
                        writer.startTAG("BEBE").attr("col", j).attr("row", i);
                        bebArray[i][j].writeXML(writer);
                        writer.end();
                    }
                }
            }
            writer.end();
        }
        // An empty map is not written, and after reading such a sheet filterInfoMap stays null.
        if (filterInfoMap != null && filterInfoMap.size() > 0) {
            writer.startTAG("FIMAP").attr("size", filterInfoMap.size());
            Set keySet = filterInfoMap.keySet();
            Iterator it = keySet.iterator();
            while (it.hasNext()) {
                ColumnRow cr = (ColumnRow) it.next();
                writer.startTAG("ITEM").attr("col", cr.getColumn()).attr("row", cr.getRow());
                FilterInfo fi = (FilterInfo) filterInfoMap.get(cr);
                // A null info writes an empty ITEM, which reading turns into a new FilterInfo
                // rather than null.
                if (fi != null) {
                    fi.writeXML(writer);
                }
                writer.end();
            }
            writer.end();
        }
        // Empty or null mark arrays are omitted, so reading leaves them null.
        if (!ArrayUtils.isEmpty(rowFilterMarks)) {
            writeRFMS(writer);
        }
        if (!ArrayUtils.isEmpty(columnFilterMarks)) {
            writeCFMS(writer);
        }
    }

    private void writeRFMS(XMLPrintWriter writer) {
        writer.startTAG("RFMS");
        // Values joined by commas with no trailing separator, e.g. {0, 2, 0} becomes "0,2,0", the
        // form readRFMS splits back.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < rowFilterMarks.length; i++) {
            if (i != 0) {
                buf.append(',');
            }
            buf.append(rowFilterMarks[i]);
        }
        writer.textNode(buf.toString());
        writer.end();
    }

    private void writeCFMS(XMLPrintWriter writer) {
        writer.startTAG("CFMS");
        // Same comma-joined form as the row marks, read back by readCFMS.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < columnFilterMarks.length; i++) {
            if (i != 0) {
                buf.append(',');
            }
            buf.append(columnFilterMarks[i]);
        }
        writer.textNode(buf.toString());
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AnalysisRWorkSheet clone = (AnalysisRWorkSheet) super.clone();
        // Deep copy of the grid: each row array is new and each non-null box is cloned, so edits
        // to the clone leave this sheet's boxes untouched.
        clone.bebArray = this.bebArray == null ? null : new BoxElementBox[this.bebArray.length][];
        for (int i = 0; this.bebArray != null && i < this.bebArray.length; i++) {
            clone.bebArray[i] = new BoxElementBox[this.bebArray[i].length];
            for (int j = 0; j < this.bebArray[i].length; j++) {
                clone.bebArray[i][j] = this.bebArray[i][j] == null ? null : (BoxElementBox) this.bebArray[i][j].clone();
            }
        }
        if (this.rowFilterMarks != null) {
            // Mark arrays are copied so the two sheets' filter state stays separate.
            clone.rowFilterMarks = this.rowFilterMarks.clone();
        }
        if (this.columnFilterMarks != null) {
            clone.columnFilterMarks = this.columnFilterMarks.clone();
        }
        if (this.filterInfoMap != null) {
            Set set = filterInfoMap.keySet();
            Iterator it = set.iterator();
            clone.filterInfoMap = new HashMap();
            while (it.hasNext()) {
                ColumnRow key = (ColumnRow) it.next();
                FilterInfo fi = (FilterInfo) this.filterInfoMap.get(key);
                // Both keys and non-null values are cloned into a new map.
                clone.filterInfoMap.put(key.clone(), fi == null ? null : fi.clone());
            }
        }
        return clone;
    }


    public TableDataSource getTableDataSource() {
        // Always null for this sheet type.
        return null;
    }

    public SE getSE() {
        // Always null for this sheet type.
        return null;
    }


    protected CellElement createDefaultCellElementCase() {
        // Default cells created for this sheet are DefaultViewCellElement instances.
        return new DefaultViewCellElement();
    }
}
