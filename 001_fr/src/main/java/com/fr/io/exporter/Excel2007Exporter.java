/*
 * Converts a computed multi-report workbook into an Excel 2007 workbook built with POI's XSSF
 * model, and writes it to an output stream. export clears the per-run caches, creates the workbook
 * and hands it to the inherited exportBook; innerExportReports overrides a base-exporter hook and
 * cuts each report into tiles that fit the 2007 row and column limits, one sheet per tile. For
 * each sheet, iterateReport applies page settings, drops hidden rows and columns, sizes columns
 * and rows, writes every cell's value and style, merges spans, then places floating elements.
 * Formula cells and their formula text build up in two parallel lists and are only written once
 * every sheet exists. Cell styles are shared through the inherited hssfCellStyleHash cache and the
 * defaultXSSFCellStyle field, so equal report styles map to one workbook style.
 */
package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.cache.list.IntList;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellWrapper;
import com.fr.io.exporter.POIWrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.XssfFontWrapper;
import com.fr.io.exporter.POIWrapper.XssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.XssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.XssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.third.com.lowagie.text.Chunk;
import com.fr.third.com.lowagie.text.Paragraph;
import com.fr.third.com.lowagie.text.html.simpleparser.HTMLWorker;
import com.fr.third.com.lowagie.text.html.simpleparser.StyleSheet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

public class Excel2007Exporter extends AbstractExcelExporter {


    /**
     * Workbook style used for cells whose Style is null, created lazily by createXSSFCellStyle.
     * export resets it to null because a POI cell style belongs to the workbook that created it
     * and cannot be reused in the next run's new workbook.
     */
    private XSSFCellStyle defaultXSSFCellStyle = null;
    /**
     * Cached data format table read by getXSSFDataFormat; while it is null, each call asks the
     * workbook for its data format instead. export resets it to null together with the other
     * per-workbook state.
     */
    private XSSFDataFormat format = null;

    /**
     * Starting scale in scalePic: at 1 the picture is drawn at the cell's own pixel size and is
     * not resized afterwards.
     */
    private static final int DEFAULT_SCALE = 1;


    /**
     * Builds an exporter with no per-report paper setting list, so the paper settings come from
     * each report's own settings via PaperSettingWrapper.
     */
    public Excel2007Exporter() {
        this(null);
    }

    public Excel2007Exporter(List<PaperSettingProvider> paperSettingList) {
        // Kept in the inherited field and read by dealWithPageSetting, indexed by report position,
        // when each sheet's paper size, orientation and margins are set.
        this.paperSettingList = paperSettingList;
    }


    /**
     * 写入输出流
     *
     * @param out  输出流
     * @param book 一个多sheet的模板。
     * @throws Exception 导出异常
     */
    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // Sheets are not reused in this overload.
        this.export(out, book, false);
    }

    /**
     * 写入输出流
     *
     * @param out   输出流
     * @param book  一个多sheet的模板。
     * @param reUse 是否重用sheet
     * @throws Exception 导出异常
     */
    public void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
        // Checked before any cache is cleared, so a null book leaves the exporter's state from the
        // previous run untouched.
        if (book == null) {
            throw new Exception("Report can not be null!"); // book 不能为null
        }
        List reportList = new ArrayList();
        // Style and font caches must be emptied for each new workbook, since entries created for
        // an earlier workbook cannot be attached to cells of this one.
        defaultXSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;

        XSSFWorkbook xssfWorkbook = new XSSFWorkbook();
        // The default font is set before any sheet is exported, so the styles and fonts created
        // later are built against it.
        setDefaultFont(new XssfWorkbookWrapper(xssfWorkbook));

        // Parallel lists: entry i of the formula text list is the formula for cell i of the cell
        // list, so dealWithValue always adds to both together.
        List<XSSFCell> xssfCellList = new ArrayList<XSSFCell>();
        List<String> xssfCellFormulaList = new ArrayList<String>();

        exportBook(book, new XssfWorkbookWrapper(xssfWorkbook), xssfCellList, xssfCellFormulaList, reportList, reUse);
        // Formula text is applied only after every report has been exported, pairing each
        // collected cell with its text by index.
        dealWithFormula(xssfCellList, xssfCellFormulaList);

        // 2007格式不设置密码，只记录错误
        if (StringUtils.isNotEmpty(getPassword(book))) {
            FRContext.getLogger().error(Inter.getLocText("Excel2007-not-support-pwd"));
        }

        // The stream is flushed but not closed, so the caller keeps ownership of it.
        xssfWorkbook.write(out);

        out.flush();
    }


    private void dealWithFormula(List<XSSFCell> xssfCellList, List<String> xssfCellFormulaList) {
        // Relies on the two lists having grown in step; the cell list's size sets how many pairs
        // are written.
        int len = xssfCellList.size();
        for (int i = 0; i < len; i++) {
            XSSFCell hssfCell = xssfCellList.get(i);
            dealWithFormula(new XssfCellWrapper(hssfCell), xssfCellFormulaList.get(i));
        }
    }

    /**
     * 导出多个sheet，超出最大行列数的部分拆分到新的sheet
     *
     * @param innerReport         需要导出的ECBook。
     * @param book                需要导出的模板。
     * @param xssfWorkbook        指定的工作簿
     * @param xssfCellList        公式单元格的集合
     * @param xssfCellFormulaList 公式内容的集合
     * @param reportList          报表集合
     * @param index               第几个report
     */
    @Override
    protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book,
                                      POIWorkbookAction xssfWorkbook, List xssfCellList, List<String> xssfCellFormulaList, List<Report> reportList, int index) {
        // Tiles the report column band by column band: for each band of at most MAX_COLS_2007
        // columns, every band of at most MAX_ROWS_2007 rows becomes one sheet. With R as the row
        // limit, a report of 2R+1 rows and fewer columns than the limit gives three sheets with
        // offsets 0, R and 2R, named after the report, then "_2" and "_3".
        int columnCount = innerReport.getColumnCount();
        int rowCount = innerReport.getRowCount();
        Point offset = new Point(0, 0);
        // Tile counter shared across both loops, so suffixes keep counting when the column band
        // changes; only the first tile has no suffix.
        int c = 1;
        while (offset.x < columnCount) {
            offset.y = 0;
            while (offset.y < rowCount) {
                try {
                    // The tile size is the smaller of what remains and the format limit, so the
                    // last tile in each direction may be shorter.
                    innerExportReport(new ExcelExporterReport(innerReport, offset.x, offset.y,
                                    Math.min(columnCount - offset.x, ExportConstants.MAX_COLS_2007),
                                    Math.min(rowCount - offset.y, ExportConstants.MAX_ROWS_2007)),
                            book.getReportExportAttr(), book.getReportName(index) + (c == 1 ? "" : ("_" + c)),
                            (XSSFWorkbook) xssfWorkbook.getWorkbook(), xssfCellList, xssfCellFormulaList, index);
                } catch (Exception e) {
                    // A failing tile is only logged; the loops still go on to the following tiles.
                    FRContext.getLogger().error(e.getMessage());
                }
                offset.y += ExportConstants.MAX_ROWS_2007;
                c++;
            }
            offset.x += ExportConstants.MAX_COLS_2007;
        }
    }

    /**
     * 导出到某工作簿的新建工作表。单元格的样式如颜色，边框等照常导出，
     * 公式单元格及其公式内容写入指定的集合中。
     *
     * @param report              需要导出的ECBook。
     * @param exportAttr          导出属性
     * @param sheetName           工作表名称
     * @param wb                  一个Excel工作簿。
     * @param hssfCellList        公式单元格的集合
     * @param hssfCellFormulaList 公式内容的集合
     * @param reportIndex         第几个report
     * @throws Exception
     */
    protected void innerExportReport(Report report, ReportExportAttr exportAttr, String sheetName, XSSFWorkbook wb, List hssfCellList,
                                     List hssfCellFormulaList, int reportIndex) throws Exception {
        // A null export attribute gives null here, which iterateReport and dealWithValue read as
        // not exporting hidden rows or columns.
        ExcelExportAttr eea = exportAttr == null ? null : exportAttr.getExcelExportAttr();
        XSSFSheet hssfSheet = wb.createSheet();
        // The sheet is protected only when the protection word is non-empty.
        if (eea != null && StringUtils.isNotEmpty(eea.getProtectedWord())) {
            hssfSheet.protectSheet(eea.getProtectedWord());
        }
        setSheetName(new XssfWorkbookWrapper(wb), sheetName);

        iterateReport((ElementCase) report, hssfSheet, wb, hssfCellList, hssfCellFormulaList, eea, reportIndex);

    }

    /**
     * Page settings for an element-case report; the report's index picks its entry in the paper
     * setting list.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase report, XSSFSheet hssfSheet, int reportIndex) {
        dealWithPageSetting((Report) report, hssfSheet, reportIndex);
    }

    /*隐藏的东西*/
    private void dealHid(ElementCase report, XSSFSheet hssfSheet, IntList hiddenRowList,
                         IntList hiddenColList, DynamicUnitList rowHeightList,
                         DynamicUnitList columnWidthList, boolean exHiddenRow, boolean exHiddenColumn) {
        // 记录隐藏行列，同时从行列高宽list中删除
        if (!exHiddenRow) {
            // Walks backwards so that removing index i does not shift indexes still to be checked.
            // Hidden rows go into the list in descending order, and the height list is left in
            // exported, compacted positions.
            for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (report.getRowHeight(i).equal_zero()) {
                    hiddenRowList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }
        // Same as for rows: zero-width columns are recorded and removed only when hidden columns
        // are not exported.
        if (!exHiddenColumn) {
            for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                if (report.getColumnWidth(i).equal_zero()) {
                    hiddenColList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }

        //冻结窗格（绝对冻结）
        if (report.getReportPageAttr() != null && report.getReportPageAttr().getFreezeColumnRow() != null) {
            // The freeze point is moved left and up by the number of hidden columns and rows
            // before it. Freezing at column 3, row 2 with column 1 hidden gives
            // createFreezePane(2, 2). When hidden rows and columns are exported, the lists are
            // empty and the point is unchanged.
            ColumnRow frozenCR = report.getReportPageAttr().getFreezeColumnRow();
            int c = frozenCR.getColumn(), r = frozenCR.getRow();
            for (int i = 0; i < frozenCR.getColumn(); i++) {
                if (hiddenColList.contain(i)) {
                    c--;
                }
            }
            for (int i = 0; i < frozenCR.getRow(); i++) {
                if (hiddenRowList.contain(i)) {
                    r--;
                }
            }
            hssfSheet.createFreezePane(c, r);
        }
    }

    private void iterateReport(ElementCase report,
                               XSSFSheet hssfSheet,
                               XSSFWorkbook wb,
                               List hssfCellList,
                               List hssfCellFormulaList,
                               ExcelExportAttr eea, int reportIndex) throws Exception {
        // Page setup comes first, before any row, column or cell is created on the sheet.
        dealECReportAndBlockPageSetting(report, hssfSheet, reportIndex);
        // Width in characters for columns that never get an explicit width in the loop below.
        hssfSheet.setDefaultColumnWidth(9);

        Iterator ceIt = report.cellIterator();

        // After dealHid these lists are indexed in exported positions, with hidden entries
        // removed, and every later width and height lookup uses those positions.
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);
        IntList hiddenRowList = new IntList();
        IntList hiddenColList = new IntList();

        boolean exHiddenRow = eea == null ? false : eea.isExportHidedRow();
        boolean exHiddenColumn = eea == null ? false : eea.isExportHidedColumn();

        dealHid(report, hssfSheet, hiddenRowList, hiddenColList, rowHeightList, columnWidthList, exHiddenRow, exHiddenColumn);

        // -1 means no column or row has been sized yet. The sizing loops only extend these marks,
        // so each index is sized when the first element reaching it is met.
        int columnLastIndex = -1;
        int rowLastIndex = -1;
        // Stays null; createXSSFCell reassigns only its own parameter, so each call looks the row
        // up on the sheet.
        XSSFRow hssfRow = null;
        // Drawing for pictures, charts and text boxes. A second drawing is requested for cell
        // notes only when this report has a note map.
        XSSFDrawing patriarch = hssfSheet.createDrawingPatriarch();
        XSSFDrawing patr = null;
        if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            patr = hssfSheet.createDrawingPatriarch();
        }

        // 公式相对应
        Calculator cal = Calculator.createCalculator();
        // The calculator gets the hidden row and column lists and the report, so dealWithValue can
        // use exStatement to rewrite formula references to the compacted positions.
        setAttr4ECReportSIL(cal, hiddenRowList, hiddenColList, report);

        while (ceIt.hasNext()) {
            CellElement cellElement = (CellElement) ceIt.next();
            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            int columnSpan = cellElement.getColumnSpan();
            int rowSpan = cellElement.getRowSpan();

            // Each returned pair replaces the position and span; a span of zero or less drops the
            // element below, since all of its rows or columns were removed as hidden.
            int[] rec = dealWithHiddenCR(row, rowSpan, hiddenRowList);
            row = rec[0];
            rowSpan = rec[1];

            rec = dealWithHiddenCR(column, columnSpan, hiddenColList);
            column = rec[0];
            columnSpan = rec[1];

            if (rowSpan <= 0 || columnSpan <= 0) {
                continue;
            }

            int lastColumn = column + columnSpan - 1;
            int lastRow = row + rowSpan - 1;

            /* 行 列 高 宽 设置 begin */

            if (columnLastIndex < lastColumn) {
                // Restarts at the last index already sized rather than after it, so that index is
                // set again. Starting from -1, an element at columns 0 to 1 sizes 0 and 1; a
                // following element at column 3 then sizes 1 to 3.
                for (int i = Math.max(0, columnLastIndex); i <= lastColumn; i++) {
                    // A non-positive width can only remain here when hidden columns are exported;
                    // such a column is then hidden in Excel with the exHiddenColumn flag.
                    if (columnWidthList.get(i).toFU() <= 0) {
                        hssfSheet.setColumnHidden((short) i, exHiddenColumn);
                    } else {
                        // Converts the width to 96-dpi pixels and multiplies by 32.15 for POI's
                        // width units. For example, 72 px gives 2314.8, which is truncated to
                        // 2314.
                        hssfSheet.setColumnWidth((short) i, (short) (int) (columnWidthList.get(i).toPixD(96) * 32.15));
                    }
                }

                columnLastIndex = lastColumn;
            }
            if (rowLastIndex < lastRow) {
                // Every row up to the element's last row is created here, which is why
                // createXSSFCell can call getRow without a null check.
                for (int i = Math.max(0, rowLastIndex); i <= lastRow; i++) {
                    XSSFRow ahssfRow = hssfSheet.getRow(i);
                    if (ahssfRow == null) {
                        ahssfRow = hssfSheet.createRow(i);
                    }
                    if (rowHeightList.get(i).toFU() <= 0) {
                        ahssfRow.setZeroHeight(exHiddenRow);
                    } else {
                        // The height in points times 20.1 gives the row height in twentieths of a
                        // point; 15 pt gives 301.5, truncated to 301.
                        ahssfRow.setHeight((short) (int) (rowHeightList.get(i).toPTValue4Scale2() * 20.1f));
                    }
                }
                rowLastIndex = lastRow;
            }
            // Row and column page breaks are set from the element's exported span and last
            // indexes.
            setColumnRowBreak(cellElement, new XssfSheetWrapper(hssfSheet), columnSpan, rowSpan, lastColumn, lastRow);

            /* 行 列 高 宽 设置  over */

            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            // With neither content nor background printed, the element writes no cell at all,
            // though its rows and columns are still sized.
            if (!cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
                // 内容和背景都不导出，跳过
                continue;
            }

            int colF = column, colT = column + columnSpan;
            // Every grid position under a span gets its own cell, so each cell of a merged area
            // carries the element's style, such as its borders.
            for (int colidx = colF; colidx < colT; colidx++) {
                int rowF = row, rowT = row + rowSpan;
                for (int rowidx = rowF; rowidx < rowT; rowidx++) {

                    //for opt create cell not get,due to POI'api is slowly
                    XSSFCell hssfCell = createXSSFCell(hssfRow, hssfSheet, rowidx, colidx, column, row, reportIndex, report, patr);
                    // Given the skip above, this holds exactly when content is printed. Only the
                    // top-left cell gets the value; the other cells get the style alone.
                    if (colidx == colF && rowidx == rowF && (cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
                        //如果是第一个并且不是不导出内容
                        dealWithValue(cellElement, hssfCellList, hssfCell, eea, cal, hssfCellFormulaList, cellGUIAttr, wb, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, patriarch);
                    } else {

                        hssfCell.setCellStyle(createXSSFCellStyle(wb, cellElement.getStyle()));
                    }


                }
            }

            // 对HSSFSheet要合并的单元格
            if (rowSpan > 1 || columnSpan > 1) {
                // The merged area uses the exported coordinates, after hidden rows and columns are
                // removed.
                CellRangeAddress mergeRegion = new CellRangeAddress(row, row + rowSpan - 1, (short) column, (short) (column + columnSpan - 1));
                hssfSheet.addMergedRegion(mergeRegion);
            }

        }
        // 浮动元素
        dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, columnLastIndex, rowLastIndex, hssfSheet, wb);
    }

    //for optimize to create a xssfcell at once ,with POI I get rowidx's cell each time i need create the
    // same row's cell,just to get row and then create cell in that row
    private XSSFCell createXSSFCell(XSSFRow hssfRow, XSSFSheet hssfSheet, int rowidx, int colidx, int column, int row, int reportIndex, ElementCase report, XSSFDrawing patr) {
        //just for optimization
        if (hssfRow == null || hssfRow.getRowNum() != rowidx) {
            // The row exists because iterateReport's height loop created every row up to the
            // element's last row.
            hssfRow = hssfSheet.getRow(rowidx);
        }
        XSSFCell hssfCell = hssfRow.createCell((short) colidx);
        // iterateReport passes the element's first column as the column argument, so the note is
        // looked up and attached at the element's first row and first column.
        if (rowidx == row && colidx == column && columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            // The note map is keyed by exported column and row. Notes appear only on the element's
            // first cell, and only when this report has a note map.
            String msg = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(column, row));
            if (msg != null) {
                int toColumn = column;
                int toRow = row;
                long sum_h = 0;
                long sum_w = 0;
                // The note box grows to the right until the summed column lengths pass 3048000,
                // then reaches one column further. With columns of length 1000000 each, the sum
                // passes the limit at the fourth column, and the box ends one after it. If the
                // limit is never passed, the box ends at the report's column count.
                for (; toColumn < report.getColumnCount(); toColumn++) {
                    sum_w += report.getColumnWidth(toColumn).getLen();
                    if (sum_w > 3048000) { //批注框宽度上限
                        toColumn++; //批注框多跨出一格，以便显示全部内容
                        break;
                    }
                }
                // The height grows the same way, with 4572000 as its limit.
                for (; toRow < report.getRowCount(); toRow++) {
                    sum_h += report.getRowHeight(toRow).getLen();
                    if (sum_h > 4572000) { //批注框高度上限
                        toRow++; //批注框多跨出一格，以便显示全部内容
                        break;
                    }
                }
                XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) toColumn, toRow);
                XSSFComment comment = patr.createCellComment(anchor);
                comment.setString(new XSSFRichTextString(msg));
                comment.setAuthor("FineReport");
                hssfCell.setCellComment(comment);
            }
        }
        return hssfCell;
    }

    /**
     * 处理导出时的页面设置
     *
     * @param report      需要导出的ECbook
     * @param xssfSheet   指定的工作表
     * @param reportIndex 第几个report
     */
    protected void dealWithPageSetting(Report report, XSSFSheet xssfSheet, int reportIndex) {
        // The paper wrapper chooses between the list entry for this report and the report's own
        // settings, so the helpers below only see its final margin, size and orientation.
        ReportSettingsProvider reportSettings = ReportUtils.getReportSettings(report);
        //选择的层级太多，先包装下纸张等级
        PaperSettingWrapper ps = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);
        XssfSheetWrapper sheetWrapper = new XssfSheetWrapper(xssfSheet);

        /*对齐设置,纸张边距*/
        dealWithAlignAndMargin(sheetWrapper, reportSettings, ps.getMargin());

        XssfPrintSetupWrapper1 xssfPrintSetup = new XssfPrintSetupWrapper1(xssfSheet.getPrintSetup());

        /*纸张大小 纸张方向等设置*/
        dealWithPrintSetUp(xssfPrintSetup, ps.getPaperSize(), ps.getOrientation(), reportSettings);

        /*页眉设置*/
        if (reportSettings.getHeaderHeight().more_than_zero()) {
            XssfHeaderWrapper headerWrapper = new XssfHeaderWrapper(xssfSheet.getHeader());
            applyReportHFHeader(report.getHeader(0), headerWrapper);
        }

        /*页脚设置*/
        if (reportSettings.getFooterHeight().more_than_zero()) {
            XssfFooterWrapper footerWrapper = new XssfFooterWrapper(xssfSheet.getFooter());
            applyReportHFFooter(report.getFooter(0), footerWrapper);
        }
    }

    /**
     * 处理浮动元素
     *
     * @param report            ECBook
     * @param patriarch         画图根，可理解为画布.
     * @param rowHeightList     行高
     * @param columnWidthList   列宽
     * @param columnLastIndex   最后一列
     * @param rowLastIndex      最后一行
     * @param hssfSheet         sheet
     * @param wb                工作簿
     */
    private void dealWithFloatElement(ElementCase report, XSSFDrawing patriarch, DynamicUnitList rowHeightList,
                                      DynamicUnitList columnWidthList, int columnLastIndex, int rowLastIndex, XSSFSheet hssfSheet, XSSFWorkbook wb) {
        Iterator flotIt = report.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement floatElement = (FloatElement) flotIt.next();
            Object value = floatElement.getValue();
            // The position comes from the inherited locator using the compacted lists, so floats
            // line up with the exported cells.
            POIPictureLocation picLoc = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList, report, value);
            XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(picLoc.getFirst_cell_x(), picLoc.getFirst_cell_y(), picLoc
                    .getSecond_cell_x(), picLoc.getSecond_cell_y(), picLoc.getFirst_cell_col(), picLoc.getFirst_cell_row(),
                    picLoc.getSecond_cell_col(), picLoc.getSecond_cell_row());
            Style style = floatElement.getStyle();
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }
            // Sizes are in 96-dpi pixels, to match the images rendered below.
            int width = floatElement.getWidth().toPixI(96);
            int height = floatElement.getHeight().toPixI(96);


            // Only text or number values, images and chart painters produce a drawing object;
            // values of any other type are skipped.
            if (value instanceof String || value instanceof Number) {
                //根据Object值，创建文本框，并添加进电子表格，且进行属性设置
                dealWithTextBox(value, patriarch, xssfClientAnchor, wb, style);
            } else if (value instanceof Image) {
                BufferedImage buffImg = GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height, style);//获取对应的bufferedImage
                dealWithBufferImage(value, xssfClientAnchor, patriarch, wb, style, width, height, buffImg);
            } else if (value instanceof BaseChartPainter) {
                BufferedImage buffImg = ((BaseChartPainter) value).toFloatImage(width, height, 96);
                dealWithBufferImage(value, xssfClientAnchor, patriarch, wb, style, width, height, buffImg);
            }
        }
    }

    @Override
    protected int getFloatLeftMax(double columnWidth) {
        // Offsets in a client anchor are in EMUs, with 9525 of them per 96-dpi pixel; a 100 px
        // column allows offsets up to 952500.
        return (int) (9525D * columnWidth);
    }

    @Override
    protected int getFloatTopMax(double rowHeight) {
        return (int) (9525D * rowHeight);
    }

    private void dealWithBufferImage(Object value, XSSFClientAnchor xssfClientAnchor, XSSFDrawing patriarch, XSSFWorkbook wb, Style style, int width, int height, BufferedImage buffImg) {
        dealWithBufferImage(value, new XssfClientAnchorWrapper(xssfClientAnchor), new XssfPatriarchWrapper(patriarch), style, width, height, buffImg, new XssfWorkbookWrapper(wb));
    }

    /*
     * 创建文本框 并设置属性
     */
    private void dealWithTextBox(Object value, XSSFDrawing patriarch, XSSFClientAnchor hssfClientAnchor, XSSFWorkbook wb,
                                 Style style) {
        String text = value.toString();
        XSSFTextBox textbox = patriarch.createTextbox(hssfClientAnchor);

        // 背景填充色
        Color fillColor = Color.white;
        Background background = style.getBackground();
        if (background != null && background instanceof ColorBackground) {
            fillColor = ((ColorBackground) background).getColor();
        }

        // Sets the text box's vertical anchor directly on its underlying shape XML, since the
        // style's vertical alignment has to be mapped first.
        textbox.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(style));

        if (fillColor != null) {
            textbox.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
        }
        // The outline uses the style's left border colour for every side of the box.
        Color lineColor = style.getBorderLeftColor();
        textbox.setLineStyleColor(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());

        XSSFRichTextString hssfRichTextString = new XSSFRichTextString(text);
        XSSFFont font = createFont(wb, style.getFRFont());
        //XSSFTextBox字体颜色默认白色，在未设置字体颜色的情况下，默认使用黑色
        if (style.getFRFont().getForeground() == Color.BLACK) {
            font.setColor(new XSSFColor(new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue() + 1)));
        }

        hssfRichTextString.applyFont(font);

        textbox.setText(hssfRichTextString);

    }

    private STTextAnchoringType.Enum changeVertAlignment(Style style) {
        // Bottom maps to bottom, top maps to top, and every other value, middle included, is
        // centred.
        int align = style.getVerticalAlignment();
        if (align == Style.BOTTOM) {
            return STTextAnchoringType.B;
        }
        if (align == Style.TOP) {
            return STTextAnchoringType.T;
        }
        return STTextAnchoringType.CTR;
    }

    /*处理单元格的值，并把HSSFCell和value值保存下来，以及对应的属性（文本格式，合并状态）设置*/
    private void dealWithValue(CellElement cellElement, List hssfCellList, XSSFCell hssfCell, ExcelExportAttr eea, Calculator cal,
                               List hssfCellFormulaList, CellGUIAttr cellGUIAttr, XSSFWorkbook wb, DynamicUnitList rowHeightList,
                               DynamicUnitList columnWidthList, int column, int row, int columnSpan, int rowSpan, XSSFDrawing patriarch) {
        // Uses the show value; null becomes an empty string, which later writes nothing, so the
        // cell only gets its style.
        Object value = cellElement.getShowValue();
        Style style = cellElement.getStyle();
        if (value == null) {
            value = "";
        }
        // With no export attributes both flags default to false, as in iterateReport, so formula
        // text is re-expressed against the hidden rows and columns dropped there.
        boolean exHiddenRow = eea == null ? false : eea.isExportHidedRow();
        boolean exHiddenColumn = eea == null ? false : eea.isExportHidedColumn();

        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            // Only a reserved ResultFormula stays a live Excel formula; its text is queued for
            // dealWithFormula and the value stays a Formula, so dealDateFormula below marks the
            // cell as a formula cell.
            if (formula.isReserveInResult() && formula instanceof ResultFormula) {
                String content = formula.getContent();
                // Formula text is rewritten whenever hidden rows or hidden columns were dropped,
                // because references must then point to the compacted positions.
                boolean needReExFormula = !exHiddenRow || !exHiddenColumn;

                content = dealWithSumFormula(content, value, formula, needReExFormula);

                // A null from dealWithSumFormula queues nothing, so the cell gets no formula text
                // later.
                if (content != null) {
                    if (content.startsWith("=")) {
                        content = content.substring(1);
                    }
                    hssfCellList.add(hssfCell);
                    if (needReExFormula && StringUtils.isNotBlank(content)) {
                        try {
                            String c = cal.exStatement(null, content);
                            // A null result or a failure to rewrite stores FORMULA_ERROR, so the
                            // two lists still stay the same length.
                            hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                        } catch (Exception e) {
                            hssfCellFormulaList.add(FORMULA_ERROR);
                        }
                    } else {
                        hssfCellFormulaList.add(content);
                    }
                }
            } else {
                value = formula.getResult();// 如果是非ResultFormula，直接取值
            }
        } else if (value instanceof PageCalObj){
            // Page-calculation objects take the raw cell value instead of the show value.
            value = cellElement.getValue();
        } else {
            value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());

            int textStyle = style.getTextStyle();
            // 分单元格为图片存储
            if (isShowAsImage(textStyle, cellGUIAttr)) {
                // The image is sized to the whole span in 96-dpi pixels, summed over the exported
                // widths and heights.
                int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
                int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
                value = CellUtils.value2ImageWithBackground(value, 96, style, width, height);
            }
        }
        if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
            // 如果是HTML文本
            if (cellGUIAttr.isShowAsHTML()) {
                XSSFRichTextString hts = null;
                try {
                    hts = html2XSSFRichTextString(wb, (String) value, style);
                } catch (Exception e) {
                    FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
                }
                if (hts == null || StringUtils.isEmpty(hts.getString())) {
                    // 无法转成富文本时按图片处理
                    int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
                    int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
                    value = PaintUtils.createHTMLContentBufferedImage(value.toString(), new Rectangle(width, height), 1, 1);
                } else {
                    value = hts;
                }
            } else {
                // Vertical text (style value 1) is reshaped by checkValueVertical to fit the
                // span's heights and widths.
                if (style.getVerticalText() == 1) {// 垂直的文本
                    value = checkValueVertical(row, rowSpan, column, columnSpan, Utils.objectToString(value),
                            style,
                            rowHeightList,
                            columnWidthList);
                }
            }
        }

        //根据值来设置cell格式,cellFormat与单元格属性的格式设置一致
        Format cFormat = style.getFormat();
        XSSFCellStyle cellStyle = createXSSFCellStyle(wb, style);
        //如果是可转换成 double 的字符串,按double算,不按String算
        value = checkNumberFormat(cFormat, value);

        // 如果是公式 推算他的result的值的具体内容
        if (value instanceof Formula) {
            dealDateFormula(hssfCell, value, wb, cellStyle, style);
        } else if (!(value instanceof Formula)) {
            if (value instanceof Number) {
                hssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
                hssfCell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                hssfCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
                hssfCell.setCellValue(((Boolean) value).booleanValue());
            } else if (value instanceof Painter || value instanceof Image) {
                scalePic(column, row, columnSpan, rowSpan, value, columnWidthList, rowHeightList, style, patriarch, wb);
            } else if (value instanceof XSSFRichTextString) {
                hssfCell.setCellType(Cell.CELL_TYPE_STRING);
                hssfCell.setCellValue((XSSFRichTextString) value);
            } else if (value instanceof Date) {
                // Dates without a format use DATEFORMAT2. When the background is printed, the
                // final style step skips Date values, so this derived style stays on the cell.
                Format format = style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat();
                XSSFCellStyle cs = createXSSFCellStyle(wb, style.deriveFormat(format));
                hssfCell.setCellStyle(cs);
                hssfCell.setCellValue((Date) value);
            } else {
                // 设置具体值
                String text = Style.valueToText(value, cFormat);
                if (text != null) {
                    // Text whose formatted form starts with "=" is handled as a formula, like the
                    // ResultFormula branch: the cell is queued with its text and nothing is
                    // written now.
                    if (text.startsWith("=")) {
                        String content = text.substring(1);
                        hssfCellList.add(hssfCell);
                        if (!exHiddenRow || !exHiddenColumn) {
                            if (StringUtils.isNotBlank(content)) {
                                try {
                                    String c = cal.exStatement(null, content);
                                    hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                                } catch (Exception e) {
                                    hssfCellFormulaList.add(FORMULA_ERROR);
                                }

                            } else {
                                hssfCellFormulaList.add(content);
                            }
                        } else {
                            hssfCellFormulaList.add(content);
                        }

                    } else if (text.length() > 0) {
                        // Newline characters are normalised before writing. Under a number format
                        // the text is tried as a double, and text that fails to parse is written
                        // as a string.
                        text = replaceNewLineChar(text);
                        if (cFormat instanceof NumberFormat) {
                            try {
                                hssfCell.setCellValue(Double.parseDouble(text));
                                hssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
                            } catch (NumberFormatException numberFormatException) {
                                hssfCell.setCellType(Cell.CELL_TYPE_STRING);
                                hssfCell.setCellValue(text);
                            }
                        } else {
                            hssfCell.setCellType(Cell.CELL_TYPE_STRING);
                            hssfCell.setCellValue(text);
                        }


                    }
                }
            }
        }

        if (hssfCell.getCellType() == Cell.CELL_TYPE_STRING) {
            // A string cell starting with "--" gets its style rebuilt with a text format,
            // replacing the style made above.
            if (hssfCell.getStringCellValue().startsWith("--")) {
                style = style.deriveFormat(TextFormat.getInstance());
                cellStyle = createXSSFCellStyle(wb, style);
            }
        }

        // Without a printed background, the cell always gets a copy of the style with no
        // background. Otherwise Date and Formula cells keep the styles set earlier, and every
        // other value gets cellStyle.
        if (!cellGUIAttr.isPrintBackground()) {
            Style none_bg = style.deriveBackground(null);
            hssfCell.setCellStyle(createXSSFCellStyle(wb, none_bg));
        } else if (!(value instanceof Date) && !(value instanceof Formula)) {
            hssfCell.setCellStyle(cellStyle);
        }
    }

    private void scalePic(int column, int row, int columnSpan, int rowSpan, Object value, DynamicUnitList columnWidthList, DynamicUnitList rowHeightList, Style style, XSSFDrawing patriarch, XSSFWorkbook wb) {
        // The anchor spans from the element's first cell to the cell just past its last row and
        // column, with zero offsets, so the picture covers exactly the merged area and moves and
        // resizes with it.
        XSSFClientAnchor hssfClientAnchor = new XSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) (column + columnSpan), row
                + rowSpan);
        if (value != null) {
            hssfClientAnchor.setAnchorType(XSSFClientAnchor.MOVE_AND_RESIZE);//随单元格移动和缩放
            double cell_img_width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
            double cell_img_height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
            double scale = DEFAULT_SCALE;
            // Only an Image under image layout 2 is scaled. Example: a 100x50 px span with a
            // 200x80 image gives scale min(2, 1.6) = 1.6, a 161x81 buffer, and a final resize of
            // 0.62.
            if (value instanceof Image && style.getImageLayout() == 2) {
                double ori_img_width = ((Image) value).getWidth(null);
                double ori_img_height = ((Image) value).getHeight(null);
                scale = Math.min(ori_img_width / cell_img_width, ori_img_height / cell_img_height);
            }

            //这是图片在按照单元格大小截取情况下的比例
            int after_scale_w = (int) (cell_img_width * scale);
            int after_scale_h = (int) (cell_img_height * scale);
            BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(after_scale_w + 1, after_scale_h + 1,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferedImage.createGraphics();
            // Painting is shifted past the left and top border widths and shrunk by them, so the
            // content starts inside the cell's borders.
            g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
            Style.paintContent(g2d, value, style, after_scale_w - style.getBorderLeftWidth(), after_scale_h - style.getBorderTopWidth(), 96);
            bufferedImage.flush();
            g2d.dispose();
            try {

                // If loading the picture throws IOException, the error is logged and the cell gets
                // no picture.
                int picIndex = loadPicture(bufferedImage, new XssfWorkbookWrapper(wb));
                XSSFPicture xp = patriarch.createPicture(hssfClientAnchor, picIndex);
                if (scale != 1) {
                    // The inverse scale is truncated to two decimals before the resize; 1/1.6 =
                    // 0.625 becomes 0.62.
                    double new_scale = (int) (1 / scale * 100) / 100D;
                    xp.resize(new_scale);
                }
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }


    private void dealDateFormula(XSSFCell hssfCell, Object value, XSSFWorkbook wb, XSSFCellStyle cellStyle, Style style) {
        hssfCell.setCellType(Cell.CELL_TYPE_FORMULA);
        String content = ((Formula) value).getContent();
        // now() and today() (any case, leading "=") get their formula here, with a date-time or
        // date format. Any other formula only gets cellStyle; its text comes later from
        // dealWithFormula.
        if (content.equalsIgnoreCase("=now()")) {
            hssfCell.setCellFormula("now()");
            XSSFCellStyle new_style = createXSSFCellStyle(wb,
                    style.deriveFormat(DateUtils.DATETIMEFORMAT2));
            hssfCell.setCellStyle(new_style);
        } else if (content.equalsIgnoreCase("=today()")) {
            hssfCell.setCellFormula("today()");
            XSSFCellStyle new_style = createXSSFCellStyle(wb,
                    style.deriveFormat(DateUtils.DATEFORMAT2));
            hssfCell.setCellStyle(new_style);
        } else {
            hssfCell.setCellStyle(cellStyle);
        }
    }

    /*创建单元格样式：先在缓存表中查找相等的样式，找不到再新建并放入缓存*/
    private XSSFCellStyle createXSSFCellStyle(XSSFWorkbook wb, Style style) {
        // A null style maps to one shared default workbook style, built from DEFAULT_STYLE the
        // first time and returned without any indent.
        if (style == null) {
            if (defaultXSSFCellStyle == null) {
                defaultXSSFCellStyle = wb.createCellStyle();
                executeXSSFCellStyle(wb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultXSSFCellStyle;
        }
        // The font size is adjusted before the lookup, so the adjusted style is the cache key.
        style = adjustProperFontSize(style);
        XSSFCellStyle hssfCellStyle = null;
        // Linear scan of the cache by Style.equals, so each lookup costs time in proportion to the
        // number of distinct styles so far.
        for (Enumeration keys = hssfCellStyleHash.keys(); keys.hasMoreElements(); ) {
            Object nextObj = keys.nextElement();
            if (style.equals(nextObj)) {
                hssfCellStyle = (XSSFCellStyle) hssfCellStyleHash.get(nextObj);
                break;
            }
        }

        if (hssfCellStyle == null) {// 创建新样式
            hssfCellStyle = wb.createCellStyle();
            executeXSSFCellStyle(wb, hssfCellStyle, style);

            hssfCellStyleHash.put(style, hssfCellStyle);
        }

        // 右对齐按右边距设置缩进，其他按左边距设置缩进
        if (style.getHorizontalAlignment() == Style.RIGHT) {
            int paddingRight = style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27;
            hssfCellStyle.setIndention((short) paddingRight);
        } else {
            int paddingLeft = style.getPaddingLeft() <= 2 ? 0 : (style.getPaddingLeft() / 27);
            hssfCellStyle.setIndention((short) paddingLeft);
        }
        return hssfCellStyle;
    }

    private void executeXSSFCellStyle(XSSFWorkbook wb, XSSFCellStyle hssfCellStyle, Style style) {
        // Shared settings come from the base class; border colours and fills are set here with
        // XSSF colour objects.
        executeCellStyle(new XssfWorkbookWrapper(wb), new XssfCellStyleWrapper(hssfCellStyle), style);


        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));

        // 背景和前景色
        Background background = style.getBackground();
        if (null != background) {
            if (background instanceof ColorBackground) {
                ColorBackground colorBackground = (ColorBackground) background;
                //这个是前景
                hssfCellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
                hssfCellStyle.setFillForegroundColor(new XSSFColor(colorBackground.getColor()));
                //这个是后景
                hssfCellStyle.setFillBackgroundColor(new XSSFColor(colorBackground.getColor()));
            } else if (background instanceof PatternBackground) {
                PatternBackground patternBackground = (PatternBackground) background;
                // Every pattern background is written as the diamonds fill, whatever its own
                // pattern; only its two colours are carried over.
                hssfCellStyle.setFillPattern(XSSFCellStyle.DIAMONDS);
                hssfCellStyle.setFillBackgroundColor(new XSSFColor(patternBackground.getBackground()));
                hssfCellStyle.setFillForegroundColor(new XSSFColor(patternBackground.getForeground()));
            }
        }
    }

    @Override
    protected short getRotation(Style style) {
        int rotation = style.getRotation();

        // Angles outside -90 to 90 are reset to 0. Negative angles use the form where 91 to 180
        // means downward, so -30 becomes 120.
        if (rotation > 90 || rotation < -90) {
            rotation = 0;
        }

        if (rotation < 0) {
            rotation = 90 - rotation;
        }

        return (short) (rotation);
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction wbWrapper, Font font) {
        return new XssfFontWrapper(createFont((XSSFWorkbook) wbWrapper.getWorkbook(), font));
    }

    private XSSFFont createFont(XSSFWorkbook wb, Font font) {
        // A null font gives a null XSSF font.
        if (font == null) {
            return null;
        }
        XSSFFont xssfFont = createSimpleXSSFFont(wb, new JavaFontAdapter(font), font.getName());
        if (font instanceof FRFont) {
            FRFont frFont = (FRFont) font;
            //字体颜色
            Color foreground = frFont.getForeground();
            // Identity check: only the Color.BLACK instance is left unset, so the font keeps the
            // workbook's default colour.
            if (foreground != Color.BLACK) {
                xssfFont.setColor(new XSSFColor(foreground));
            }

            //设置FONT的有无下划线,删除线,正斜体
            createComplexFont4FR(frFont, new XssfFontWrapper(xssfFont));
        }

        return xssfFont;
    }

    private XSSFDataFormat getXSSFDataFormat(XSSFWorkbook wb) {
        // Falls back to the workbook's data format whenever the field is null.
        return format == null ? wb.createDataFormat() : format;
    }

    @Override
    protected short getFormat(POIWorkbookAction wb, String pattern) {
        // Returns the workbook's index for the pattern, adding the pattern when it is new.
        return getXSSFDataFormat((XSSFWorkbook) wb.getWorkbook()).getFormat(pattern);
    }

    /**
     * 把一个HTML转成EXCEL的RichText形式
     *
     * @param wb
     * @return
     * @throws Exception
     */
    private XSSFRichTextString html2XSSFRichTextString(XSSFWorkbook wb, String html, Style style) throws Exception {
        // HTML containing list items is logged and reduced to plain text by splitAndFilterString,
        // with no fonts applied.
        if (StringUtils.isNotEmpty(html) && html.indexOf("<li>") != -1) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            return new XSSFRichTextString(splitAndFilterString(html));
        }

        //因为font size不支持px的形式，所以先进行替换。pt=px*72/96
        html = convertPx2Pt(html);
        List p = HTMLWorker.parseToList(new StringReader(html), new StyleSheet());
        List chunkList = new ArrayList();
        // Only paragraphs, through their chunks, and bare chunks are kept; other parsed elements
        // add no text.
        for (int i = 0; i < p.size(); i++) {
            if (p.get(i) instanceof Paragraph) {
                Paragraph paragraph = (Paragraph) p.get(i);
                paragraph.getContent();
                List chunks = paragraph.getChunks();
                chunkList.addAll(chunks);
            } else if (p.get(i) instanceof Chunk) {
                Chunk chunk = (Chunk) p.get(i);
                chunkList.add(chunk);
            }
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chunkList.size(); i++) {
            Chunk chunk = (Chunk) chunkList.get(i);
            sb.append(chunk.getContent());
        }
        // The full text is built first, then each chunk's font is applied to its character range
        // in order. Chunks "ab" and "cde" get the ranges 0 to 2 and 2 to 5.
        XSSFRichTextString hssfRichTextString = new XSSFRichTextString(sb.toString());
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < chunkList.size(); i++) {
            Chunk chunk = (Chunk) chunkList.get(i);
            endIndex = endIndex + chunk.getContent().length();
            com.fr.third.com.lowagie.text.Font htmlFont = chunk.getFont();
            XSSFFont hssfFont = iTextFont2XSSFFont(wb, htmlFont, chunk.getAttributes(), style);
            //把每段的字体作用到Excel的richText中
            hssfRichTextString.applyFont(startIndex, endIndex, hssfFont);
            startIndex = endIndex;
        }
        return hssfRichTextString;
    }

    private String convertPx2Pt(String content) {
        try {
            int pxIndex;
            // Each pass finds the first "px" and replaces every occurrence of that number followed
            // by "px", so the next pass finds a different one.
            while (((pxIndex = content.indexOf("px")) != -1)) {
                int numberStart = 0;
                double pxNum;
                // Looks back up to nine characters for a space or colon to mark the start of the
                // number. If none is found, the number is taken as the two characters before "px".
                for (int i = 0; i < 10; i++) {
                    if (pxIndex - i > 0 && (content.charAt(pxIndex - i) == ' ' || content.charAt(pxIndex - i) == ':')) {
                        numberStart = pxIndex - i;
                        break;
                    }
                }
                numberStart = numberStart == 0 ? pxIndex - 2 : numberStart;

                // For "font-size:16px" the slice is ":16"; removing the colon leaves "16", which
                // becomes "12.0pt".
                String pxStr = content.substring(numberStart, pxIndex).replaceAll(":", "").trim();

                try {
                    pxNum = Double.parseDouble(pxStr);
                } catch (Exception e) {
                    // An unreadable number becomes 0, so that text is replaced by "0.0pt" and the
                    // loop still moves on.
                    pxNum = 0;
                }

                // pt=px*72/96
                content = content.replaceAll(pxStr + "px", pxNum * 72 / 96 + "pt");
            }
        } catch (Exception e) {
            // On any failure the content converted so far is returned.
            FRContext.getLogger().error(e.getMessage());
        }

        return content;

    }

    private XSSFFont createSimpleXSSFFont(XSSFWorkbook wb, FontAdapter font, String cellFontName) {
        // Delegates to the shared builder with an empty XSSF font wrapper and unwraps the result.
        return (XSSFFont) createSimpleFont(new XssfWorkbookWrapper(wb), font, new XssfFontWrapper(), cellFontName).getFont();
    }


    private XSSFFont iTextFont2XSSFFont(XSSFWorkbook wb, com.fr.third.com.lowagie.text.Font font, Map attributes, Style style) {
        if (font == null) {
            return null;
        }

        // The font name always comes from the cell style's font, not from the HTML font.
        XSSFFont xssfFont = createSimpleXSSFFont(wb, new TextFontAdapter(font), style.getFRFont().getName());
        Color foreground = font.getColor();
        // An HTML chunk with no colour takes the cell font's foreground colour. As in createFont,
        // only the Color.BLACK instance is left unset.
        foreground = foreground != null ? foreground : style.getFRFont().getForeground();
        if (foreground != Color.BLACK) {
            xssfFont.setColor(new XSSFColor(foreground));
        }

        //设置FONT的有无下划线,删除线,正斜体
        createComplexFont4Itext(font, attributes, new XssfFontWrapper(xssfFont));
        return xssfFont;
    }

}
