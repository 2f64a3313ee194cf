/*
 * Writes a computed report workbook to an .xlsx stream through POI's streaming SXSSF workbook,
 * with one or more sheets for each report. export clears the per-export caches and hands the book
 * to the inherited exportBook. The overridden innerExportReports cuts each report into sheet-sized
 * blocks, and each block passes through innerExportReport and iterateReport, which set page setup,
 * hidden rows and columns, freeze panes, sizes, breaks, merged regions, values, comments and
 * pictures. Formula cells are not finished during that walk: each cell is queued in one list and
 * its text at the same index in a parallel list, and the pairs are resolved only after every sheet
 * is built.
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
import com.fr.report.cell.cellattr.CellPageAttr;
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
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * Relies on fields of AbstractExcelExporter that are not declared here: the style and font caches,
 * the paper setting list and the comment maps. The base class's formula, header, footer and
 * picture helpers receive XSSF wrappers from this class.
 */
public class StreamExcel2007Exporter extends AbstractExcelExporter{
	//锚点都是以96dpi的分辨率存储

	private CellStyle  defaultXSSFCellStyle = null;
	/**
	 * Data format holder read by getXSSFDataFormat and reset to null at each export.
	 */
	private DataFormat format=null;
	/**
	 * Scale used for both axes when HTML content falls back to a rendered image.
	 */
	private static final int DEFAULT_SCALE = 1;
	public StreamExcel2007Exporter(){
		// Stores a null paper setting list, which PaperSettingWrapper then receives during page
		// setup.
		this(null);
	}

	/**
	 * 从指定参数创建excel操作类
	 * @param paperSettingList 待处理的paperSetting的provider的列表
	 */
	public StreamExcel2007Exporter(List<PaperSettingProvider> paperSettingList) {
		// Kept in the inherited field; each sheet's paper setting is built from it by report
		// index.
		this.paperSettingList = paperSettingList;
	}

	/**
	 * 导出Excel
	 * @param out
	 * @param book
	 * @throws Exception
	 */
	@Override
	public void export(OutputStream out, ResultWorkBook book) throws Exception {
		// Delegates with reUse false; the flag is passed on to exportBook unchanged.
		export(out, book, false);
	}
	/**
	 * 导出Excel
	 * @param out
	 * @param book    决策报告
	 * @param reUse
	 * @throws Exception
	 */
	public  void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
		// A null book is rejected before any workbook exists, so there is nothing to dispose.
		if (book == null) {
			throw new Exception("Report can not be null!");
		}

		//报表列表
		List reportList = new ArrayList();
		// Cached styles, fonts and the data format belong to one workbook, so the entries left by
		// a previous export are dropped before the new workbook is made.
		defaultXSSFCellStyle = null;
		hssfFontHash.clear();
		hssfCellStyleHash.clear();
		format=null;

        //建立xssfWorkbook
        SXSSFWorkbook xssfWorkbook = new SXSSFWorkbook(10000);
        // The streaming workbook keeps a window of 10000 rows in memory and flushes older rows to
        // temporary files; dispose in the finally block removes those files even when the export
        // throws.
        try {

        setDefaultFont(new XssfWorkbookWrapper(xssfWorkbook));

		//公式相关的XSSFCell链表和字符串链表
		List<Cell> xssfCellList = new ArrayList<Cell>();
		// The two lists are parallel: the cell at index i gets the formula text at index i, so
		// every add to one list must be matched by exactly one add to the other.
		List<String> xssfCellFormulaList = new ArrayList<String>();

		//主循环，导出报表到Excel
		exportBook(book, new XssfWorkbookWrapper(xssfWorkbook), xssfCellList, xssfCellFormulaList, reportList, reUse);

		//处理excel公式
		dealWithFormula(xssfCellList, xssfCellFormulaList);
		// A book password is only reported in the log; the file is still written without it.
		if (StringUtils.isNotEmpty(getPassword(book))) {
			FRContext.getLogger().error(Inter.getLocText("Excel2007-not-support-pwd"));
		}
		// The stream is flushed but not closed, so closing it is left to the caller.
		xssfWorkbook.write(out);
		out.flush();
        } finally {
            xssfWorkbook.dispose();
        }
	}

	/*
	 * 生成excel公式关联关系
	 * xssfCellList 公式单元格链表
	 * xssfCellFormulaList 公式链表
	 */
	private void dealWithFormula(List<Cell> xssfCellList,
			List<String> xssfCellFormulaList) {
		// Both lists are walked by the same index, which relies on the one-to-one pairing kept in
		// dealWithValue.
		int len = xssfCellList.size();
		for (int i = 0; i < len; i++) {
			Cell hssfCell = xssfCellList.get(i);
			dealWithFormula(new XssfCellWrapper(hssfCell), xssfCellFormulaList.get(i));
		}
	}

	/**
	 * 逐个导出decision or report到一个以上excel2007的sheet.
	 * @param innerReport 内部决策或报表
	 * @param book 决策或报表
	 * @param xssfWorkbook excel2007工作簿对象
	 * @param xssfCellList 公式对应单元格的列表
	 * @param xssfCellFormulaList 公式列表
	 */
	@Override
	protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction xssfWorkbook, List xssfCellList, List<String> xssfCellFormulaList, List<Report> reportList, int index) {
        // c numbers the blocks of this report across both loops: the first block keeps the report
        // name and later blocks get the suffixes _2, _3 and so on.
        int c=1;
        int columnCount = innerReport.getColumnCount();
        int rowCount = innerReport.getRowCount();

        // Column blocks form the outer loop and row blocks the inner one. A report with 1.5 times
        // MAX_ROWS_2007 rows and fewer columns than MAX_COLS_2007 gives two sheets: the report
        // name for the first MAX_ROWS_2007 rows and the name with _2 for the rest.
        Point offset = new Point(0, 0);
        //支持超大格式的导出
        while (offset.x < columnCount) {
            offset.y = 0;
            while (offset.y < rowCount) {
                try {
                    innerExportReport(
                            new ExcelExporterReport(innerReport, offset.x, offset.y,
                                    Math.min(columnCount - offset.x, ExportConstants.MAX_COLS_2007),
                                    Math.min(rowCount - offset.y, ExportConstants.MAX_ROWS_2007)),
                            book.getReportExportAttr(),
                            book.getReportName(index) + (c == 1 ? "" : "_" + c), (Workbook) xssfWorkbook.getWorkbook(), xssfCellList, xssfCellFormulaList, index);
                } catch (Exception e) {
                    // A failing block is logged and skipped, and c still advances, so the
                    // remaining blocks keep their numbered names.
                    FRContext.getLogger().error(e.getMessage());
                }
                offset.y += ExportConstants.MAX_ROWS_2007;
                c++;
            }
            offset.x += ExportConstants.MAX_COLS_2007;
        }
	}
	/**
	 * 导出单个report或其子report至excel2007的一个sheet
	 * @param report 报表
	 * @param exportAttr 要导出的报表设置属性
	 * @param sheetName 工作表名称
	 * @param wb excel2007文档对象
	 * @param hssfCellList 公式单元格对象的列表
	 * @param hssfCellFormulaList 多个决策报表中单元格对应的公式链表
	 * @throws Exception 输出异常
	 */
	protected void innerExportReport(Report report, ReportExportAttr exportAttr,
			String sheetName, Workbook wb, List hssfCellList,
			List hssfCellFormulaList, int reportIndex) throws Exception {
		// Export attributes may be absent; a null eea later means no sheet protection and no
		// export of hidden rows or columns.
		ExcelExportAttr eea = (exportAttr == null)? null:exportAttr.getExcelExportAttr();
		//建立sheet表
		Sheet hssfSheet = wb.createSheet();
		// 处理保护工作表
		if (eea != null && StringUtils.isNotEmpty(eea.getProtectedWord())) {
			// The configured protect word is used as the sheet protection password.
			hssfSheet.protectSheet(eea.getProtectedWord());
		}
		//设置sheet名称
		setSheetName(new XssfWorkbookWrapper(wb), sheetName);
		//遍历单元格
		iterateReport((ElementCase)report, hssfSheet, wb, hssfCellList, hssfCellFormulaList, eea, reportIndex);

	}

	/**
	 * Overridable hook that routes page setup of an element case to dealWithPageSetting, cast to
	 * Report.
	 */
	protected void dealECReportAndBlockPageSetting(ElementCase report, Sheet hssfSheet, int reportIndex) {
		dealWithPageSetting((Report)report, hssfSheet, reportIndex);
	}

	/**
	 * 如果不导出隐藏的行列，将隐藏行列去除；并设置冻结窗格。
	 * @param report
	 * @param hssfSheet
	 * @param hiddenRowList
	 * @param hiddenColList
	 * @param rowHeightList
	 * @param columnWidthList
	 * @param exHiddenRow
	 * @param exHiddenColumn
	 */
    private void dealHid(ElementCase report,Sheet hssfSheet,IntList hiddenRowList,IntList hiddenColList,DynamicUnitList rowHeightList,DynamicUnitList columnWidthList,boolean exHiddenRow,boolean exHiddenColumn) {
        // The lists are scanned from the last index down, so removing an entry leaves the lower
        // indices in place; the hidden lists therefore hold indices in descending order.
        if (!exHiddenRow) {
            for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (report.getRowHeight(i).equal_zero()) {
                    hiddenRowList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }
        if (!exHiddenColumn) {
            for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                if (report.getColumnWidth(i).equal_zero()) {
                    hiddenColList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }
        //处理冻结窗口，扣除冻结位置之前被去除的行列
        if (report.getReportPageAttr() != null && report.getReportPageAttr().getFreezeColumnRow() != null) {
            // The freeze position moves left and up by the number of removed columns and rows
            // before it. For example, a freeze at column 3 with column 1 removed gives a freeze
            // column of 2.
            ColumnRow frozenCR = report.getReportPageAttr().getFreezeColumnRow();
            int c = frozenCR.getColumn();
            int r = frozenCR.getRow();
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
            //设置冻结
            hssfSheet.createFreezePane(c, r);
        }
    }
	//设置调整行高、列宽和合并单元格
	private void iterateReport(ElementCase report, Sheet hssfSheet, Workbook wb, List hssfCellList,
			List hssfCellFormulaList, ExcelExportAttr eea, int reportIndex) throws Exception {
		//设置页面属性
		dealECReportAndBlockPageSetting(report, hssfSheet, reportIndex);

		//设置默认列宽
		hssfSheet.setDefaultColumnWidth(9);

		// The cell iterator yields report positions, so each cell is remapped inside the loop
		// against the hidden lists.
		Iterator ceIt = report.cellIterator();

		//处理行高、列宽
		DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
		// dealHid shortens these lists, so their indices follow sheet positions once hidden rows
		// and columns are dropped.
		DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);

        //记录导出时要隐藏的行列,为了隐藏行列影响单元格位置
        IntList hiddenRowList = new IntList();
        IntList hiddenColList = new IntList();
        // Without export attributes both flags are false, so hidden rows and columns are left out.
        boolean exHiddenRow = (eea==null)?false:eea.isExportHidedRow();
        boolean exHiddenColumn = (eea==null)?false:eea.isExportHidedColumn();

        //如果不导出隐藏的行列，将隐藏行列去除；并设置冻结窗格。
		dealHid(report, hssfSheet, hiddenRowList, hiddenColList, rowHeightList, columnWidthList, exHiddenRow, exHiddenColumn);

		//已处理的列宽和行高长度
		int columnLastIndex = -1;
		// These hold the highest column and row index whose size has been written; -1 means none
		// has been written yet.
		int rowLastIndex = -1;

		//当前行的位置，当前列的位置
		Row hssfRow = null;

		//插入新建的图片
		Drawing patriarch = hssfSheet.createDrawingPatriarch();

		//批注
		Drawing patr = null;
		// This second drawing is requested only when this report has a comment map; createXSSFCell
		// adds cell comments to it.
		if(columnRowPostileMaps!=null && columnRowPostileMaps[reportIndex]!=null){
			patr = hssfSheet.createDrawingPatriarch();
		}
		//公式内容
		Calculator cal = Calculator.createCalculator();
		// The calculator receives the hidden lists and the report, and dealWithValue later uses it
		// to bring formula references in line with the exported positions.
		setAttr4ECReportSIL(cal,hiddenRowList,hiddenColList,report);

		while (ceIt.hasNext()) {
			CellElement cellElement = (CellElement) ceIt
					.next();
			int column = cellElement.getColumn();
			int row = cellElement.getRow();
			int columnSpan = cellElement.getColumnSpan();
			int rowSpan = cellElement.getRowSpan();

			// Position and span are replaced by the pair that dealWithHiddenCR returns; a span of
			// zero or less then makes the cell skipped below.
			int [] rec=dealWithHiddenCR(row, rowSpan, hiddenRowList);
			row=rec[0];rowSpan=rec[1];

			rec=dealWithHiddenCR(column, columnSpan, hiddenColList);
			column=rec[0];columnSpan=rec[1];

			//合并单元格的范围总是有效的
			if (rowSpan <= 0 || columnSpan <= 0) {
				continue;
			}

			//计算实际使用到的单元格号
			int lastColumn = column + columnSpan - 1;
			// For example, a cell at column 2 spanning 3 columns covers columns 2 to 4, so
			// lastColumn is 4.
			int lastRow = row + rowSpan - 1;

			//实际目前还未处理的列宽长度
			if (columnLastIndex < lastColumn) {
				// Widths are written only up to the furthest column any cell reaches, starting
				// again at the last written index. A width is pixels at 96 dpi times 32.15. A zero
				// or negative width hides the column only when hidden columns are exported.
				for (int i = Math.max(0, columnLastIndex); i <= lastColumn; i++) {
					if (columnWidthList.get(i).toFU() <= 0) {
						hssfSheet.setColumnHidden((short) i, exHiddenColumn);
					} else {
						hssfSheet.setColumnWidth((short) i, (short) (columnWidthList
								.get(i).toPixD(96) * 32.15));
					}
				}
				//修改过长度
				columnLastIndex = lastColumn;
			}

			//实际目前还未处理的行高长度
			if (rowLastIndex < lastRow) {
				// Missing rows up to lastRow are created here, which lets createXSSFCell fetch the
				// row later. POI row height is in twentieths of a point, and the points value is
				// multiplied by 20.1. A zero height hides the row only when hidden rows are
				// exported.
				for (int i = Math.max(0, rowLastIndex); i <= lastRow; i++) {
					Row ahssfRow = hssfSheet.getRow(i);
					if (ahssfRow == null) {
						ahssfRow = hssfSheet.createRow(i);
					}
					if (rowHeightList.get(i).toFU() <= 0) {

						ahssfRow.setZeroHeight(exHiddenRow);

					} else {

						ahssfRow.setHeight((short) (rowHeightList
								.get(i).toPTValue4Scale2() * 20.1f));
					}
				}
				//修改过行高
				rowLastIndex = lastRow;
			}

			//检查并处理是否是分页的单元格
			//目前在excel2007的导出中仅仅支持到列分页和行分页
			CellPageAttr cellPageAttr = cellElement.getCellPageAttr();
			// A break before a column or row is set only when its index is above 1. A break after
			// one is set only when the last index is below the sheet limit minus one.
			if (cellPageAttr != null) {
				if (cellPageAttr.isPageBeforeColumn() && column > 1) {
					//列分页
					hssfSheet.setColumnBreak((short) (column - 1));
				}
				if (cellPageAttr.isPageAfterColumn()
						&& lastColumn < ExportConstants.MAX_COLS_2007 - 1) {
					hssfSheet.setColumnBreak((short) lastColumn);
				}
				if (cellPageAttr.isPageBeforeRow() && row > 1) {
					//行分页
					hssfSheet.setRowBreak(row - 1);
				}
				if (cellPageAttr.isPageAfterRow()
						&& lastRow < ExportConstants.MAX_ROWS_2007 - 1) {
					hssfSheet.setRowBreak(lastRow);
				}
			}

			//处理单元格的属性
			CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
			// A missing GUI attribute falls back to the shared default.
			if (cellGUIAttr == null) {
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			//内容和背景都不打印的单元格不导出
			if (!cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
				// A cell that prints neither content nor background gets no POI cell, no style and
				// no merged region.
				continue;
			}
			//起始列、行，以及结束的列、行
			int colF = column, colT = column + columnSpan;
			// Every cell covered by the merged area gets its own POI cell. Only the top-left cell
			// receives the value; the others receive only the style, so borders and background
			// show across the merge.
			for (int colidx = colF; colidx < colT; colidx++) {
				int rowF = row, rowT = row + rowSpan;
				for (int rowidx = rowF; rowidx < rowT; rowidx++) {
					//获取当前单元格对象
					Cell hssfCell = createXSSFCell(hssfRow, hssfSheet, rowidx, colidx, column, row, reportIndex, report, patr);

					//处理单元格属性，并把单元格内容添加到链表中
					if (colidx == colF && rowidx == rowF && (cellGUIAttr.isPrintContent() || (!cellGUIAttr.isPrintBackground()))) {
						//起始单元格或普通单元格，这里要求左上角的单元格才赋值
						//非左上角的，都和左上角的唯一一个单元格一样
						dealWithValue(cellElement, hssfCellList, hssfCell, eea, cal, hssfCellFormulaList, cellGUIAttr, wb, rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, patriarch);
					} else {
						//空单元格，只处理背景
						hssfCell.setCellStyle(createXSSFCellStyle(wb, cellElement.getStyle()));
					}
				}
			}

			//处理合并单元格
			if (rowSpan > 1 || columnSpan > 1) {
				// The merged region is added after the covered cells exist and uses the remapped
				// position and span.
				CellRangeAddress mergeRegion = new CellRangeAddress(row, row
						+ rowSpan - 1, (short) column, (short) (column
						+ columnSpan - 1));
				hssfSheet.addMergedRegion(mergeRegion);
			}
		}
		// 针对悬浮图片等处理
		dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, columnLastIndex, rowLastIndex, hssfSheet, wb);

	}

	/**
	 * Creates the POI cell at the sheet position and, for the anchor cell of a commented element,
	 * attaches its comment. The row must already exist, which holds because iterateReport creates
	 * every row up to the cell's last row before calling this.
	 */
	private Cell createXSSFCell(Row hssfRow, Sheet hssfSheet, int rowidx, int colidx,
                                int column, int row, int reportIndex, ElementCase report, Drawing patr) {
		//处理前获得单元格对象 由于xssfRow有更改，需要重新判断获取
		if (hssfRow == null || hssfRow.getRowNum() != rowidx) {
			// hssfRow is a parameter, so the row fetched here is used only within this call.
			hssfRow = hssfSheet.getRow(rowidx);
		}
		Cell hssfCell = hssfRow.createCell((short) colidx);

		//处理批注
		if(rowidx==row && colidx==column && columnRowPostileMaps!=null && columnRowPostileMaps[reportIndex]!=null){
			// The comment is looked up by the remapped column and row of the cell.
			String msg = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(column, row));
			if(msg!=null){
				int toColumn = column;
				int toRow = row;

				long sum_h = 0, sum_w = 0;

				// The comment box grows right and down from the cell until the summed widths or
				// heights pass fixed thresholds, and it ends one past the column or row that
				// crossed them. If the report ends first, the box stops at the column or row
				// count.
				for(; toColumn<report.getColumnCount(); toColumn++){
					sum_w += report.getColumnWidth(toColumn).getLen();
					if (sum_w > 3048000) {//能插下的大致宽度
						toColumn ++;
						break;
					}
				}
				for(; toRow<report.getRowCount(); toRow++){
					sum_h += report.getRowHeight(toRow).getLen();
					if (sum_h > 4572000) {//能插下的大致高度
						toRow ++;
						break;
					}
				}

				// All four offsets are zero, so the box starts and ends on cell edges.
				ClientAnchor anchor = new XSSFClientAnchor(0,0,0,0,
						(short) column, row, (short) toColumn, toRow);

				// patr is non-null here because iterateReport creates it under the same condition
				// checked above.
				Comment comment = patr.createCellComment(anchor);
				comment.setString(new XSSFRichTextString(msg));
				comment.setAuthor("FineReport");
				hssfCell.setCellComment(comment);
			}
		}

		return hssfCell;
	}

	//处理页面设置属性
	protected void dealWithPageSetting(Report report, Sheet xssfSheet, int reportIndex){
		// Paper size, orientation and margins come from a PaperSettingWrapper, which is built from
		// the list entry for this report index and from the report's own settings.
		ReportSettingsProvider reportSettings = ReportUtils.getReportSettings(report);
		PaperSettingWrapper ps = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);

		//设置页边距
		XssfSheetWrapper sheetWrapper = new XssfSheetWrapper(xssfSheet);
		dealWithAlignAndMargin(sheetWrapper, reportSettings, ps.getMargin());

		//设置纸张与打印方向
		XssfPrintSetupWrapper1 xssfPrintSetup = new XssfPrintSetupWrapper1(xssfSheet.getPrintSetup());
		dealWithPrintSetUp(xssfPrintSetup, ps.getPaperSize(), ps.getOrientation(), reportSettings);

		//页眉
        if(reportSettings.getHeaderHeight().more_than_zero()){
        	// The header and the footer are each written only when their configured height is
        	// above zero, and each uses the entry at index 0.
        	XssfHeaderWrapper headerWrapper = new XssfHeaderWrapper(xssfSheet.getHeader());
			applyReportHFHeader(report.getHeader(0), headerWrapper);
        }

        //页脚
        if(reportSettings.getFooterHeight().more_than_zero()){
        	XssfFooterWrapper footerWrapper = new XssfFooterWrapper(xssfSheet.getFooter());
			applyReportHFFooter(report.getFooter(0), footerWrapper);
        }
	}

	//处理悬浮元素，字符串和数字不导出
	private void dealWithFloatElement(ElementCase report, Drawing patriarch, DynamicUnitList rowHeightList,
			DynamicUnitList columnWidthList, int columnLastIndex, int rowLastIndex, Sheet hssfSheet, Workbook wb) {
		// Each float element gets its anchor from locateFloatElementInExcel before its value type
		// is checked; text and numbers are then skipped, because only pictures are drawn.
		Iterator flotIt = report.floatIterator();
		while (flotIt.hasNext()) {
			FloatElement floatElement = (FloatElement) flotIt.next();
			Object value = floatElement.getValue();
			POIPictureLocation picLoc = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList, report, value);
			XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(picLoc.getFirst_cell_x(), picLoc.getFirst_cell_y()
					, picLoc.getSecond_cell_x(), picLoc.getSecond_cell_y(), picLoc.getFirst_cell_col(), picLoc.getFirst_cell_row()
					, picLoc.getSecond_cell_col(), picLoc.getSecond_cell_row());
			Style style = floatElement.getStyle();
			if (style == null) {
				style = Style.DEFAULT_STYLE;
			}
			// Sizes are in pixels at 96 dpi, the same resolution as the anchors.
			int width = floatElement.getWidth().toPixI(96);
			int height = floatElement.getHeight().toPixI(96);
			if (value instanceof String
					|| value instanceof Number) {
				continue;
			}
			// An image is laid out into the element's box according to its style, and a chart
			// painter renders its own image at 96 dpi; any other value type adds nothing.
			if (value instanceof Image) {
				//图片
				//生成bufferedImage
				BufferedImage buffImg = GraphHelper.createBufferedImageFromImageWithLayout((Image)value, width, height, style);
				dealWithBufferImage(value, xssfClientAnchor, patriarch, wb, style, width, height, buffImg);
			} else if (value instanceof BaseChartPainter) {
				//图表
				//生成bufferedImage
				BufferedImage buffImg = ((BaseChartPainter)value).toFloatImage(width, height, 96);
				dealWithBufferImage(value, xssfClientAnchor, patriarch, wb, style, width, height, buffImg);
			}
		}
	}


	@Override
	protected int getFloatLeftMax(double columnWidth) {
		// Converts pixels to EMUs at 9525 per pixel, which is 96 dpi, so a 64-pixel column allows
		// offsets up to 609600.
		return (int)(9525 * columnWidth);
	}


	@Override
	protected int getFloatTopMax(double rowHeight) {
		// Uses the same conversion for rows, so a 20-pixel row allows offsets up to 190500.
		return (int)(9525 * rowHeight);
	}


	private void dealWithBufferImage(Object value, ClientAnchor xssfClientAnchor,
			Drawing patriarch, Workbook wb, Style style, int width, int height,
			BufferedImage buffImg) {
		// Wraps the POI objects so the shared picture code in the base class can load and place
		// the image.
		dealWithBufferImage(value, new XssfClientAnchorWrapper(xssfClientAnchor),
				new XssfPatriarchWrapper(patriarch),
				style, width, height, buffImg, new XssfWorkbookWrapper(wb));
	}

	private void dealWithTextBox(Object value, XSSFDrawing patriarch, XSSFClientAnchor hssfClientAnchor, XSSFWorkbook wb, Style style) {
		// The text box is filled with the color of a color background, or white otherwise, and its
		// outline uses the left border color.
		String text = value.toString();
		XSSFTextBox textbox = patriarch.createTextbox(hssfClientAnchor);
		//设置填充色
		Color fillColor = Color.white;
		Background background = style.getBackground();
		if(background != null && background instanceof ColorBackground){
			fillColor = ((ColorBackground)background).getColor();
		} 
		//垂直显示方式
		textbox.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(style)); 
		textbox.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
		//设置边框线颜色
		Color lineColor = style.getBorderLeftColor();
		textbox.setLineStyleColor(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
		XSSFRichTextString hssfRichTextString = new XSSFRichTextString(text);
		Font font = createFont(wb, style.getFRFont());
		// The foreground is compared by reference with Color.BLACK; on a match the font color
		// becomes RGB 0,0,1 before the font is applied to the whole text.
		if (style.getFRFont().getForeground() == Color.BLACK) {
			//将黑色转为黑+1，以区分格式运行显示上的黑色
			if (font instanceof XSSFFont) {
				((XSSFFont)font).setColor(new XSSFColor(new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(),
						Color.BLACK.getBlue()+1)));
			}
		}
		hssfRichTextString.applyFont(font);
		textbox.setText(hssfRichTextString);
	}
	
	//3为底部对齐，1为顶部对齐，其余居中
	private STTextAnchoringType.Enum changeVertAlignment(Style style){
		// Bottom maps to anchor B, top maps to T, and every other value is centered.
		int align = style.getVerticalAlignment();
		if(align == Style.BOTTOM){
			return STTextAnchoringType.B;
		}else if(align == Style.TOP){
			return STTextAnchoringType.T;
		}else{
			return STTextAnchoringType.CTR;
		}
		
	}

	/*
	 * 处理单元格的类型等引入的值
	 * cellElement 要处理的单元格对象
	 * hssfCellList 公式单元格的列表
	 * hssfCell xssfCell对象
	 * eea 用户的各种导出条件
	 * cal XSSF公式相关的Calculator
	 * hssfCellFormulatList xssfCell对应的公式的列表
	 * cellGUIAttr 单元格的属性
	 * wb XSSFWorkbook
	 * rowHeightList 用于导出图片的缩放行高的列表
	 * columnWidthList 用于导出图片的缩放列宽列表的
	 * column 单元格的列号
	 * row 单元格的行号
	 * columnSpan 单元格横向上的合并(跨位)数
	 * rowSpan 单元格纵向上的合并(跨位)数
	 * patriarch 工作表对象，主要用了创建选区(这里对图片修改了对选区的加入)
	 */
	private void dealWithValue(CellElement cellElement, List hssfCellList, Cell hssfCell, ExcelExportAttr eea, Calculator cal, List hssfCellFormulaList,
                               CellGUIAttr cellGUIAttr, Workbook wb, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int column, int row, int columnSpan, int rowSpan, Drawing patriarch) {
		//单元格内容
		Object value = cellElement.getShowValue();
		//单元格显示属性
		Style style = cellElement.getStyle();


		// A null show value becomes an empty string, so the type checks below see a String rather
		// than null.
		if (value == null) {
			value = "";
		}

		//导出设置
		boolean exHiddenRow = (eea==null)?false:eea.isExportHidedRow();
		boolean exHiddenColumn = (eea==null)?false:eea.isExportHidedColumn();

		// There are three cases: formulas; page calculation objects, which are replaced by the
		// element's raw value; and all other values.
		if (value instanceof Formula) {
			//公式类型
			Formula formula = (Formula) value;
			// Only a result formula marked to be kept is written as a live formula; any other
			// formula is written as its computed result.
			if (formula.isReserveInResult() && formula instanceof ResultFormula) {
				String content = formula.getContent();
				// Formula text must be rewritten unless both hidden rows and hidden columns are
				// exported, since only then is nothing removed and sheet positions equal report
				// positions.
				boolean needReExFormula = (!exHiddenRow || !exHiddenColumn);
				content = dealWithSumFormula(content, value, formula, needReExFormula);

				//保存格式化后的公式
				if (content != null) {
					// The formula text is queued without its leading equals sign.
					if (content.startsWith("=")) {
						content = content.substring(1);
					}
					// The cell is queued before its text. Each branch below adds exactly one text,
					// using FORMULA_ERROR when rewriting throws or returns null, so the two lists
					// stay aligned.
					hssfCellList.add(hssfCell);
					if(needReExFormula && StringUtils.isNotBlank(content)){
						//处理公式参数和单元格引用的一致性
						try {
							String c = cal.exStatement(null, content);
							hssfCellFormulaList.add(c == null ? AbstractExcelExporter.FORMULA_ERROR : c);
						} catch (Exception e) {
							hssfCellFormulaList.add(AbstractExcelExporter.FORMULA_ERROR);
						}
					}else{
						hssfCellFormulaList.add(content);
					}
				}
			} else {
				//导出公式的值，保持存在兼容性
				value = formula.getResult();
			}
		} else if(value instanceof PageCalObj) {
            //还原成原始数据
            value = cellElement.getValue();
        } else {
			//不是公式，那么直接提取值来追加
			value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());
			int textStyle = style.getTextStyle();
			if (isShowAsImage(textStyle, cellGUIAttr)) { //按照图片形式显示
				//组装背景、边框等，生成图片
				int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
				int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
				value = CellUtils.value2ImageWithBackground(value, 96, style, width, height);
			}
		}
		//处理文本类型中的html类型  如果是html
		if (value instanceof String && StringUtils.isNotEmpty((String) value)
				&& cellGUIAttr.isShowAsHTML()) {
			// HTML text becomes rich text when conversion yields non-empty text. After an
			// exception or an empty result, it is instead rendered as an image the size of the
			// merged range.
			RichTextString hts = null;
			try {
				hts = html2XSSFRichTextString(wb, (String) value, style);
			} catch (Exception e) {
				FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
			}
			if(hts != null && StringUtils.isNotEmpty(hts.getString())){
				value = hts;
			}else {
				int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
				int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
				value = PaintUtils.createHTMLContentBufferedImage(value.toString(), new Rectangle(width, height),
						DEFAULT_SCALE, DEFAULT_SCALE);
			}
		}

		//处理文字竖排
		if (style.getVerticalText() == 1) {
			// A vertical-text setting of 1 converts the value to a string and passes it through
			// checkValueVertical together with the range sizes.
			value = this.checkValueVertical(row, rowSpan, column, columnSpan, Utils.objectToString(value)
					, style, rowHeightList, columnWidthList);
		}


		Format cFormat = style.getFormat();
		// The cached style is fetched once here and applied at the end. Dates, the now and today
		// formulas, and strings starting with -- use a derived style instead.
		CellStyle cellStyle = createXSSFCellStyle(wb, style);

		//处理字符串格式化后的数字
		value = checkNumberFormat(cFormat, value);

		//不管value为什么类型的数据，都需要根据CellStyle导出
		//有公式，导出日期公式
		if (value instanceof Formula) {
			// A value that still holds a Formula is written by dealDateFormula, which also sets
			// its style.
			dealDateFormula(hssfCell, value, wb, cellStyle, style);
		} else if(!(value instanceof Formula)) {
			//数字格式化,之后若为数字,直接当做数字
			if (value instanceof Number) {
				// Numbers, after the number-format check, are stored as numeric doubles.
				hssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
				hssfCell.setCellValue(((Number)value).doubleValue());
			} else if(value instanceof Boolean) {
				//布尔
				hssfCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
				hssfCell.setCellValue(((Boolean)value).booleanValue());
			} else if (value instanceof Painter || value instanceof Image) {
				//vector:对应单元格插入一张图片
				scalePic(column, row, columnSpan, rowSpan, value, columnWidthList, rowHeightList, style, patriarch, wb);
			} else if (value instanceof XSSFRichTextString) {
				//xssfRichTextString
				hssfCell.setCellType(Cell.CELL_TYPE_STRING);
				hssfCell.setCellValue((XSSFRichTextString) value);
			} else if(value instanceof Date){
				//没有格式时使用默认日期格式
				Format format = style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat();
                // A date without a format uses DATEFORMAT2. The derived style is set here
                // directly, which is why the final style step skips dates.
                CellStyle cs = createXSSFCellStyle(wb, style.deriveFormat(format));
                hssfCell.setCellStyle(cs);
				hssfCell.setCellValue((Date) value);
			} else {
				//提取字符串来填充
				String text = Style.valueToText(value, cFormat);
				// Text starting with = is treated as a formula and queued like a kept formula,
				// paired with exactly one formula text.
				if (text != null) {
					if (text.startsWith("=")) {
						//是公式单元格
						String content = text.substring(1);
						hssfCellList.add(hssfCell);
						// No remapping is done when both hidden rows and columns are exported, or
						// when the content is blank. With no export attributes, both flags are
						// false here.
						if(exHiddenRow&&exHiddenColumn || !StringUtils.isNotBlank(content)){
							hssfCellFormulaList.add(content);
						}else{
							//处理公式参数和单元格引用的一致性
                            try {
                                String c = cal.exStatement(null, content);
                                hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
                            } catch (Exception e) {
                                hssfCellFormulaList.add(FORMULA_ERROR);
                            }
                        }
					} else if(text.length() > 0) {
						// With a NumberFormat, the text is first tried as a double and is written
						// as a string when parsing fails; for example, "1,234" throws and stays
						// text.
						text = replaceNewLineChar(text);
						if(cFormat instanceof NumberFormat) {
							try {//解析正常
								hssfCell.setCellValue(Double.parseDouble(text));
								hssfCell.setCellType(Cell.CELL_TYPE_NUMERIC);
							} catch(NumberFormatException numberFormatException) {//非法数字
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
		//（百分比）缺省样式是文本的话，应该使用TextFormat
		if (hssfCell.getCellType() == Cell.CELL_TYPE_STRING && hssfCell.getStringCellValue().startsWith("--")) {
			// A string cell starting with -- gets a text-format style instead of the cached one.
			cellStyle = createXSSFCellStyle(wb, style.deriveFormat(TextFormat.getInstance()));
		}

		// The style is applied when the content is not printed or the background is printed. Only
		// color backgrounds are supported, and any other background is logged.
		if (!(cellGUIAttr.isPrintContent()) || cellGUIAttr.isPrintBackground()) {
			Background bg = style.getBackground();
			if(bg != null && !(bg instanceof ColorBackground)){
				//只支持单色单元格背景
				FRContext.getLogger().error(Inter.getLocText("NS_export_excelCellBg"));
			}
			//日期和公式的情况已单独设置样式
			if(!(value instanceof Date) && !(value instanceof Formula)){
				hssfCell.setCellStyle(cellStyle);
			}
		}
	}

	private void scalePic(int column, int row, int columnSpan, int rowSpan, Object value, DynamicUnitList columnWidthList, DynamicUnitList rowHeightList, Style style, Drawing patriarch, Workbook wb) {
		// The anchor spans the whole merged range and moves and resizes with its cells.
		ClientAnchor hssfClientAnchor = new XSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) (column + columnSpan), row + rowSpan);
		if (value != null) {
			hssfClientAnchor.setAnchorType(ClientAnchor.MOVE_AND_RESIZE);  //图片位置和尺寸与单元格有关
			double cell_img_width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96), cell_img_height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
			double scale = 1.0;
			// With image layout 2, the picture is drawn at the range size times the smaller of the
			// two image-to-range ratios and then resized by about the inverse. For example, a
			// 50×40 image in a 100×100 range gives scale 0.4, a 40×40 drawing plus one pixel each
			// way, and a resize factor of 2.5.
			if (value instanceof Image && style.getImageLayout() == 2) {
				//填充时单元格尺寸小于原图只会显示部分，需要按原图比例显示
				double ori_img_width = ((Image) value).getWidth(null), ori_img_height = ((Image) value).getHeight(null);
				scale = Math.min(ori_img_width / cell_img_width, ori_img_height / cell_img_height);
			}
			int after_scale_w = (int) (cell_img_width * scale), after_scale_h = (int) (cell_img_height * scale);
			BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(after_scale_w + 1, after_scale_h + 1, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			//留出边框
			g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
			// Content is shifted by the left and top border widths and drawn in the remaining
			// area, so the border stays visible.
			Style.paintContent(g2d, value, style, after_scale_w - style.getBorderLeftWidth(), after_scale_h - style.getBorderTopWidth(), 96);
			bufferedImage.flush();
			g2d.dispose();

			try {
				int picIndex = loadPicture(bufferedImage, new XssfWorkbookWrapper(wb));
				Picture xp = patriarch.createPicture(hssfClientAnchor, picIndex);
				if (scale != 1) {
					// The inverse scale is truncated to two decimals: a scale of 0.3 gives 3.33.
					double new_scale = (int) (1 / scale * 100) * 1.0 / 100;
					xp.resize(new_scale);
				}
			} catch (IOException e) {
				// If the picture fails to load, the error is logged and no picture is added for
				// the cell.
				FRContext.getLogger().error(e.getMessage());
			}
		}
	}

	/*
	 * 处理公式中的日期(当前时间now和today函数)
	 * hssfCell xssfCell单元格
	 * value 单元格值
	 * wb XSSFWorkbook
	 * cellStyle 单元格CellStyle(如果不是日期公式,则使用该样式)
	 * style 用于派生日期格式的样式
	 */
	private void dealDateFormula(Cell hssfCell, Object value, Workbook wb, CellStyle cellStyle, Style style) {
		//公式类型
		hssfCell.setCellType(Cell.CELL_TYPE_FORMULA);
		// Only the exact contents =now() and =today(), in any letter case, get a formula and a
		// date-time or date format. Any other formula keeps the passed style, and no formula text
		// is set for it here.
		String content = ((Formula)value).getContent();
		if (content.equalsIgnoreCase("=now()")) {
			hssfCell.setCellFormula("now()");
			CellStyle new_style = createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2));
			hssfCell.setCellStyle(new_style);
		} else if (content.equalsIgnoreCase("=today()")) {
			hssfCell.setCellFormula("today()");
			CellStyle new_style = createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2));
			hssfCell.setCellStyle(new_style);
		} else {
			//普通公式
			hssfCell.setCellStyle(cellStyle);
		}
	}

	/**
	 * Returns the cached POI style for a report style, creating and filling a new one on first
	 * use.
	 */
	private CellStyle createXSSFCellStyle(Workbook wb, Style style) {
		if (style == null) {
			//缺省样式只创建一次
			if (defaultXSSFCellStyle == null) {
				defaultXSSFCellStyle = wb.createCellStyle();
				executeXSSFCellStyle(wb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
			}
			return defaultXSSFCellStyle;
		} else {
			// The font-adjusted style serves as the cache key, so lookup and storage use the same
			// adjusted value.
			style = adjustProperFontSize(style);
			//看一下是否已经存在
			CellStyle hssfCellStyle = null;
			Object nextObj;
			// Lookup compares every key with equals rather than using a hash lookup, so its cost
			// grows with the number of distinct styles.
			Enumeration keys = hssfCellStyleHash.keys();
			while (keys.hasMoreElements()) {
				nextObj = keys.nextElement();
				if (style.equals(nextObj)) {
					//有相同的风格和字体的风格,直接返回.
					hssfCellStyle = (XSSFCellStyle) hssfCellStyleHash
							.get(nextObj);
					break;
				}
			}
			if (hssfCellStyle == null) {
				//还没有相同的style和font对应,那么新建
				hssfCellStyle = wb.createCellStyle();
				executeXSSFCellStyle(wb, hssfCellStyle, style);
				hssfCellStyleHash.put(style, hssfCellStyle);
			}

			// 右对齐(4)时的缩进处理
			if (style.getHorizontalAlignment() == Style.RIGHT) {
				// The indent is the padding divided by 27, and padding of 2 or less gives no
				// indent: right padding counts for right alignment, left padding otherwise. For
				// example, paddingLeft 60 gives an indent of 2. It is set again on every call,
				// including calls that return a cached style.
				int paddingRight = style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27;
				hssfCellStyle.setIndention((short) paddingRight);
			} else {
				int paddingLeft = style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27;
				hssfCellStyle.setIndention((short) paddingLeft);
			}
			return hssfCellStyle;
		}
	}

	private void executeXSSFCellStyle(Workbook wb, CellStyle hssfCellStyle, Style style) {

		// A style that is not an XSSF style is returned untouched, without even the shared
		// settings from executeCellStyle.
		if(!(hssfCellStyle instanceof XSSFCellStyle)){
			return;
		}
		XSSFCellStyle xssfCellStyle = (XSSFCellStyle) hssfCellStyle;
		executeCellStyle(new XssfWorkbookWrapper(wb), new XssfCellStyleWrapper(hssfCellStyle), style);
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
		xssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));

		//背景
		Background background = style.getBackground();
		if (background != null) {
			// A color background becomes a solid fill in that color, and a pattern background
			// becomes a diamonds fill using its foreground and background colors; any other
			// background leaves the fill unset.
			if (background instanceof ColorBackground) {
				ColorBackground colorBackground = (ColorBackground)background;
				xssfCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
				xssfCellStyle.setFillForegroundColor(new XSSFColor(colorBackground.getColor()));
				xssfCellStyle.setFillBackgroundColor(new XSSFColor(colorBackground.getColor()));
			} else if (background instanceof PatternBackground) {
				PatternBackground patternBackground = (PatternBackground)background;
				xssfCellStyle.setFillPattern(CellStyle.DIAMONDS);
				xssfCellStyle.setFillBackgroundColor(new XSSFColor(patternBackground.getBackground()));
				xssfCellStyle.setFillForegroundColor(new XSSFColor(patternBackground.getForeground()));
			}
		}
	}

	@Override
	protected short getRotation(Style style) {
		// Angles outside -90 to 90 become 0, and a negative angle is mapped to 90 minus the angle:
		// -30 becomes 120, while 45 stays 45.
		int rotation = style.getRotation();
		if (rotation > 90 || rotation < -90) {
			//如果不是(-90<x<90), 默认 0
			rotation = 0;
		}
		if (rotation < 0) {
			/**
			 * -90 < x < 0, 要达到 90 < x < 180, 则 rotation = 90 - x
			 */
			rotation = 90 - rotation;
		}
		return (short) rotation;
	}

	/**
	 * 创建字体
	 * @param wbWrapper 工作簿
	 * @param font 字体
	 * @return 字体
	 */
	@Override
	protected POIFontAction createFont(POIWorkbookAction wbWrapper, java.awt.Font font) {
		// Unwraps the workbook for the private createFont and wraps the result; a null font gives
		// a wrapper around null.
		return new XssfFontWrapper(createFont((Workbook) wbWrapper.getWorkbook(), font));
	}
	/**
	 * 创建字体
	 * @param javaFont 字体
	 * @return 字体
	 */
	private Font createFont(Workbook wb, java.awt.Font javaFont) {
		// Builds a basic font from the AWT font. For an FRFont it then sets the color, unless the
		// color is the Color.BLACK constant itself, and applies further attributes through
		// createComplexFont4FR.
		if (javaFont == null) {
			return null;
		}
		//首先新建新的hssfFont
		Font font = createSimpleXSSFFont(wb, new AbstractExcelExporter.JavaFontAdapter(javaFont), javaFont.getName());
		if(!(font instanceof XSSFFont)){
			return font;
		}
		XSSFFont xssfFont = (XSSFFont) font;
		if (javaFont instanceof FRFont) {
			FRFont frFont = (FRFont)javaFont;
			//字体色
			Color foreground = frFont.getForeground();
			if (foreground != Color.BLACK) {
				xssfFont.setColor(new XSSFColor(foreground));
			}
			createComplexFont4FR(frFont, new XssfFontWrapper(font));
		}
		return font;
	}

	private DataFormat getXSSFDataFormat(Workbook wb){
		// While the field is null, each call asks the workbook for a data format, and the result
		// is not stored.
		return format==null ? wb.createDataFormat() : format;
	}

	@Override
	protected short getFormat(POIWorkbookAction wb, String pattern){
		// Turns a pattern string into a workbook format index for the base class's style code.
		return getXSSFDataFormat((Workbook) wb.getWorkbook()).getFormat(pattern);
	}

	/**
	 * 将html的字符串转换xssf的富文本对象
	 * */
	private RichTextString html2XSSFRichTextString(Workbook wb, String html, Style style) throws Exception{

		//不支持列表，只保留过滤后的文本
		if(StringUtils.isNotEmpty(html) && html.indexOf("<li>") != -1){
			// HTML containing <li> is logged as unsupported and reduced to filtered plain text.
			FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
			return new XSSFRichTextString(splitAndFilterString(html));
		}

		// Paragraphs contribute their chunks and top-level chunks are taken as they are; other
		// parsed elements are dropped.
		List p = HTMLWorker.parseToList(new StringReader(html), new StyleSheet());
		List chunkList = new ArrayList();
		for(int i = 0; i<p.size(); i++){
			if(p.get(i) instanceof Paragraph){
				Paragraph paragraph = (Paragraph)p.get(i);
				paragraph.getContent();
				List chunks = paragraph.getChunks();
				chunkList.addAll(chunks);
			} else if(p.get(i) instanceof Chunk){
				Chunk chunk = (Chunk)p.get(i);
				chunkList.add(chunk);
			}
		}
		StringBuffer sb= new StringBuffer();
		for(int i=0; i<chunkList.size(); i++){
			Chunk chunk = (Chunk) chunkList.get(i);
			sb.append(chunk.getContent());
		}
		// The chunk texts are joined first, and then each chunk's font is applied to its own
		// character range; for example, chunks "ab" and "cde" get fonts on ranges 0 to 2 and 2 to
		// 5.
		RichTextString hssfRichTextString = new XSSFRichTextString(sb.toString());
		int startIndex = 0;
		int endIndex = 0;
		for(int i = 0;i<chunkList.size();i++){
			Chunk chunk =(Chunk) chunkList.get(i);
			endIndex += chunk.getContent().length();
			Font hssfFont=iTextFont2XSSFFont(wb, chunk.getFont(), chunk.getAttributes(), style);
			hssfRichTextString.applyFont(startIndex, endIndex, hssfFont);
			startIndex = endIndex;
		}
		return hssfRichTextString;
	}

	private Font createSimpleXSSFFont(Workbook wb, AbstractExcelExporter.FontAdapter font, String cellFontName) {
		// Delegates to the shared simple-font builder with an empty XSSF font wrapper and returns
		// the POI font inside it.
		return (Font) createSimpleFont(new XssfWorkbookWrapper(wb), font, new XssfFontWrapper(), cellFontName).getFont();
	}

	private Font iTextFont2XSSFFont(Workbook wb, com.fr.third.com.lowagie.text.Font font, Map attributes, Style style) {
		// A chunk without a font yields null.
		if (font == null) {
			return null;
		}
		//使用style的字体名称构造hssfFont 然后修改
		Font xssfFont = createSimpleXSSFFont(wb, new AbstractExcelExporter.TextFontAdapter(font), style.getFRFont().getName());
		Color foreground = font.getColor();
		foreground = (foreground != null) ? foreground : style.getFRFont().getForeground();
		if (foreground != Color.BLACK) {
			if(xssfFont instanceof XSSFFont){
				((XSSFFont)xssfFont).setColor(new XSSFColor(foreground));
			}
		}
		createComplexFont4Itext(font, attributes, new XssfFontWrapper(xssfFont));
		return xssfFont;
	}
}
