/*
 * Presents a rectangular window of a computed ResultECReport, held as packee, as a report of its
 * own for export. The window starts at column and row and spans width columns and height rows. The
 * count getters return these sizes, and the width and height getters shift a local index by the
 * window's start before looking it up in packee. Cells and floating elements are reached only
 * through the two iterators, which receive the same bounds. Editing, lookup by position, XML,
 * recalculation and paging calls throw UnsupportedOperationException, and the privilege-control
 * calls do nothing or return null. Callers may therefore only read sizes, iterate, and ask for
 * page attributes.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends PackedReport, which supplies the packee field read throughout this class.
 */
public class ExcelExporterReport extends PackedReport {
	//导出的开始行
	private int row;
	//导出的开始列
	private int column;
	//导出的列数
	private int width;
	//导出的行数
	private int height;

	/**
	 * The four bounds are stored as given, with no check against packee's size. A window reaching
	 * past packee's last column or row is passed on unchanged to the iterators and getters.
	 */
	public ExcelExporterReport(ResultECReport packee, int column, int row, int width, int height) {
		super(packee);
		this.row = row;
		this.column = column;
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the view itself, so code asking for the result report works on the window rather
	 * than on packee.
	 */
	public ResultReport getResultReport() {
		return this;
	}

	/**
	 * Each call builds a fresh iterator over packee and hands it the window's origin and size. The
	 * view keeps no cell list of its own.
	 */
	public Iterator cellIterator() {
		return new ExcelCellIterator(packee,column,row,width,height);
	}

	/**
	 * Reports the window width, not packee's column count.
	 */
	public int getColumnCount() {
		return width;
	}

	/**
	 * Maps a window-local index to packee: with column=3, getColumnWidth(0) returns packee's width
	 * for column 3, and getColumnWidth(2) returns that of column 5.
	 */
	public FU getColumnWidth(int col) {
		return packee.getColumnWidth(col+column);
	}

	/**
	 * Same shift for rows: with row=10, getRowHeight(1) reads packee row 11.
	 */
	public FU getRowHeight(int r) {
		return packee.getRowHeight(r+row);
	}

	/**
	 * Row access by index is not offered, so callers must go through cellIterator.
	 */
	public Iterator getRow(int rowIndex) {
		throw new UnsupportedOperationException();
	}

	public int getRowCount() {
		return height;
	}

	/**
	 * Floating elements come from packee through a new iterator given the same bounds as
	 * cellIterator.
	 */
	public Iterator floatIterator() {
		return new ExcelFloatIterator(packee,column,row,width,height);
	}

	/**
	 * From here on, adding, reading or changing cells by position all throw, because the view
	 * holds no cells of its own.
	 */
	public void addCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(CellElement cellElement, boolean replaceFlag) {
		throw new UnsupportedOperationException();
	}

	public CellElement getCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	public Object getCellValue(int column, int row) {
		throw new UnsupportedOperationException();
	}

	public Iterator getColumn(int column) {
		throw new UnsupportedOperationException();
	}

	public void insertColumn(int column) {
		throw new UnsupportedOperationException();
	}

	public void insertRow(int row) {
		throw new UnsupportedOperationException();
	}

	public Iterator intersect(int column, int row, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public void merge(int rc, int rf, int cc, int cf) {
		throw new UnsupportedOperationException();
	}

	public void removeAllCellElements() {
		throw new UnsupportedOperationException();
	}

	public boolean removeCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException();
	}

	public CellElement removeCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	public void removeColumn(int column) {
		throw new UnsupportedOperationException();
	}

	public void removeRow(int row) {
		throw new UnsupportedOperationException();
	}

	public void setCellValue(int column, int row, Object value) {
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

	public FloatElement getFloatElement(String floatElementName) {
		throw new UnsupportedOperationException();
	}

	public void removeAllFloatElements() {
		throw new UnsupportedOperationException();
	}

	public boolean removeFloatElement(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public FloatElement removeFloatElement(String floatElementName) {
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementBackward(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementToBack(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	/**
	 * XML reading and writing both throw, so this view cannot be saved or loaded.
	 */
	@Override
	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public void writeCommonXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public boolean swapCellElement(ColumnRow column_row, ColumnRow column_row1) {
		throw new UnsupportedOperationException();
	}

	public ResultCellElement getResultCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] getColumnMappingArray() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] getRowMappingArray() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Recalculation is refused in both forms; the view only reads results already in packee.
	 */
	@Override
	public void recalculate(Report report, Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List recalculate(Report report, Map parameterMap,
			boolean runGlobalRF) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns this view by way of getResultReport.
	 */
	public Report getReport() {
		return getResultReport();
	}

	public void setReport(Report report) {
		throw new UnsupportedOperationException();
	}

	public void setColumnWidth(int column, UNIT columnWidth) {
		throw new UnsupportedOperationException();
	}

	public void setReportPageAttr(ReportPageAttrProvider reportAttrs) {
		throw new UnsupportedOperationException();
	}

	public void setRowHeight(int row, UNIT rowHeight) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Page attributes are passed straight through from packee, while setReportPageAttr throws
	 * instead.
	 */
	public ReportPageAttrProvider getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	/**
	 * Throws UnsupportedOperationException rather than the declared CloneNotSupportedException, so
	 * a catch of the declared exception will not catch it.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new UnsupportedOperationException();
	}

	public PageSetProvider generateReportPageSet(PaperSettingProvider setting) {
		throw new UnsupportedOperationException();
	}

	public Block getBlock(int index) {
		throw new UnsupportedOperationException();
	}

	public ResultBlock getResultBlock(int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * No data source is attached to the view, so callers get null.
	 */
	public TableDataSource getTableDataSource() {
		return null;
	}

	public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Built by ReportHelper from this view rather than from packee.
	 */
	public DynamicUnitList getRowHeightList_DEC() {
		return ReportHelper.createRowHeightList(this);
	}

	public DynamicUnitList getColumnWidthList_DEC() {
		return ReportHelper.createColumnWidthList(this);
	}

	/**
	 * Privilege controls are ignored: the add and remove calls do nothing, and the getters return
	 * null for any index.
	 */
	public void addColumPrivilegeControl(int column, String selectedRole) {
		
	}

	public void addRowPrivilegeControl(int row, String selectedRole) {
		
	}

	public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
		return null;
	}

	public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
		return null;
	}

	public void removeColumPrivilegeControl(int column, String selectedRole) {
		
	}

	public void removeRowPrivilegeControl(int row, String selectedRole) {
		
	}
	
}
