/*
 * Shows one page of a write-mode report that has been split by the page-break settings of its
 * cells. The constructor first calls cutPageByCellPageAttr, which collects the repeated header and
 * footer rows and the break rows, and then createRowList picks this page's rows plus the headers
 * and footers into rowList. Row heights are then taken only for those rows, so the row indexes
 * given to getRowPixHeight, getRowCount and getRow are positions in rowList. getRowByIdx and
 * getIdxByRow convert between these positions and report rows.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.cal.SE;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;
import com.fr.write.WebWriteByPageReportCaseProvider;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 按公式分页主要是需要标识那些行组成了一页
 * 
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase implements WebWriteByPageReportCaseProvider {

	private DynamicPixList colPixList;
	private DynamicPixList rowPixList;
	private int resolution;
	/**
	 * Report row numbers, sorted and without duplicates, and a row's position in this list is its
	 * displayed index.
	 */
	private IntList rowList = new IntList(); // 通过分页计算出需要显示的行
	/**
	 * Each entry is the report row where a new page begins, sorted and without duplicates once
	 * createRowList has run.
	 */
	private IntList breakRowIndexList = new IntList(); // 通过分页属性计算需要分页的行号
	private int totalPage;
	private IntList headList = new IntList(); // 表格头部包含的行
	private IntList footList = new IntList(); // 表格底部包含的行

	public WebWriteByPageReportCase(ElementCase report, Repository repository,
			int pageIndex) {
		super(report);

		// This must run first, because the size of the row list and the heights below depend on
		// rowList.
		cutPageByCellPageAttr((ECReport) report, pageIndex);

		int rowcount = rowList.size();
		int colcount = report.getColumnCount();
		DynamicUnitList colList = new DynamicUnitList(
				UNITConstants.DEFAULT_ROW_HEIGHT, colcount);
		// This local list hides the field, so inside the loop this.rowList means the selected
		// report rows and displayed row i gets the height of report row this.rowList.get(i).
		DynamicUnitList rowList = new DynamicUnitList(
				UNITConstants.DEFAULT_ROW_HEIGHT, rowcount);
		for (int i = 0; i < rowcount; i++) {
			rowList.set(i, report.getRowHeightList_DEC().get(this.rowList.get(i)));
		}
		for (int i = 0; i < colcount; i++) {
			colList.set(i, report.getColumnWidthList_DEC().get(i));
		}
		this.colPixList = colList.toDynamicPixList();
		this.rowPixList = rowList.toDynamicPixList();
		this.resolution = repository.getResolution();
	}

	public IntList getRowList() {
		return rowList;
	}

	/**
	 * Adds up the pixel heights of the displayed rows only, working them out again on each call.
	 */
	public int getRowHeight() {
		int rangeHeight = 0;
		for (int i = 0; i < rowPixList.getElementSize(); i++) {
			rangeHeight += rowPixList.get(i, resolution);
		}
		return rangeHeight;
	}

	public int getColWidth() {
		int rangeWidth = 0;
		for (int i = 0; i < colPixList.getElementSize(); i++) {
			rangeWidth += colPixList.get(i, resolution);
		}
		return rangeWidth;
	}

	public int getColumnPixWidth(int colx) {
		return colPixList.get(colx, resolution);
	}

	public int getRowPixHeight(int rowy) {
		return rowPixList.get(rowy, resolution);
	}

	/**
	 * Counts only the rows shown on this page, not every row of the wrapped report.
	 */
	public int getRowCount() {
		return rowList.size();
	}

	/**
	 * 重写行对应的单元格迭代器 对于分页报表而言，应去除对应的并格的情况 对于可扩展单元格，补充在后面重复的内容
	 * 
	 * @param rowidx
	 *            行
	 * @return 对应的迭代器
	 */
	public Iterator getRow(int rowidx) {
		return new WriteRowIterator(this, rowidx);
	}

	/**
	 * Steps through the columns of one displayed row from left to right and gives back only cells
	 * anchored at that column. The next cell is looked up ahead of time, in the constructor and
	 * after each call to next().
	 */
	private class WriteRowIterator implements Iterator {
		private int rowIndex;
		private WebWriteByPageReportCase reportcase;

		int current_column = -1;
		int next_column = 0;

		CellElement next;

		public WriteRowIterator(WebWriteByPageReportCase reportcase,
				int rowIndex) {
			super();
			this.rowIndex = rowIndex;
			this.reportcase = reportcase;

			findNext();
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {

			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}

			CellElement ce = this.next;
			findNext();
			return ce;
		}

		public void remove() {
		}

		private void findNext() {
			// rowIndex is a position in rowList, so it is first turned into the report row.
			int row = reportcase.rowList.get(rowIndex);

			if (row < 0) {
				this.next = null;
				return;
			}

			while (next_column < reportcase.getColumnCount()) {
				ElementCase report = (ElementCase) reportcase.packee;
				CellElement ce = report.getCellElement(next_column, row);
				current_column = next_column;
				next_column++;

				// index is where this row sits in breakRowIndexList, or -1 when the row does not
				// start a page.
				int index = reportcase.breakRowIndexList.indexOf(row);
				// Skips empty spots, and also columns covered by a merged cell that starts further
				// to the left.
				if (ce == null || ce.getColumn() != current_column)
					continue;
				// A merged cell that starts above this row is shown again only when this row
				// starts a page, because otherwise its anchor row has already shown it.
				if (ce.getRow() != row && index == -1)
					continue;
				try {
					next = ce;
					if (ce.getRow() != row && index != -1) {
						// 获得头部以及底部尾部的行数
						int headAndFoot = reportcase.headList.size()
								+ reportcase.footList.size();
						// 获得列单元格所在分页的实际结束行号
						int currentTotalRowSize = reportcase.breakRowIndexList
								.get(index);
						// 获得正常分页时后面补充头部与底部的行数
						int currentPageRowSize = reportcase.breakRowIndexList
								.get(0);
						// 如果列单元格在头部重复会超过头部以及底部所行的长度(行列交叉)，扩展一行即可
						int currentRowSpan = ce.getRow() + ce.getRowSpan()
								- currentTotalRowSize;
						// Example: one header row and one footer row give headAndFoot 2, with
						// breaks [5,10], for a cell at row 3 with span 4 seen at row 5.
						// currentRowSpan is 3+4-5=2, which is less than 5-2=3, so the span becomes
						// 2. A span of 8 would give 6, which is 3 or more, so the span would
						// become 5-2=3.
						int rowSpan = (currentRowSpan >= (currentTotalRowSize - headAndFoot)) ? currentPageRowSize- headAndFoot
								: currentRowSpan;
						// 对于实际结束行以后的，需要展开行属性
						next = ce.clone(current_column, row,
								ce.getColumnSpan(), rowSpan);
					}
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage());
				}
				// Stops at the first accepted cell, and if cloning fails the error is logged and
				// next keeps the cell that was not cloned.
				return;

			}
			// When no columns are left, the iteration ends.
			next = null;
		}
	};

	private void cutPageByCellPageAttr(final ECReport report, int pageIndex) {
		ReportPageAttrProvider rp = report.getReportPageAttr();
		// 获得表格页面属性设置的头部以及尾部的起止行号 (a report without page attributes repeats none)
		int headFrom = rp == null ? -1 : rp.getRepeatHeaderRowFrom();
		int headTo = rp == null ? -1 : rp.getRepeatHeaderRowTo();
		int footFrom = rp == null ? -1 : rp.getRepeatFooterRowFrom();
		int footTo = rp == null ? -1 : rp.getRepeatFooterRowTo();
		// The casts need the cell case to be an SE.Box2DCase, and get_oi_row maps each expanded
		// row back to its original row number.
		CellCase cc = ((AbstractECReport) report).getCellCase();
		SE.Box2DCase bc = (SE.Box2DCase) cc;
		for (int i = 0; i < report.getRowCount(); i++) {
			// 获取原始行号，判断是否属于头部以及尾部
			int oriRow = bc.get_oi_row(i);
			if (oriRow >= headFrom && oriRow <= headTo) {
				headList.add(i);
			}
			if (oriRow >= footFrom && oriRow <= footTo) {
				footList.add(i);
			}
		}
		Iterator ceIt = report.cellIterator();
		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			CellPageAttr cellPageAttr = ce.getCellPageAttr();

			// Only cells that have a page attribute other than the default, and that allow
			// breaking, add break rows.
			if (cellPageAttr == null || ComparatorUtils.equals(cellPageAttr, CellPageAttr.DEFAULT_CELLPAGEATTR)
					|| !cellPageAttr.isCanBreakOnPaginate())
				continue;

			int idx;
			if (cellPageAttr.isPageAfterRow()) {
				// A break after the cell starts on the row just below its last row, so a cell at
				// row 4 with span 2 gives 6.
				idx = ce.getRow() + ce.getRowSpan();
				if (idx > 0)
					breakRowIndexList.add(idx);
			}
			if (cellPageAttr.isPageBeforeRow()) {
				idx = ce.getRow();
				// Row 0 is skipped because the first page already starts there.
				if (idx > 0) // 不需要分页的第一行单元格标志
					breakRowIndexList.add(idx);
			}
		}
		createRowList(report, breakRowIndexList, pageIndex);

	}

	private void createRowList(final ECReport report,
			IntList breakRowIndexList, int pageIndex) {
		breakRowIndexList.removeEqual();
		breakRowIndexList.sort();
		// Only the last break is tested, and it is dropped when it falls in the footer rows, so
		// with 20 rows and 2 footer rows a last break at 18 is removed.
		if (breakRowIndexList.size() > 0)
			if (breakRowIndexList.get(breakRowIndexList.size() - 1) >= report.getRowCount()
					- footList.size()) {
				// 换页设置在页脚行就不需要考虑
				breakRowIndexList.remove(breakRowIndexList.size() - 1);
			}
		if ((breakRowIndexList.size() == 0)) {
			totalPage = 1;
		} else {
			totalPage = breakRowIndexList.size() + 1;
		}
		if (pageIndex < 1 || pageIndex > breakRowIndexList.size() + 1) {
			pageIndex = 1;// 如果小于1或或者大于总页数， 则转到第一页
		}
		int beginRow = 0; // 起始行(下标)
		int endRow = 0; // 结束行(下标)
		// Page p runs from break p-2 (row 0 for page 1) up to, but not including, break p-1, or to
		// the row count for the last page. With breaks [5,12] and 20 rows, page 2 is rows 5 to 11
		// and page 3 is rows 12 to 19.
		if (pageIndex > 1 && (breakRowIndexList.size() > pageIndex - 2)) {
			beginRow = breakRowIndexList.get(pageIndex - 2);
		}
		endRow = pageIndex > breakRowIndexList.size() ? report.getRowCount()
				: breakRowIndexList.get(pageIndex - 1);
		for (int i = beginRow; i < endRow; i++) {
			rowList.add(i);
		}
		// Header and footer rows are added to every page, and the removal of duplicates and the
		// sort that follow keep rowList in ascending order.
		rowList.addAll(headList);
		rowList.addAll(footList);

		rowList.removeEqual(); // 去除头部和底部报表重复的行号
		rowList.sort(); // 排序
	}

	/**
	 * Splits pages by paper height instead. Rows whose getElement value is below
	 * height*(pageIndex-1) move beginIndex, and rows below height*pageIndex move endIndex.
	 */
	private void cutPageByPageSetting(final ECReport report, int pageIndex) {
		ReportPageAttrProvider rp = report.getReportPageAttr();
		int headFrom = rp.getRepeatHeaderRowFrom();
		int headTo = rp.getRepeatHeaderRowTo();
		int footFrom = rp.getRepeatFooterRowFrom();
		int footTo = rp.getRepeatFooterRowTo();
		DynamicPixList rowHeightList_pix = report.getRowHeightList_DEC().toDynamicPixList();

		ReportSettingsProvider rs = report.getReportSettings();
		long height = rs.getPaperSetting().getPaperSize().getHeight().toFU();
		int beginIndex = 0;
		int endIndex = 0;

		int len = report.getRowHeightList_DEC().size();
		for (int i = 0; i < len; i++) {
			long temp = rowHeightList_pix.getElement(i);
			if (temp < height * (pageIndex - 1)) {
				beginIndex = i;
			} else if (temp < height * pageIndex) {
				endIndex = i;
			} else {
				break;
			}
		}

		totalPage = Integer.parseInt(String.valueOf((rowHeightList_pix
				.getElement(len - 1) / height)))+1;

		for (int i = beginIndex; i < endIndex; i++) {
			rowList.add(i);
		}
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCellPage(ColumnRow cr) {
		// Turns the zero-based row into a one-based one and returns the first page whose break is
		// at or after it. With breaks [5,12], row 4 gives page 1 and row 5 gives page 2.
		int row = cr.row + 1;
		for (int i = 0; i < breakRowIndexList.size(); i++) {
			if (row <= breakRowIndexList.get(i)) {
				return i + 1;
			}
		}

		return breakRowIndexList.size() + 1;
	}

	/**
	 * Turns a displayed position into its report row.
	 */
	public int getRowByIdx(int idx) {
		return rowList.get(idx);
	}

	/**
	 * Looks up the displayed position of a report row with indexOf on rowList.
	 */
	public int getIdxByRow(int row) {
		return rowList.indexOf(row);
	}
}
