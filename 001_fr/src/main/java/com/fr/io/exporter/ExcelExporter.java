/*
 * Writes a calculated workbook to an Excel stream. When the POI jar check passes, the whole book
 * goes to Excel2007Exporter; otherwise an HSSFWorkbook is built. In that case each report is cut
 * into blocks of at most MAX_COLS by MAX_ROWS, and each block becomes its own sheet. Hidden rows
 * and columns are dropped and the remaining indices shifted, cell styles and fonts are cached,
 * colours are mapped into the workbook's custom palette, and formula cells are queued in two
 * parallel lists that are applied once every sheet exists. The caches and the palette counter are
 * reset at the start of each 2003 export, so one instance holds the state of one export at a time.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.ExcelUtils;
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
import com.fr.file.ExtraClassManager;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.HssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.HssfCellWrapper;
import com.fr.io.exporter.POIWrapper.HssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.HssfFontWrapper;
import com.fr.io.exporter.POIWrapper.HssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.HssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.HssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.HssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.HssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.HssfWorkbookWrapper;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.painter.shape.LineShapePainter;
import com.fr.report.cell.painter.shape.OvalShapePainter;
import com.fr.report.cell.painter.shape.ShapePainter;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.third.com.lowagie.text.Chunk;
import com.fr.third.com.lowagie.text.Paragraph;
import com.fr.third.com.lowagie.text.html.simpleparser.HTMLWorker;
import com.fr.third.com.lowagie.text.html.simpleparser.StyleSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.EscherGraphics;
import com.fr.third.org.apache.poi.hssf.usermodel.EscherGraphics2d;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFComment;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDataFormat;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPalette;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPatriarch;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFTextbox;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.hssf.util.HSSFColor;
import com.fr.third.org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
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

public class ExcelExporter extends AbstractExcelExporter {
	/**
	 * Starting value for colorIndex. getNearestColor increments before writing, so the first
	 * colour added to the palette goes into slot 9.
	 */
	private static final short COLOR_INDEX = 8;
	/**
	 * Highest custom palette slot written during the current export; slots above it may still be
	 * overwritten later.
	 */
	private short colorIndex = COLOR_INDEX;
	/**
	 * HSSF style used for a null Style; it is created lazily on first need and cleared per export,
	 * because HSSF styles belong to one workbook.
	 */
	private HSSFCellStyle defaultHSSFCellStyle = null;
	/**
	 * Cleared per export; while it is null, getHSSFDataFormat falls back to the workbook's own
	 * data format table.
	 */
	private HSSFDataFormat format = null;

	/**
	 * With a null paper setting list, page setup comes from PaperSettingWrapper and each report's
	 * own settings.
	 */
	public ExcelExporter() {
		this(null);
	}

	/**
	 * The list is read by dealWithPageSetting through PaperSettingWrapper, indexed by report
	 * position.
	 */
	public ExcelExporter(List paperSettingList) {
		this.paperSettingList = paperSettingList;
	}

	/**
	 * Delegates with reUse false.
	 */
	@Override
	public void export(OutputStream out, ResultWorkBook book) throws Exception {
		this.export(out, book, false);
	}

	/**
	 * Hook that supplies the 2007-format exporter, so subclasses can substitute another one.
	 */
	protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
		return new Excel2007Exporter(paperSettingList);
	}

	/**
	 * 导出WorkBook
	 * @param out 流
	 * @param book 报表
	 * @param reUse 是否重用
	 * @throws Exception Exception
	 */
	public void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
		// A null book fails before anything is written to the stream.
		if (book == null) {
			throw new Exception("Report can not be null!");
		}
		// A true result routes the whole book to the 2007 exporter, and reUse is not used on that
		// path.
		if (checkExcelExportVersion()) {
			exportFor2007(out, book);
		} else {
			// excel2003
			exportFor2003(out, book, reUse);
		}
	}

	/**
	 * The 2007 path takes its paper settings from the book itself, not from the list passed to the
	 * constructor.
	 */
	protected void exportFor2007(OutputStream out, ResultWorkBook book) throws Exception {
		this.getExporterFor2007(ReportUtils.getPaperSettingListFromWorkBook(book)).export(out, book);

	}

	protected void exportFor2003(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
		// Passed through to exportBook, which may collect the exported reports into it.
		List<Report> reportList = new ArrayList<Report>();
		// 格式初始化
		defaultHSSFCellStyle = null;
		// The font and style caches hold objects tied to the previous HSSFWorkbook, so they must
		// be emptied before a new workbook is filled.
		hssfFontHash.clear();
		hssfCellStyleHash.clear();
		format = null;
		colorIndex = COLOR_INDEX;

		// Styles and fonts must be created by this same workbook, which is why every later call
		// receives it or a wrapper around it.
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
		// 设置默认样式
		this.setDefaultFont(new HssfWorkbookWrapper(hssfWorkbook));

		// 存放公式的缓存
		List hssfCellList = new ArrayList();
		List hssfCellFormulaList = new ArrayList();
		exportBook(book, new HssfWorkbookWrapper(hssfWorkbook), hssfCellList, hssfCellFormulaList, reportList, reUse);
		// Formula text is written only after every sheet has been filled.
		dealWithFormula(hssfCellList, hssfCellFormulaList);

		// Protection is applied only for a non-blank password, and after all content has been
		// written.
		String pwd = getPassword(book);
		if (StringUtils.isNotBlank(pwd)) {
			hssfWorkbook.writeProtectWorkbook(pwd, "");
		}
		// The stream is flushed but not closed, so closing it is left to the caller.
		hssfWorkbook.write(out);
		out.flush();
	}

	/**
	 * Pairs the i-th queued cell with the i-th formula string, so both lists must have the same
	 * length.
	 */
	private void dealWithFormula(List hssfCellList, List hssfCellFormulaList) {
		// 处理全部工作表，处理公式语句
		int len = hssfCellList.size();
		for (int i = 0; i < len; i++) {
			HSSFCell hssfCell = (HSSFCell) hssfCellList.get(i);
			dealWithFormula(new HssfCellWrapper(hssfCell), (String) hssfCellFormulaList.get(i));
		}
	}

	/**
	 * Only the POI jar check decides between the 2007 and 2003 output.
	 */
	protected boolean checkExcelExportVersion() {
		return ExcelUtils.checkPOIJarExist();
	}

	/**
	 * Walks the report in a grid of blocks, rows inside columns, so each block fits the 2003 row
	 * and column limits. For example, with fewer columns than MAX_COLS and rowCount equal to 2.5 ×
	 * MAX_ROWS, three sheets are produced, named name, name_2 and name_3. The counter c keeps
	 * growing across column strips, so names stay unique.
	 */
	@Override
	protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction hssfWorkbook, List hssfCellList, List<String> hssfCellFormulaList, List<Report> reportList, int index) {
		// 当行或列大于2003的最大行列值时，需要将原报表块切割成小块，以便导出
		Point offset = new Point(0, 0);
		int columnCount = innerReport.getColumnCount();
		int rowCount = innerReport.getRowCount();
		// 用于命名导出的sheet切割块号
		int c = 1;
		while (offset.x < columnCount) {
			offset.y = 0;
			while (offset.y < rowCount) {
				try {
					innerExportReport(
							new ExcelExporterReport(
									innerReport, offset.x,
									offset.y, Math.min(columnCount - offset.x, ExportConstants.MAX_COLS),
									Math.min(rowCount - offset.y, ExportConstants.MAX_ROWS)
							),
							book.getReportExportAttr(), book.getReportName(index) + (c == 1 ? "" : "_" + c),
							(HSSFWorkbook) hssfWorkbook.getWorkbook(), hssfCellList, hssfCellFormulaList, index
					);
				} catch (Exception e) {
					// A failing block is logged and skipped, and the remaining blocks are still
					// exported.
					FRContext.getLogger().error(e.getMessage());
				}
				offset.y += ExportConstants.MAX_ROWS;
				c++;
			}
			offset.x += ExportConstants.MAX_COLS;
		}
	}



	/**
	 * Creates a sheet, protects it when a non-empty protect word is set, names it, and then fills
	 * it.
	 */
	protected void innerExportReport(Report report, ReportExportAttr exportAttr, String sheetName, HSSFWorkbook wb, List hssfCellList,
									 List<String> hssfCellFormulaList, int reportIndex) throws Exception {
		ExcelExportAttr eea = exportAttr == null ? null : exportAttr.getExcelExportAttr();
		HSSFSheet hssfSheet = wb.createSheet();
		if (eea != null && StringUtils.isNotEmpty(eea.getProtectedWord())) {
			hssfSheet.protectSheet(eea.getProtectedWord());
		}

		// 填充Sheet中的单元格
		setSheetName(new HssfWorkbookWrapper(wb), sheetName);
		this.iterateReport((ElementCase) report, hssfSheet, wb, hssfCellList, hssfCellFormulaList, eea, reportIndex);
	}

	/**
	 * Hook that lets subclasses change how page settings are applied per report.
	 */
	protected void dealECReportAndBlockPageSetting(ElementCase report, HSSFSheet hssfSheet, int reportIndex) {
		this.dealWithPageSetting((Report) report, hssfSheet, reportIndex);
	}

	/**
	 * Fills one sheet. It first removes hidden rows and columns from the size lists, then writes
	 * cells in iterator order, creating rows and setting widths lazily up to the furthest row and
	 * column reached so far. Floating elements come last and use the same shrunk size lists.
	 */
	private void iterateReport(ElementCase report, HSSFSheet hssfSheet, HSSFWorkbook wb, List hssfCellList, List hssfCellFormulaList, ExcelExportAttr eea, int reportIndex)
			throws Exception {

		// 处理报表和块页面设置
		this.dealECReportAndBlockPageSetting(report, hssfSheet, reportIndex);
		// 设置默认宽度的大小
		hssfSheet.setDefaultColumnWidth((short) 9);

		Iterator ceIt = report.cellIterator();

		DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
		DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);

		IntList hiddenRowList = new IntList();
		IntList hiddenColList = new IntList();

		// Without export attributes, hidden rows and columns are not exported.
		final boolean exHiddenRow = eea == null ? false : eea.isExportHidedRow();
		final boolean exHiddenColumn = eea == null ? false : eea.isExportHidedColumn();
		// 先计算出隐藏列行
		if (!exHiddenRow) {
			// Walking backwards keeps remove(i) from shifting the entries still to be checked. For
			// example, heights [10,0,20,0] leave [10,20], with hiddenRowList holding [3,1] in
			// descending order.
			for (int i = rowHeightList.size() - 1; i >= 0; i--) {
				if (rowHeightList.get(i).equal_zero()) {
					hiddenRowList.add(i);
					rowHeightList.remove(i);
				}
			}
		}

		if (!exHiddenColumn) {
			for (int i = columnWidthList.size() - 1; i >= 0; i--) {
				if (columnWidthList.get(i).equal_zero()) {
					hiddenColList.add(i);
					columnWidthList.remove(i);
				}
			}
		}

		// 处理单元格冻结
		if (report.getReportPageAttr() != null && report.getReportPageAttr().getFreezeColumnRow() != null) {
			// The freeze position is given in report indices, so it is moved back by one for each
			// hidden row or column before it. For example, freezing at column 3 with column 1
			// hidden freezes at column 2.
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
			hssfSheet.createFreezePane(c, r);
		}

		// Track the last column whose width has been set and the last row that has been created,
		// so each row is created only once and in ascending order.
		int columnLastIndex = -1;
		int rowLastIndex = -1;
		HSSFRow hssfRow = null;
		// Drawing layer for pictures, shapes and text boxes. A separate patriarch for comments is
		// made only when this report has comment entries.
		HSSFPatriarch patriarch = hssfSheet.createDrawingPatriarch();
		// 添加批注
		HSSFPatriarch patr = null;
		if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
			patr = hssfSheet.createDrawingPatriarch();
		}

		// setAttr4ECReportSIL receives the hidden lists and the report, so formula strings that
		// the calculator later rewrites are based on the compacted layout.
		Calculator cal = Calculator.createCalculator();

		setAttr4ECReportSIL(cal, hiddenRowList, hiddenColList, report);

		while (ceIt.hasNext()) {
			CellElement cellElement = (CellElement) ceIt.next();
			int column = cellElement.getColumn();
			int row = cellElement.getRow();
			int columnSpan = cellElement.getColumnSpan();
			int rowSpan = cellElement.getRowSpan();

			// Maps the row and span onto the compacted sheet; a span that falls wholly inside
			// hidden rows comes back as zero or less.
			int[] rec = dealWithHiddenCR(row, rowSpan, hiddenRowList);
			row = rec[0];
			rowSpan = rec[1];

			rec = dealWithHiddenCR(column, columnSpan, hiddenColList);
			column = rec[0];
			columnSpan = rec[1];

			// A cell whose rows or columns are all hidden produces nothing.
			if (rowSpan <= 0 || columnSpan <= 0) {
				continue;
			}

			int lastColumn = column + columnSpan - 1;
			int lastRow = row + rowSpan - 1;

			if (columnLastIndex < lastColumn) {
				// Starting at columnLastIndex rather than one past it sets that column's width a
				// second time, which is harmless.
				for (int i = Math.max(0, columnLastIndex); i <= lastColumn; i++) {
					// Widths of zero or less survive the removal above only when hidden columns
					// are exported, and such columns are then written as hidden.
					if (columnWidthList.get(i).toFU() <= 0) {
						hssfSheet.setColumnHidden((short) i, exHiddenColumn);
					} else {
						// 96 DPI (Scale = 1)
						hssfSheet.setColumnWidth((short) i,
								(short) (int) (columnWidthList.get(i).toPixD(96) * 32.15D));
					}
				}
				columnLastIndex = lastColumn;
			}

			if (rowLastIndex < lastRow) {
				// Rows must exist before createHSSFCell, which fetches them from the sheet by
				// index.
				for (int i = rowLastIndex + 1; i <= lastRow; i++) {
					HSSFRow ahssfRow = hssfSheet.createRow(i);
					if (rowHeightList.get(i).toFU() <= 0) {
						ahssfRow.setZeroHeight(exHiddenRow);
					} else {

						// Points are scaled by about 20 into twips; for example, 15 pt gives a
						// height of 301.
						ahssfRow.setHeight((short) (int) (rowHeightList.get(i).toPTValue4Scale2() * 20.1F));
					}
				}
				rowLastIndex = lastRow;
			}

			// 再设置行列分页
			setColumnRowBreak(cellElement, new HssfSheetWrapper(hssfSheet), columnSpan, rowSpan, lastColumn, lastRow);

			CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
			if (cellGUIAttr == null) {
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			// Cells that print neither content nor background are left out, so no merge region is
			// added for them either.
			if (!cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
				continue;
			}

			int colF = column;
			int colT = column + columnSpan;
			// Every cell of a merged span is created, so the span's borders and fill appear in
			// every covered cell.
			for (int colidx = colF; colidx < colT; colidx++) {
				int rowF = row;
				int rowT = row + rowSpan;
				for (int rowidx = rowF; rowidx < rowT; rowidx++) {
					// hssfRow stays null here, so createHSSFCell always fetches the row from the
					// sheet.
					HSSFCell hssfCell = createHSSFCell(hssfRow, hssfSheet, rowidx, colidx, column, row, reportIndex,
							report, patr);
					// 打印或背景
					if (colidx != colF || rowidx != rowF
							|| (!cellGUIAttr.isPrintContent() && cellGUIAttr.isPrintBackground())) {
						// 只填充样式
						hssfCell.setCellStyle(createHSSFCellStyle(wb, cellElement.getStyle()));
						// Only the top-left cell receives a value; the other cells, and cells that
						// print background only, get just the style.
						continue;
					}
					dealWithValue(cellElement, hssfCellList, hssfCell, eea, cal, hssfCellFormulaList, cellGUIAttr, wb,
							rowHeightList, columnWidthList, column, row, columnSpan, rowSpan, patriarch);
				}
			}

			// 处理合并
			if (rowSpan > 1 || columnSpan > 1) {
				// The merge uses the compacted coordinates, so it shrinks along with any hidden
				// rows or columns inside it.
				Region mergeRegion = new Region(row, (short) column, row + rowSpan - 1,
						(short) (column + columnSpan - 1));
				hssfSheet.addMergedRegion(mergeRegion);
			}
		}

		// Floating elements are placed after all cells, using the widths and heights that remain
		// after hidden ones were removed.
		this.dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, columnLastIndex, rowLastIndex, hssfSheet, wb);

	}

	/**
	 * Creates the cell in a row that already exists. On the span's top-left cell it also attaches
	 * the report's comment for that position, if the map has one.
	 */
	private HSSFCell createHSSFCell(HSSFRow hssfRow, HSSFSheet hssfSheet, int rowidx, int colidx, int column, int row,
			int reportIndex, ElementCase report, HSSFPatriarch patr) {
		if (hssfRow == null || hssfRow.getRowNum() != rowidx) {
			hssfRow = hssfSheet.getRow(rowidx);
		}
		HSSFCell hssfCell = hssfRow.createCell((short) colidx);

		// 导出批注
		if (rowidx == row && colidx == column && columnRowPostileMaps != null
				&& columnRowPostileMaps[reportIndex] != null) {
			// The caller passes the span's first column as column, so the comment is looked up and
			// attached at the first row and first column.
			String msg = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(column, row));
			// The comment box grows right from the cell until the summed column lengths exceed
			// 3048000, and down until the row lengths exceed 4572000, in the units getLen returns.
			// The end index is one past the column or row that crossed the limit, or the report's
			// count if the limit is never crossed.
			if (msg != null) {
				int toColumn = column;
				int toRow = row;
				long sum_h = 0;
				long sum_w = 0;
				for (; toColumn < report.getColumnCount(); toColumn++) {
					sum_w += report.getColumnWidth(toColumn).getLen();
					if (sum_w > 3048000) {
						toColumn++;
						break;
					}
				}
				for (; toRow < report.getRowCount(); toRow++) {
					sum_h += report.getRowHeight(toRow).getLen();
					if (sum_h > 4572000) {
						toRow++;
						break;
					}
				}
				// The anchor runs from the cell's corner to the computed end column and row, with
				// no offsets inside the cells.
				HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) column, row, (short) toColumn, toRow);
				HSSFComment comment = patr.createComment(anchor);
				comment.setString(new HSSFRichTextString(msg));
				// The author text is fixed, whatever report is exported.
				comment.setAuthor("FineReport");

				hssfCell.setCellComment(comment);
			}
		}

		return hssfCell;
	}

	/**
	 * Applies alignment and margins, paper size and orientation, and the header and footer, using
	 * the paper settings chosen for this report index.
	 */
	protected void dealWithPageSetting(Report report, HSSFSheet hssfSheet, int reportIndex) {
		ReportSettingsProvider reportSettings = ReportUtils.getReportSettings(report);
		PaperSettingWrapper ps = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);
		// 对齐方式和页边距
		HssfSheetWrapper sheetWrapper = new HssfSheetWrapper(hssfSheet);
		dealWithAlignAndMargin(sheetWrapper, reportSettings, ps.getMargin());
		// 纸张大小和页面方向
		HssfPrintSetupWrapper1 hssfPrintSetup = new HssfPrintSetupWrapper1(hssfSheet.getPrintSetup());
		dealWithPrintSetUp(hssfPrintSetup, ps.getPaperSize(), ps.getOrientation(), reportSettings);
		// 报表页眉
		if (reportSettings.getHeaderHeight().more_than_zero()) {
			HssfHeaderWrapper headerWrapper = new HssfHeaderWrapper(hssfSheet.getHeader());
			applyReportHFHeader(report.getHeader(0), headerWrapper);
		}
		// 报表页脚
		if (reportSettings.getFooterHeight().more_than_zero()) {
			HssfFooterWrapper footerWrapper = new HssfFooterWrapper(hssfSheet.getFooter());
			applyReportHFFooter(report.getFooter(0), footerWrapper);
		}
	}

	/**
	 * Anchors each floating element to sheet cells and then dispatches on its value type. Shapes
	 * are drawn, strings and numbers become text boxes, and images and charts become pictures;
	 * values of any other type are skipped.
	 */
	private void dealWithFloatElement(ElementCase report, HSSFPatriarch patriarch, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int columnLastIndex, int rowLastIndex,
			HSSFSheet hssfSheet, HSSFWorkbook wb) {
		Iterator flotIt = report.floatIterator();// 对象报表（包含图片）元素的迭代器
		while (flotIt.hasNext()) {
			FloatElement floatElement = (FloatElement) flotIt.next();
			Object value = floatElement.getValue();// 取得其中一个对象报表元素
			// 确定单元格 行列的位置 相对于单元格 X,Y坐标
			POIPictureLocation picLoc = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList, report,
					value);

			// 锚点
			HSSFClientAnchor hssfClientAnchor = new HSSFClientAnchor(picLoc.getFirst_cell_x(), picLoc.getFirst_cell_y(),
					picLoc.getSecond_cell_x(), picLoc.getSecond_cell_y(), picLoc.getFirst_cell_col(),
					picLoc.getFirst_cell_row(), picLoc.getSecond_cell_col(), picLoc.getSecond_cell_row());

			Style style = floatElement.getStyle();
			style = style == null ? Style.DEFAULT_STYLE : style;
			// Pixel size at 96 DPI, used to rasterise images and charts at their on-sheet size.
			final int width = floatElement.getWidth().toPixI(96);
			final int height = floatElement.getHeight().toPixI(96);

			if (value instanceof ShapePainter) {
				dealWithShapePainter(value, patriarch, hssfClientAnchor, hssfSheet, wb, style);
			} else if (value instanceof String || value instanceof Number) {
				dealWithTextBox(value, patriarch, hssfClientAnchor, wb, style);
			} else if (value instanceof Image) {
				BufferedImage buffImg = GraphHelper.createBufferedImageFromImageWithLayout((Image) (value), width,
						height, style);
				dealWithBufferImage(value, hssfClientAnchor, patriarch, wb, style, width, height, buffImg);
			} else if (value instanceof BaseChartPainter) {
				// 对于浮动元素中的图片和chart图，一律导出。
				BufferedImage buffImg = ((BaseChartPainter) value).toFloatImage(width, height, 96);
				dealWithBufferImage(value, hssfClientAnchor, patriarch, wb, style, width, height, buffImg);
			}
		}
	}

	/**
	 * An HSSF anchor's horizontal offset within a cell is measured in 1024ths of the cell width,
	 * so 1023 is the largest value whatever the width.
	 */
	@Override
	protected int getFloatLeftMax(double columnWidth) {
		return 1023;
	}

	/**
	 * The vertical offset is measured in 256ths of the row height, so 255 is the largest value.
	 */
	@Override
	protected int getFloatTopMax(double rowHeight) {
		return 255;
	}

	private void dealWithBufferImage(Object value, HSSFClientAnchor hssfClientAnchor, HSSFPatriarch patriarch,
			HSSFWorkbook wb, Style style, int width, int height, BufferedImage buffImg) {
		dealWithBufferImage(value, new HssfClientAnchorWrapper(hssfClientAnchor), new HssfPatriarchWrapper(patriarch),
				style, width, height, buffImg, new HssfWorkbookWrapper(wb));
	}

	/**
	 * The fill is white unless the style has a colour background; other background kinds keep
	 * white. The font is applied to the whole text, and alignment goes through changeAlignment.
	 */
	private void dealWithTextBox(Object value, HSSFPatriarch patriarch, HSSFClientAnchor hssfClientAnchor,
			HSSFWorkbook wb, Style style) {
		String text = value.toString();
		HSSFTextbox textbox = patriarch.createTextbox(hssfClientAnchor);
		Color fillColor = Color.white;

		Background background = style.getBackground();
		if (background != null && background instanceof ColorBackground) {
			fillColor = ((ColorBackground) background).getColor();
		}
		if (fillColor != null) {
			textbox.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
		}
		textbox.setVerticalAlignment(changeAlignment(style.getVerticalAlignment()));
		textbox.setHorizontalAlignment(changeAlignment(style.getHorizontalAlignment()));
		HSSFRichTextString hssfRichTextString = new HSSFRichTextString(text);
		hssfRichTextString.applyFont(createFont(wb, style.getFRFont()));
		textbox.setString(hssfRichTextString);
	}

	/**
	 * Draws the shape inside a group that covers the anchor, using the group's own coordinate
	 * range. The vertical scale is the anchor height in points divided by the group height, so
	 * drawing coordinates map onto the sheet.
	 */
	private void dealWithShapePainter(Object value, HSSFPatriarch patriarch, HSSFClientAnchor hssfClientAnchor,
			HSSFSheet hssfSheet, HSSFWorkbook wb, Style style) {
		ShapePainter shapePainter = (ShapePainter) value;

		HSSFShapeGroup group = patriarch.createGroup(hssfClientAnchor);

		// 按锚点高度计算竖直方向的缩放
		float verticalPointsPerPixel = hssfClientAnchor.getAnchorHeightInPoints(hssfSheet)
				/ Math.abs(group.getY2() - group.getY1());

		EscherGraphics g = new EscherGraphics(group, wb, Color.black, verticalPointsPerPixel);
		EscherGraphics2d g2d = new EscherGraphics2d(g);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (shapePainter instanceof LineShapePainter) {
			LineShapePainter lineShapePainter = (LineShapePainter) shapePainter;
			g2d.setPaint(style.getFRFont().getForeground());
			// A positive arrow runs from bottom-left to top-right; otherwise the line runs from
			// top-left to bottom-right.
			if (lineShapePainter.isPositiveArrow()) {
				g2d.drawLine(group.getX1(), group.getY2(), group.getX2(), group.getY1());
			} else {
				g2d.drawLine(group.getX1(), group.getY1(), group.getX2(), group.getY2());
			}
		} else if (shapePainter instanceof OvalShapePainter) {
			// Ovals and rectangles are filled with the background first, then outlined in the font
			// colour, so the outline stays on top.
			this.applyBackgroundToGraphic2d(g2d, style.getBackground());
			g2d.fillOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
			g2d.setPaint(style.getFRFont().getForeground());
			g2d.drawOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
		} else {
			this.applyBackgroundToGraphic2d(g2d, style.getBackground());
			g2d.fillRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
			g2d.setPaint(style.getFRFont().getForeground());
			g2d.drawRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
		}
		g2d.dispose();
	}

	// 将报表的对齐方式转换为文本框的对齐方式
	private short changeAlignment(int align) {
		if (align == 0) {
			return 2;
		}
		if (align != 3 && align != 4) {
			return 1;
		}
		return 3;
	}

	/**
	 * Writes the top-left cell of a span. It resolves the display value, turns formulas, HTML,
	 * vertical text and images into their export form, lets an installed provider replace the
	 * value, and then writes it by type. The matching cell style is applied last.
	 */
	private void dealWithValue(CellElement cellElement, List hssfCellList, HSSFCell hssfCell, ExcelExportAttr eea,
			Calculator cal, List hssfCellFormulaList, CellGUIAttr cellGUIAttr, HSSFWorkbook wb,
			DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int column, int row, int columnSpan,
			int rowSpan, HSSFPatriarch patriarch) {

		Object value = cellElement.getShowValue();
		Style style = cellElement.getStyle();

		if (value == null) {
			value = "";
		}

		// 处理具体的值
		final boolean exHiddenRow = eea == null ? false : eea.isExportHidedRow();
		final boolean exHiddenColumn = eea == null ? false : eea.isExportHidedColumn();

		if (value instanceof Formula) {
			Formula formula = (Formula) value;
			// Only reserved result formulas are written as live formulas; the cell is queued here
			// and its formula text is set later by dealWithFormula.
			if (formula.isReserveInResult() && formula instanceof ResultFormula) {// 含有公式的值
				String content = formula.getContent();// =sum(A4:B5)结果公式
				// 不导出隐藏行列时，要重新计算公式
				boolean reExFormula = !exHiddenRow || !exHiddenColumn;
				content = dealWithSumFormula(content, value, formula, reExFormula);

				if (content != null) {
					if (content.startsWith("=")) {
						content = content.substring(1);
					}
					hssfCellList.add(hssfCell);// 含有公式的单元格
					// 不是全部导出隐藏的行列时，需要重算公式范围
					if (reExFormula && StringUtils.isNotBlank(content)) {
						try {
							String c = cal.exStatement(null, content);
							// A null or failing rewrite queues FORMULA_ERROR, so both lists still
							// grow together.
							hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
						} catch (Exception e) {
							hssfCellFormulaList.add(FORMULA_ERROR);
						}
					} else {
						hssfCellFormulaList.add(content);// 公式
					}
				}
			} else {// 不含有公式的单元格
				// A formula that is not kept is exported as its computed result.
				value = formula.getResult();
			}
		} else if (value instanceof PageCalObj) {
			value = cellElement.getValue();
		} else {
			int textStyle = style.getTextStyle();
			value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());

			// 转化为图片
			if (isShowAsImage(textStyle, cellGUIAttr)) {
				// The image is sized to the whole merged span at 96 DPI.
				int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
				int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
				value = CellUtils.value2ImageWithBackground(value, 96, style, width, height);
			}
		}

		// 导出时判断，如果显示内容为HTML，则对HTML进行转化
		if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
			if (cellGUIAttr.isShowAsHTML()) {
				HSSFRichTextString hts = null;
				try {
					hts = html2HSSFRichTextString(wb, (String) value, style);
				} catch (Exception e) {
					FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
				}
				// If HTML parsing fails or yields no text, the HTML is rendered as an image the
				// size of the span instead.
				if (hts == null || StringUtils.isEmpty(hts.getString())) {
					int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
					int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
					value = PaintUtils.createHTMLContentBufferedImage(value.toString(), new Rectangle(width, height), 1, 1);
				} else {
					value = hts;
				}
			} else {
				// Vertical text style 1 passes the text through checkValueVertical, which uses the
				// span's size.
				if (style.getVerticalText() == 1) {
					value = checkValueVertical(row, rowSpan, column, columnSpan, Utils.objectToString(value), style,
							rowHeightList, columnWidthList);
				}
			}
		}

		ExcelExportCellValueProvider pro = ExtraClassManager.getInstance().getExportCellValueProvider();
		if (pro != null) {
			// An installed provider gets the final say on the value, after all built-in
			// conversions.
			value = pro.getCellValue(cellElement, value, cal);
		}

		// 导出数值或日期
		Format cFormat = style.getFormat();

		HSSFCellStyle cellStyle = createHSSFCellStyle(wb, style);

		value = checkNumberFormat(cFormat, value);
		// A Formula value still present here is either a queued reserved formula or a date
		// formula; dealDateFormula sets its style.
		if (value instanceof Formula) {// 导出日期
			dealDateFormula(hssfCell, value, wb, cellStyle, style);
		} else if (value instanceof Number) {// 导出数字
			String checkInfinity = StableUtils.checkInfinity(value);
			// A non-empty result from checkInfinity is written as text, so infinite values never
			// reach a numeric cell.
			if (StringUtils.isNotEmpty(checkInfinity)) {
				hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
				hssfCell.setCellValue(checkInfinity);
			} else {
				hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				hssfCell.setCellValue(((Number) value).doubleValue());
			}
		} else if (value instanceof Boolean) {
			hssfCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
			hssfCell.setCellValue(((Boolean) value).booleanValue());
		} else if (value instanceof Painter || value instanceof Image) {
			// The anchor runs from the span's top-left corner to the corner one past its
			// bottom-right cell, so the picture covers the merged area.
			HSSFClientAnchor hssfClientAnchor = new HSSFClientAnchor(0, 0, 0, 0, (short) column, row,
					(short) (column + columnSpan), row + rowSpan);
			if (value != null) {
				hssfClientAnchor.setAnchorType(HSSFClientAnchor.MOVE_DONT_RESIZE);
				BufferedImage bufferedImage = null;
				// A ready BufferedImage is used as is only when the full-image option is set;
				// otherwise the value is repainted with the cell style.
				if (ConfigManager.getInstance().isExportFullImg4Excel()
						&& value instanceof BufferedImage) {
					bufferedImage = (BufferedImage) value;
				} else {
					// 图片的背景色、dpi、边框等需考虑在内，同时带上文字
					int width = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
					int height = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);

					// One extra pixel each way, and a shift by the left and top border widths,
					// keep the painted content inside the borders.
					bufferedImage = CoreGraphHelper.createBufferedImage(width + 1, height + 1,
							BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2d = bufferedImage.createGraphics();
					g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());

					Style.paintContent(g2d, value, style, width - style.getBorderLeftWidth(), height
							- style.getBorderTopWidth(), 96);
					bufferedImage.flush();
					g2d.dispose();

				}

				try {
					int picIndex = loadPicture(bufferedImage, new HssfWorkbookWrapper(wb));
					patriarch.createPicture(hssfClientAnchor, picIndex);
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage());
				}
			}
		} else if (value instanceof HSSFRichTextString) {
			hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
			hssfCell.setCellValue((HSSFRichTextString) value);
		} else if (value instanceof Date) {
			hssfCell.setCellValue((Date) value);
			// A date without a format gets the default date format instead of the raw serial
			// number.
			Format format = style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat();
			HSSFCellStyle cs = createHSSFCellStyle(wb, style.deriveFormat(format));
			hssfCell.setCellStyle(cs);
		} else {
			String text = Style.valueToText(value, cFormat);
			if (text != null) {
				// Text beginning with "=" is queued as a formula with the same calculator rewrite
				// rule as reserved formulas.
				if (text.startsWith("=")) {// 含有公式的单元格
					String content = text.substring(1);// =sum(A4:B5)过滤"="作为公式
					hssfCellList.add(hssfCell);

					// 通过exStatement解析公式中的参数
					if (!(exHiddenRow && exHiddenColumn) && StringUtils.isNotBlank(content)) {
						try {
							String c = cal.exStatement(null, content);
							hssfCellFormulaList.add(c == null ? FORMULA_ERROR : c);
						} catch (Exception e) {
							hssfCellFormulaList.add(FORMULA_ERROR);
						}
					} else {
						hssfCellFormulaList.add(content);// 公式
					}
				} else {// 非公式
					// Empty text leaves the cell blank with its style only.
					if (text.length() > 0) {// 非空字符串
						//过滤换行符
						text = replaceNewLineChar(text);

						// With a number format the text is stored as a number when it parses, and
						// as text otherwise; for example, "1,234" fails to parse and stays text.
						if (cFormat instanceof NumberFormat) {
							try {
								hssfCell.setCellValue(Double.parseDouble(text));
								hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
							} catch (NumberFormatException numberFormatException) {
								hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
								hssfCell.setCellValue(text);
							}
						} else {
							hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
							hssfCell.setCellValue(text);
						}
					}
				}
			}
		}
		// String cells beginning with "--" get a text format so the value is kept as written.
		if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_STRING
				&& hssfCell.getStringCellValue().startsWith("--")) {
			style = style.deriveFormat(TextFormat.getInstance());
			cellStyle = createHSSFCellStyle(wb, style);
		}
		// Without background printing, the style is rebuilt without a background. Date and Formula
		// values keep the style they already received.
		if (!cellGUIAttr.isPrintBackground()) {
			Style none_bg = style.deriveBackground(null);
			hssfCell.setCellStyle(createHSSFCellStyle(wb, none_bg));
		} else if (!(value instanceof Date) && !(value instanceof Formula)) {
			hssfCell.setCellStyle(cellStyle);
		}
	}

	/**
	 * Applies the shared style settings, then maps border and fill colours to palette indices.
	 * Colour backgrounds become solid fills; pattern backgrounds become a diamond fill using the
	 * pattern's two colours.
	 */
	private void executeHSSFCellStyle(HSSFWorkbook wb, HSSFCellStyle hssfCellStyle, Style style) {
		executeCellStyle(new HssfWorkbookWrapper(wb), new HssfCellStyleWrapper(hssfCellStyle), style);
		hssfCellStyle.setTopBorderColor(getNearestColor(wb, style.getBorderTopColor()));
		hssfCellStyle.setLeftBorderColor(getNearestColor(wb, style.getBorderLeftColor()));
		hssfCellStyle.setBottomBorderColor(getNearestColor(wb, style.getBorderBottomColor()));
		hssfCellStyle.setRightBorderColor(getNearestColor(wb, style.getBorderRightColor()));

		Background background = style.getBackground();
		if (background != null) {
			if (background instanceof ColorBackground) {
				ColorBackground colorBackground = (ColorBackground) background;
				hssfCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				hssfCellStyle.setFillForegroundColor(getNearestColor(wb, colorBackground.getColor()));
				hssfCellStyle.setFillBackgroundColor(getNearestColor(wb, colorBackground.getColor()));
			} else if (background instanceof PatternBackground) {
				PatternBackground patternBackground = (PatternBackground) background;
				hssfCellStyle.setFillPattern(HSSFCellStyle.DIAMONDS);
				hssfCellStyle.setFillBackgroundColor(getNearestColor(wb, patternBackground.getBackground()));
				hssfCellStyle.setFillForegroundColor(getNearestColor(wb, patternBackground.getForeground()));
			} else {
				// Other background kinds are logged, and the cell keeps no fill.
				FRContext.getLogger().error(Inter.getLocText("NS_export_excelCellBg"));
			}
		}
	}

	/**
	 * Only =now() and =today(), in any letter case, become live formulas with date-time or date
	 * formats; other formulas keep the passed style and get their text from dealWithFormula.
	 */
	private void dealDateFormula(HSSFCell hssfCell, Object value, HSSFWorkbook wb, HSSFCellStyle cellStyle, Style style) {
		// 日期
		hssfCell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
		String content = ((Formula) value).getContent();
		if (content.equalsIgnoreCase("=now()")) {
			hssfCell.setCellFormula("now()");
			HSSFCellStyle new_style = createHSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2));
			hssfCell.setCellStyle(new_style);
		} else if (content.equalsIgnoreCase("=today()")) {
			hssfCell.setCellFormula("today()");
			HSSFCellStyle new_style = createHSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2));
			hssfCell.setCellStyle(new_style);
		} else {
			hssfCell.setCellStyle(cellStyle);
		}
	}

	/**
	 * Returns the palette index for an exact RGB match. If there is no match, or the match lies
	 * above the slots claimed so far, the next slot is claimed and filled with the colour. For
	 * example, the first new colour of an export lands in slot 9. A null colour counts as white.
	 */
	private short getNearestColor(HSSFWorkbook wb, Color awtColor) {
		if (awtColor == null) {
			awtColor = Color.WHITE;
		}
		HSSFPalette hssfPalette = wb.getCustomPalette();
		// The byte casts follow POI's signed RGB bytes; for example, 255 becomes -1.
		HSSFColor hssfColor = hssfPalette.findColor((byte) awtColor.getRed(), (byte) awtColor.getGreen(), (byte) awtColor
				.getBlue());
		if (hssfColor == null || hssfColor.getIndex() > colorIndex) {
			colorIndex++;
			hssfPalette.setColorAtIndex(colorIndex, (byte) awtColor.getRed(), (byte) awtColor.getGreen(), (byte) awtColor
					.getBlue());
			hssfColor = hssfPalette.findColor((byte) awtColor.getRed(), (byte) awtColor.getGreen(),
					(byte) awtColor.getBlue());
		}
		return hssfColor.getIndex();
	}

	/**
	 * Returns a cached HSSF style for an equal Style, or creates and caches one. The font-size
	 * adjustment runs first, so the adjusted style is the cache key. Keys are compared with equals
	 * one by one, so lookup time grows with the number of distinct styles.
	 */
	private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook wb, Style style) {
		if (style == null) {
			if (defaultHSSFCellStyle == null) {
				defaultHSSFCellStyle = wb.createCellStyle();
				executeHSSFCellStyle(wb, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
			}
			return defaultHSSFCellStyle;
		}
		style = adjustProperFontSize(style);
		HSSFCellStyle hssfCellStyle = null;
		Enumeration keys = hssfCellStyleHash.keys();
		while (keys.hasMoreElements()) {
			Object nextObj = keys.nextElement();
			if (style.equals(nextObj)) {
				hssfCellStyle = (HSSFCellStyle) hssfCellStyleHash.get(nextObj);
				break;
			}
		}
		if (hssfCellStyle == null) {
			hssfCellStyle = wb.createCellStyle();
			executeHSSFCellStyle(wb, hssfCellStyle, style);
			hssfCellStyleHash.put(style, hssfCellStyle);
		}
		// 如果是右对齐
		if (style.getHorizontalAlignment() == Style.RIGHT) {
			int paddingRight = style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27;
			hssfCellStyle.setIndention((short) paddingRight);
		} else {
			int paddingLeft = style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27;
			hssfCellStyle.setIndention((short) paddingLeft);
		}
		return hssfCellStyle;
	}

	@Override
	protected short getRotation(Style style) {
		// Rotations outside -90..90 are written as no rotation.
		int rotation = style.getRotation();
		if (rotation > 90 || rotation < -90) {
			rotation = 0;
		}
		return (short) rotation;
	}

	/**
	 * Wraps the HSSF font so shared code can use it through POIFontAction.
	 */
	@Override
	protected POIFontAction createFont(POIWorkbookAction wbWrapper, Font font) {
		return new HssfFontWrapper(createFont((HSSFWorkbook) wbWrapper.getWorkbook(), font));
	}

	/**
	 * A null font gives null. For FRFont, the foreground colour is mapped into the palette and the
	 * remaining attributes go through createComplexFont4FR.
	 */
	private HSSFFont createFont(HSSFWorkbook wb, Font font) {
		if (font == null) {
			return null;
		}
		HSSFFont hssfFont = createSimpleHSSFFont(wb, new JavaFontAdapter(font), font.getName());

		if (font instanceof FRFont) {
			FRFont frFont = (FRFont) font;
			Color foreground = frFont.getForeground();
			hssfFont.setColor(getNearestColor(wb, foreground));
			createComplexFont4FR(frFont, new HssfFontWrapper(hssfFont));
		}
		return hssfFont;
	}

	/**
	 * Falls back to the workbook's data format table whenever the field is null.
	 */
	private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook wb) {
		return format == null ? wb.createDataFormat() : format;
	}

	@Override
	protected short getFormat(POIWorkbookAction wb, String pattern) {
		return getHSSFDataFormat((HSSFWorkbook) wb.getWorkbook()).getFormat(pattern);
	}

	/**
	 * A null background clears the paint, colour backgrounds use their colour, and every other
	 * kind fills white.
	 */
	private void applyBackgroundToGraphic2d(EscherGraphics2d g2d, Background background) {
		if (background == null) {
			g2d.setPaint(null);
		} else if (background instanceof ColorBackground) {
			ColorBackground colorBackground = (ColorBackground) background;
			g2d.setPaint(colorBackground.getColor());
		} else {
			g2d.setPaint(Color.white);
		}
	}

	/**
	 * Turns simple HTML into rich text. Lists are flattened to plain text, px sizes are converted
	 * to pt, the HTML is parsed into paragraphs and chunks, the chunk texts are joined, and each
	 * chunk's font is applied to its own range. For example, chunks "ab" and "cde" give font
	 * ranges [0,2) and [2,5).
	 */
	private HSSFRichTextString html2HSSFRichTextString(HSSFWorkbook wb, String html, Style style) throws Exception {
		if (StringUtils.isNotEmpty(html) && html.indexOf("<li>") != -1) {
			FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
			return new HSSFRichTextString(splitAndFilterString(html));
		}
		// 将px单位转换为pt
		html = convertPx2Pt(html);

		List p = HTMLWorker.parseToList(new StringReader(html), new StyleSheet());

		List chunkList = new ArrayList();

		// 把拆分过得paragraph和chunk全部拉到chunkList中
		for (int i = 0; i < p.size(); i++) {
			// Only paragraphs and chunks are collected; other parsed elements add no text.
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
		// 把chunkList的内容拼起来
		for (int i = 0; i < chunkList.size(); i++) {
			Chunk chunk = (Chunk) chunkList.get(i);
			sb.append(chunk.getContent());
		}
		HSSFRichTextString hssfRichTextString = new HSSFRichTextString(sb.toString());

		int startIndex = 0, endIndex = 0;
		// 填充格式
		for (int i = 0; i < chunkList.size(); i++) {
			Chunk chunk = (Chunk) chunkList.get(i);
			endIndex += chunk.getContent().length();
			com.fr.third.com.lowagie.text.Font htmlFont = chunk.getFont();
			HSSFFont hssfFont = iTextFont2HSSFFont(wb, htmlFont, chunk.getAttributes(), style);
			hssfRichTextString.applyFont(startIndex, endIndex, hssfFont);
			startIndex = endIndex;
		}
		return hssfRichTextString;
	}

	/**
	 * Rewrites each px value as pt at 72/96. For example, "font-size:16px" becomes
	 * "font-size:12.0pt". The number starts at the nearest space or colon within nine characters
	 * before "px", or two characters before it if none is found. A number that does not parse
	 * becomes 0.
	 */
	private String convertPx2Pt(String content) {
		try {
			// 将px转换成pt
			int pxIndex = 0;
			while ((pxIndex = content.indexOf("px")) != -1) {
				int numberStart = 0;
				for (int i = 0; i < 10; i++) {
					// 以:或者' '为起始坐标
					if (pxIndex - i > 0 && (content.charAt(pxIndex - i) == ' ' || content.charAt(pxIndex - i) == ':')) {
						numberStart = pxIndex - i;
						break;
					}
				}
				// 如果没有空格和冒号 容错就直接往前找2个
				numberStart = numberStart == 0 ? (pxIndex - 2) : numberStart;
				String pxStr = content.substring(numberStart, pxIndex).replaceAll(":", "").trim();
				double pxNum;
				try {
					pxNum = Double.parseDouble(pxStr);
				} catch (Exception e) {
					pxNum = 0;
				}
				// replaceAll treats the text as a regular expression and rewrites every equal
				// occurrence, which removes the "px" just found so the loop can move on.
				content = content.replaceAll(pxStr + "px", (pxNum * 72D / 96D) + "pt");
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return content;
	}

	/**
	 * Builds a plain HSSF font through the shared createSimpleFont, using cellFontName as the font
	 * name.
	 */
	private HSSFFont createSimpleHSSFFont(HSSFWorkbook wb, FontAdapter textFontAdapter, String cellFontName) {
		return (HSSFFont) createSimpleFont(new HssfWorkbookWrapper(wb), textFontAdapter, new HssfFontWrapper(), cellFontName).getFont();
	}

	/**
	 * Builds an HSSF font from an iText font, with the cell style's font name. The colour falls
	 * back to the style's font colour when the chunk has none, and the chunk attributes are
	 * applied by createComplexFont4Itext.
	 */
	private HSSFFont iTextFont2HSSFFont(HSSFWorkbook wb, com.fr.third.com.lowagie.text.Font font, Map attributes,
			Style style) {
		if (font == null) {
			return null;
		}
		HSSFFont hssfFont = createSimpleHSSFFont(wb, new TextFontAdapter(font), style.getFRFont().getName());

		Color foreground = font.getColor();
		foreground = foreground != null ? foreground : style.getFRFont().getForeground();
		hssfFont.setColor(getNearestColor(wb, foreground));

		createComplexFont4Itext(font, attributes, new HssfFontWrapper(hssfFont));

		return hssfFont;
	}

}
