/*
 * Adapts one report page to the ResultECReport interface, so a single page can be handed to code
 * that expects an element-case report. Grid reads (row and column sizes and counts, and the cell,
 * row and float iterators) go through ExporterUtils.support on the wrapped page, cast to
 * ElementGetter. When that lookup yields null, they fall back to zero or null. Header, footer,
 * page attributes and report settings come straight from the page. Editing, recalculation, XML and
 * clone calls throw, and the privilege hooks do nothing, so the adapter only exposes what the page
 * already holds.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageToSheetExcelExporterReport implements ResultECReport{

	/**
	 * The single page that every read delegates to; it is set once in the constructor and never
	 * replaced.
	 */
	private ReportPageProvider packeePage;


	/**
	 * No null check is made here; the header, footer, attribute and settings getters dereference
	 * the page directly, so a null page makes them throw NullPointerException.
	 */
	public PageToSheetExcelExporterReport(ReportPageProvider packeePage){
		this.packeePage=packeePage;
	}
	


/**
 * 得到报表
 * @return 当前对象
 */
public Report getReport(){
	// Returns the adapter itself, because it acts as its own report; setReport below refuses any
	// replacement.
	return this;
}
	
	public void setReport(Report report) {
		throw new UnsupportedOperationException("Not supported yet.");
}
	

 public UnitRectangle getBounds(){
	 throw new UnsupportedOperationException("Not supported yet.");
 }

 public  void setBounds(UnitRectangle bounds) {
	 throw new UnsupportedOperationException("Not supported yet.");
  }
 public Iterator iteratorOfElementCase() {
	 throw new UnsupportedOperationException("Not supported yet.");
 }
 /**
  * Both this and isElementCaseReport answer true on every call, presenting the wrapped page as a
  * cell-based element-case report.
  */
 public boolean isCells() {
		return true;
	}

	/**
	 * Null on every call, so getResultWorkBook, which casts this value, also returns null; callers
	 * must not expect a containing book.
	 */
	public FineBook getBook(){
	    return null;
	}

	   /**
	    * The sizing setters throw; widths and heights can only be read, through the page's
	    * ElementGetter.
	    */
	   public void setColumnWidth(int column, UNIT newValue){
		      throw new UnsupportedOperationException();
		   }

   /**
    * 设置行高
    * @param row 行
    * @param newValue 新的高度
    */
	   public void setRowHeight(int row, UNIT newValue){
		    throw new UnsupportedOperationException();
		   }
	   
   /**
    * 得到当前列宽
    * @param column 列
    * @return 列宽
    */
     public FU getColumnWidth(int column){
    	 // The getter is looked up again on each call rather than kept in a field, so each read
    	 // follows whatever ExporterUtils.support returns at that moment; with no getter,
    	 // UNIT.ZERO is returned, giving zero-width columns.
    	 ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
    	 return eg==null?UNIT.ZERO:eg.getColumnWidth(column);
	 }
     
     /**
      * 得到高
      * @param row 行
      * @return 行高
      */
public FU getRowHeight(int row){
    	 ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
    	 return eg==null?UNIT.ZERO:eg.getRowHeight(row);
	 }	   



   /**
	 * 得到各个单元格(注意，这个单元格并不一定是直接创建的，还可能是合并单元格)
	 * @return 各个单元格
	 */
public Iterator cellIterator() {
	// Unlike the size getters, the iterator readers return null rather than an empty iterator when
	// no ElementGetter exists, so callers must test for null before iterating.
	ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
	return eg==null?null:eg.cellIterator();
}

/**
 * 得到列数
 * @return 列数
 */
public int getColumnCount(){
	ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
	// Zero columns here, paired with zero rows below, lets loops over the grid run no iterations
	// when the page offers no ElementGetter.
	return eg==null?0:eg.getColumnCount();
}

/**
 * 得到某一行的单元格迭代器，此处是忽略合并单元格的代码
 * @param rowIndex 行号
 * @return 单元格迭代器
 */
public Iterator getRow(int rowIndex) {
	ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
	// The row index is passed through unchanged; the iterator is whatever the ElementGetter
	// supplies, or null without one.
	return eg==null?null:eg.getRow(rowIndex);
}

/**
 * 得到行数
 * @return 行数
 */
public int getRowCount() {
	ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
	return eg==null?0:eg.getRowCount();
}

/**
 * 遍历所有的浮动元素
 * @return 所有浮动元素的迭代器
 */
public Iterator floatIterator() {
	ElementGetter eg=(ElementGetter)ExporterUtils.support(packeePage);
	return eg==null?null:eg.floatIterator();
}

	/**
	 * 得到页脚对象
	 * @param index
	 * @return 得到报表页脚
	 */
	public ReportHFProvider getFooter(int index) {
		// The index is ignored, so every index yields the page's single footer; getHeader below
		// behaves the same way.
		return packeePage.getFooter();
	}

	
	public ReportHFProvider getHeader(int index) {
		return packeePage.getHeader();
	}


	public ReportPageAttrProvider getReportPageAttr() {
        return packeePage.getReportPageAttr();
	}



	public ReportSettingsProvider getReportSettings() {
		return packeePage.getReportSettings();
	}

	/**
	 * From here on, cell, row, column and float-element edits all throw
	 * UnsupportedOperationException, so the grid cannot be modified through this adapter.
	 */
	public void addCellElement(CellElement cell) {
		throw new UnsupportedOperationException();
	}


	public void addCellElement(CellElement cell, boolean override) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Single-cell lookups by position also throw, so callers must reach cells through cellIterator
	 * or getRow.
	 */
	public CellElement getCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}



	public Object getCellValue(int column, int row) {
		throw new UnsupportedOperationException();
	}



	public Iterator getColumn(int columnIndex) {
		throw new UnsupportedOperationException();
	}



	public void insertColumn(int columnIndex) {
		throw new UnsupportedOperationException();
	}



	public void insertRow(int rowIndex) {
		throw new UnsupportedOperationException();
	}



	public Iterator intersect(int column, int row, int width, int height) {
		throw new UnsupportedOperationException();
	}



	public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
		throw new UnsupportedOperationException();
	}



	public void removeAllCellElements() {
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



	public void setCellValue(int column, int row, Object newValue) {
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



	public FloatElement getFloatElement(String name) {
		throw new UnsupportedOperationException();
	}



	public void removeAllFloatElements() {
		throw new UnsupportedOperationException();
	}



	public boolean removeFloatElement(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}



	public FloatElement removeFloatElement(String name) {
		throw new UnsupportedOperationException();
	}



	public void sendFloatElementBackward(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}



	public void sendFloatElementToBack(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}



	public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
		throw new UnsupportedOperationException();
	}



	/**
	 * Every recalculation overload throws, so the adapter can only expose values the page already
	 * holds.
	 */
	public Calculator prepare4Recalculate(Map parameterMap) {
		throw new UnsupportedOperationException();
	}



	public void recalculate(Calculator cal) {
		throw new UnsupportedOperationException();
	}



	public void setFooter(int index, ReportHF hf) {
		throw new UnsupportedOperationException();
	}



	public void setHeader(int index, ReportHF hf) {
		throw new UnsupportedOperationException();
	}



	public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
		throw new UnsupportedOperationException();
	}



	public void setReportSettings(ReportSettingsProvider reportSettings) {
		throw new UnsupportedOperationException();
	}



	/**
	 * XML reading and writing, including writeCommonXML, throw, so the adapter cannot be
	 * persisted.
	 */
	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}



	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}


@Override
public Object clone() throws CloneNotSupportedException{
	// Cloning fails with the checked CloneNotSupportedException that clone declares, rather than
	// the unchecked exception used by the other refused methods.
	throw new CloneNotSupportedException();
}



	public TableDataSource getTableDataSource() {
		return null;
	}



	public boolean isElementCaseReport() {
		return true;
	}



	public ResultBlock getResultBlock(int index) {
		throw new UnsupportedOperationException();
	}



	/**
	 * Always null, because getBook returns null and casting null succeeds.
	 */
	public ResultWorkBook getResultWorkBook() {
		return (ResultWorkBook)getBook();
	}



	public void recalculate(Report report, Map parameter) {
		throw new UnsupportedOperationException();
	}



	public List recalculate(Report report, Map parameterMap, boolean recalParam) {
		throw new UnsupportedOperationException();
	}



	public void setResultWorkBook(ResultWorkBook book) {
		throw new UnsupportedOperationException();
	}



	public void writeCommonXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}



	/**
	 * The row and column mapping arrays and the lookups by physical position are unavailable, so
	 * code that maps result positions cannot work through this adapter.
	 */
	public int[] getColumnMappingArray() {
		throw new UnsupportedOperationException();
	}



	public ResultCellElement getResultCellElement(int phisColumn, int phisRow) {
		throw new UnsupportedOperationException();
	}



	public int[] getRowMappingArray() {
		throw new UnsupportedOperationException();
	}


	public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * 动态计算行高(直接获取动态值的接口)
	 * @return 各个格子对应的高度
	 */
	public DynamicUnitList getRowHeightList_DEC() {
		// The helper receives this adapter rather than packeePage, so it sees the page only
		// through this object's interface.
		return ReportHelper.createRowHeightList(this);
	}

	/**
	 * 动态列宽(直接获取动态值的接口)
	 * @return 各个单元格对应的宽度
	 */
	public DynamicUnitList getColumnWidthList_DEC() {
		return ReportHelper.createColumnWidthList(this);
	}


	/**
	 * Privilege hooks are no-ops: additions and removals are discarded and both getters return
	 * null, so no row or column restriction is recorded.
	 */
	public void addRowPrivilegeControl(int row, String selectedRole) {
	}

	
	public void addColumPrivilegeControl(int col, String selectedRole) {
	}


	public void removeColumPrivilegeControl(int col, String selectedRole) {
	}


	public void removeRowPrivilegeControl(int row, String selectedRole) {
	}

	
	public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
		return null;
	}

	
	public ColumnRowPrivilegeControl getColumnPrivilegeControl(int col) {
		return null;
	}
}
