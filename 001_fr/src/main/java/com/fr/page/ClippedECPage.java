package com.fr.page;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.cache.list.IntList;
import com.fr.data.DataUtils;
import com.fr.data.TableDataSource;
import com.fr.general.Background;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.stable.ReportPageAttr;
import com.fr.parser.ColumnRowRangeInPage;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FCloneable;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.html.Tag;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * A ClippedPage is the piece of ReportPage
 */
public class ClippedECPage extends ClippedPage implements ElementGetter, Serializable, FCloneable {

	protected static final String XML_TAG = "ClippedPage";

	/**
	 * Computed report that owns the element case; the cell iterators read its execute parameters
	 * and table data source to build their calculator.
	 */
	protected ResultReport source_report;
	/**
	 * Computed cells and float elements this page is cut from; the block arrays index its rows and
	 * columns.
	 */
	protected ResultElementCase source_element_case;

	/**
	 * Column blocks in page order; the page's columns are the columns of these blocks concatenated
	 * in array order, each block running from its from index to just before its to index.
	 */
	private FT[] column_line_array;
	/**
	 * Row blocks in page order, read the same way as the column blocks.
	 */
	private FT[] row_line_array;

	/**
	 * Page row number to source row number, built by initRowHeightArray; its size is the page's
	 * row count.
	 */
	private IntList row_height_index_list = null;
	/**
	 * Page column number to source column number; its size is the page's column count.
	 */
	private IntList column_width_index_list = null;

	/**
	 * Pixel widths of the element case's columns, indexed by source column and queried per
	 * resolution; page-level lists are built from it through the index list.
	 */
	private DynamicPixList columnWidthList;
	/**
	 * Pixel heights of the element case's rows, indexed by source row.
	 */
	private DynamicPixList rowHeightList;

	/**
	 * Paper size and margins; when null the web page size falls back to the content size and every
	 * margin is zero.
	 */
	private PaperSettingProvider paperSetting;

	/**
	 * Leaves the block arrays, index lists and source references unset, so members that read them
	 * need overriding, as EmptyClippedReportPage and XMLClippedReportPage do for counts, sizes and
	 * iterators.
	 */
	public ClippedECPage() {
		super(UNIT.ZERO, UNIT.ZERO, 0, 0);
	}

	/**
	 * Same page with both offsets zero.
	 */
	public ClippedECPage(ResultReport source_report, ResultElementCase source_element_case, int totalPageNumber,
                         PaperSettingProvider paperSetting, FT[] row_line_array, FT[] column_line_array, int x, int y) {

		this(source_report, source_element_case, totalPageNumber, paperSetting, row_line_array, column_line_array, UNIT.ZERO, UNIT.ZERO, x, y);
	}

	public ClippedECPage(ResultReport source_report, ResultElementCase source_element_case, int totalPageNumber,
                         PaperSettingProvider paperSetting, FT[] row_line_array, FT[] column_line_array, UNIT offsetX, UNIT offsetY, int x, int y) {

		super(offsetX, offsetY, x, y);

		this.source_report = source_report;
		this.source_element_case = source_element_case;
		this.totalPageNumber = totalPageNumber;
		this.row_line_array = row_line_array;
		this.column_line_array = column_line_array;
		this.paperSetting = paperSetting;

		// These lists cover the whole element case and stay indexed by source column and row,
		// which is what intersectCell and the float iterator need for their source-coordinate
		// rectangles.
		this.columnWidthList = ReportHelper.getColumnWidthList(source_element_case).toDynamicPixList();
		this.rowHeightList = ReportHelper.getRowHeightList(source_element_case).toDynamicPixList();

		// Must run after the block arrays are assigned, since both loops read them.
		initRowHeightArray();
		initColumnWidthArray();
	}

	/**
	 * Sums the page column widths in page order, e.g. page columns of 20 and 30 units give 50;
	 * zero when the page has no columns.
	 */
	public UNIT getActualWidth(){
		UNIT col = UNIT.ZERO;
		for(int k = 0; k < this.getColumnCount(); k ++){
			col = col.add(this.getColumnWidth(k));
		}
		return col;
	}

	/**
	 * Same sum over the page rows.
	 */
	public UNIT getActualHeight(){
		UNIT row = UNIT.ZERO;
		for(int k = 0; k < this.getRowCount(); k ++){
			row = row.add(this.getRowHeight(k));
		}
		return row;
	}

	/**
	 * Flattens the column blocks into one list: blocks [2,5) and [8,10) give 2,3,4,8,9, so page
	 * column 3 maps to source column 8. A list that already exists is kept.
	 */
	private void initColumnWidthArray() {
		if (column_width_index_list == null) {
			column_width_index_list = new IntList();

			for (int i = 0; i < column_line_array.length; i++) {
				FT ft = column_line_array[i];
				for (int j = ft.from; j < ft.to; j++) {
					column_width_index_list.add(j);
				}
			}
		}
	}

	/**
	 * Same flattening for rows; a block whose from equals its to adds nothing.
	 */
	private void initRowHeightArray() {
		if (row_height_index_list == null) {
			row_height_index_list = new IntList();

			for (int i = 0; i < row_line_array.length; i++) {
				FT ft = row_line_array[i];

				for (int j = ft.from; j < ft.to; j++) {
					row_height_index_list.add(j);
				}
			}
		}
	}

	/*
	 * @see CellElement iterator intersect the rectangle area
	 */
	private Iterator cellIterator(Rectangle snippet) {
		// Asks the source element case for the cells meeting a rectangle given in source columns
		// and rows as x, y, width and height.
		return source_element_case.intersect(snippet.x, snippet.y, snippet.width, snippet.height);
	}

	/*
	 * Paint the base cell and float elements of this page
	 * into the graphics
	 */
	public void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution) {
		// The pixel lists and the offsets both use the given resolution, which is also stored on
		// the page.
		DynamicNumberList columnWidthList = this.getColumnWidthDynamicPixList(resolution);
		DynamicNumberList rowHeightList = this.getRowHeightDynamicPixList(resolution);
		int offsetX = getOffsetX().toPixI(resolution);
		int offsetY = getOffsetY().toPixI(resolution);

		// Cells are prepared before floats, both with the same page-level pixel lists and offsets;
		// the float iterator reads the resolution stored by the calls above.
		painter.prepareCell(this, columnWidthList, rowHeightList, offsetX, offsetY);
		painter.prepareFloat(this, columnWidthList, rowHeightList, offsetX, offsetY);
	}

	/**
	 * Write the html to content stream.
	 *
	 * @param converter   The content writer
	 * @param parentTag   The parent tag
	 * @param bound       The bounds
	 * @param repo        The repo
	 * */
	public void writeHTML(HtmlWriteContent converter, Tag parentTag, Rectangle2D bound, Repository repo) {
		converter.writeContent(parentTag, this, repo);
	}

	/**
	 * Write the page in JSON format, bounded in the specified rectangle.
	 *
	 * @param converter the JSON content converter
	 * @param json      the JSON
	 * @param repo      the repo
	 */
	public void writeJSON(JSONWriteContent converter, JSONObject json, Repository repo) throws JSONException {
		converter.writeContent(json, this, repo);
	}

	/*
	 * @see Attributes in a ReportPage.
	 */
	public ReportPageAttrProvider getReportPageAttr() {
		return source_element_case.getReportPageAttr();
	}

	/*
	 * @see Size of a column(UNIT).
	 */
	public FU getColumnWidth(int column) {
		// Maps the page column to its source column before asking the element case, so column must
		// be below getColumnCount().
		return source_element_case.getColumnWidth(column_width_index_list.get(column));
	}

	/*
	 * @see Size of a row(UNIT).
	 */
	public FU getRowHeight(int row) {
		return source_element_case.getRowHeight(row_height_index_list.get(row));
	}

	/**
	 * Return the DynamicNumberList of ColumnWidth.
	 */
	public DynamicNumberList getColumnWidthDynamicPixList(int resolution) {
		// Stores the resolution on the page; the no-argument overload and any cell or float
		// iterator created afterwards read this stored value.
		this.resolution = resolution;
		return getColumnWidthDynamicPixList();
	}

	/**
	 * Return the DynamicNumberList of ColumnWidth.
	 */
	public DynamicNumberList getColumnWidthDynamicPixList() {
		// Builds a new list of page size whose entry i is the width of the source column behind
		// page column i, at the stored resolution.
		int size = column_width_index_list.size();
		DynamicNumberList list = new DynamicNumberList(0, size);

		for (int i = 0; i < size; i++) {
			list.set(i, columnWidthList.get(column_width_index_list.get(i), resolution));
		}
		return list;
	}

	/*
	 * Set the DynamicNumberList of ColumnWidth.
	 */
	public void setColumnWidthDynamicPixList(DynamicPixList dynamicPixList) {
		// The given list is indexed by source column, not page column, and is read by the
		// page-level list and by iterators created later.
		this.columnWidthList = dynamicPixList;
	}

	/**
	 * Return the DynamicNumberList of RowHeight.
	 */
	public DynamicNumberList getRowHeightDynamicPixList(int resolution) {
		this.resolution = resolution;
		return getRowHeightDynamicPixList();
	}

	/**
	 * Return the DynamicNumberList of RowHeight.
	 */
	public DynamicNumberList getRowHeightDynamicPixList() {
		// Rebuilds the index list if it is missing; every entry stays 0 when rowHeightList is
		// null.
		if (this.row_height_index_list == null) {
			initRowHeightArray();
		}

		int size = row_height_index_list.size();
		DynamicNumberList list = new DynamicNumberList(0, size);
		for (int i = 0; i < size; i++) {
			if (rowHeightList != null) {
				int rowHeight = rowHeightList.get(row_height_index_list.get(i), resolution);
				list.set(i, rowHeight);
			}
		}
		return list;
	}

	/*
	 * Set the DynamicNumberList of RowHeight.
	 */
	public void setRowHeightDynamicPixList(DynamicPixList dynamicPixList) {
		this.rowHeightList = dynamicPixList;
	}

	/*
	 * @see Return an iterator of the cell elements.
	 */
	public Iterator cellIterator() {
		// Each call returns a new iterator with its own calculator and formula cache, already
		// positioned on the first cell.
		return new PageCellIterator();
	}

	/*
	 * Return the number of columns on this page.
	 */
	public int getColumnCount() {
		return column_width_index_list.size();
	}

	/** *
	 * Get the cell iterator in one row.
	 * */
	public Iterator getRow(int rowIndex) {
		// Iterates only page row rowIndex; an index past the last page row gives an iterator with
		// no elements.
		return new PageRowIterator(rowIndex);
	}

	/*
	 * Return the number of rows on this page.
	 */
	public int getRowCount() {
		return row_height_index_list.size();
	}

	/*
	 * @see Return an iterator of the float elements on the Page.
	 */
	public Iterator floatIterator() {
		// New float iterator that keeps the resolution stored on the page at the time of the call.
		return new PageFloatIterator();
	}

	/**
	 * Return the page width(under web pattern).
	 *
	 */
	public int getWebPageWidth() {
		// Paper width at the stored resolution when paper settings exist; otherwise the content
		// width, which is measured at 96 dpi whatever the stored resolution.
		if (this.paperSetting != null) {
			return ReportUtils.getPaperWidth(paperSetting).toPixI(resolution);
		}

		return getContentWidth();
	}

	public int getContentWidth() {
        DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(this);

        // Sum of the page column widths in 96-dpi pixels, at least 1.
        int contentWidth = Math.max(columnWidthList.getRangeValueFromZero(this.getColumnCount()).toPixI(96), 1);

        Iterator flotIt = this.floatIterator();
        // Widens to the right edge of each float plus one pixel: columns summing to 200 px and a
        // float 150 px from the left and 80 px wide give max(200, 150 + 80 + 1) = 231.
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();
            float left = flotEl.getLeftDistance_inClippedPage().toPixF(96);
            float width = flotEl.getWidth().toPixF(96) + 1;
            contentWidth = Math.max(contentWidth, (int) (left + width));
        }

        return contentWidth;
    }

	/*
	 * Return the page height(under web pattern).
	 */
	public int getWebPageHeight() {
		// Paper height at the stored resolution, or the content height at 96 dpi when there is no
		// paper setting.
		if (this.paperSetting != null) {
			return ReportUtils.getPaperHeight(paperSetting).toPixI(resolution);
		}

		return getContentHeight();
	}

	public int getContentHeight() {
        DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(this);

        // Sum of the page row heights at 96 dpi, at least 1, then widened to the bottom edge of
        // each float plus one pixel.
        int contentHeight = Math.max(rowHeightList.getRangeValueFromZero(this.getRowCount()).toPixI(96), 1);

        Iterator flotIt = this.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();
            float top = flotEl.getTopDistance_inClippedPage().toPixF(96);
            float height = flotEl.getHeight().toPixF(96) + 1;
            contentHeight = Math.max(contentHeight, (int) (top + height));
        }

        return contentHeight;
    }

	/**
	 * Margins come from the paper setting, or are zero without one.
	 */
	public UNIT getMarginTop() {
		return this.paperSetting != null ? paperSetting.getMargin().getTop() : UNIT.ZERO;
	}

	public UNIT getMarginLeft() {
		return this.paperSetting != null ? paperSetting.getMargin().getLeft() : UNIT.ZERO;
	}

	public UNIT getMarginBottom() {
		return this.paperSetting != null ? paperSetting.getMargin().getBottom() : UNIT.ZERO;
	}

	public UNIT getMarginRight() {
		return this.paperSetting != null ? paperSetting.getMargin().getRight() : UNIT.ZERO;
	}

	/*
	 * Creates the exported copy of a cell placed at the given position of this page.
	 */
	protected PageExportCellElement createPageExportCellElement(CellElement cell, int column, int row, int columnspan, int rowspan) {
		// Overridable factory for the exported cells intersectCell builds; column and row are page
		// positions and the spans are counts of page columns and rows.
		return new PageExportCellElement(cell, column, row, columnspan, rowspan);
	}

	/*
	 * The Iteration of base cells in Report.
	 */
	private abstract class RPCellIterator implements Iterator {
		/**
		 * Cells whose page formula is being evaluated, used to detect a formula that reaches back
		 * to its own cell.
		 */
		private Set executing_cr_set = null; // Set<CellElement>
		/**
		 * Page formula results keyed by formula text, so the same text is evaluated once per
		 * iterator.
		 */
		private Map executed_statement_map = null;// Map<String, Object>

		/**
		 * Calculator used by the page formulas and hyperlink parameters of this iterator.
		 */
		private Calculator calculator;

		/**
		 * Source-cell iterator for the current one-row strip of the current column block; kept
		 * between calls so the scan resumes after the last cell found.
		 */
		private Iterator<CellElement> current_it;
		/**
		 * Index of the column block being read; PageCellIterator resets it to 0 when it moves to
		 * another row.
		 */
		protected int current_ci = 0;
		/**
		 * Cell to return next, or null at the end; findNext sets it.
		 */
		protected Cell next = null;
		/**
		 * Page column and row where the current block starts; iterate_columns_by_row advances x by
		 * each finished block width and subclasses set and advance y. Subclasses assign it before
		 * their first findNext.
		 */
		protected Point offsetColumnRow;

		/**
		 * Cut cells already exported; intersectCell returns null when it meets one again, so a
		 * cell met in several rows or blocks is exported once per iterator.
		 */
		private List<CellElement> mergedCellList;//所有被合并的单元格

		public RPCellIterator() {
			/*
			 * Build up the iterator calculator. i.e. To make the formula cans
			 * be used in the designer rapidly(without filling out the whole
			 * report).
			 */
			calculator = Calculator.createCalculator();
			// The calculator gets the workbook's execute parameters and the page name space, and
			// the attributes give formulas the report, the element case and its table data source.
			calculator.pushNameSpace(ParameterMapNameSpace.create(source_report.getResultWorkBook().getExecuteParameters()));
			calculator.pushNameSpace(new PageCalNameSpace());
			calculator.setAttribute(Report.class, source_report);
			calculator.setAttribute(ElementCase.class, source_element_case);
			calculator.setAttribute(TableDataSource.class, source_report.getTableDataSource());

			mergedCellList = new ArrayList<CellElement>();
		}

		public boolean hasNext() {
			return next != null;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the buffered cell and looks ahead to the one after it, so hasNext is a null
		 * test.
		 */
		public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}

			Cell ce = next;
			findNext();
			return ce;
		}

		protected abstract void findNext();

		/**
		 * Scans column blocks from current_ci within the single source row row_ft.from +
		 * row_offset and stops at the first cell that yields an exported cell, storing it in next.
		 * Returns false when every remaining block of that row is used up.
		 */
		protected boolean iterate_columns_by_row(FT row_ft, int row_offset) {
			for (int ci = current_ci; ci < column_line_array.length; ci++) {
				current_ci = ci;

				FT column_ft = column_line_array[ci];
				// snippet is the whole block, used to clip cells, while the query strip below is
				// one row high so cells come out row by row.
				Rectangle snippet = new Rectangle(column_ft.from, row_ft.from, column_ft.to - column_ft.from, row_ft.to - row_ft.from);

				if (current_it == null) {
					Rectangle row_snippet = new Rectangle(column_ft.from, row_ft.from + row_offset, column_ft.to - column_ft.from, 1);
					current_it = cellIterator(row_snippet);
				}

				while (current_it.hasNext()) {
					CellElement ce = current_it.next();
					// In a block's first row, cells starting above it are kept because the block
					// cuts them; in later rows such a cell was already met in an earlier row.
					if (row_offset > 0 && ce.getRow() < row_ft.from + row_offset) { // Skips unshown cells
						continue;
					}
					Cell cell = intersectCell(ce, snippet, offsetColumnRow, column_line_array, row_line_array, columnWidthList, rowHeightList);
					if (cell != null) {
						next = cell;
						return true;
					}
				}

				// Block finished: drop the strip iterator so the next block is queried afresh, and
				// move the page column offset past this block's width.
				current_it = null;
				offsetColumnRow.x += (column_ft.to - column_ft.from);
			}
			return false;
		}

		/**
		 * Turns a source cell meeting block snippet into a page cell, or returns null when it must
		 * not be produced here. An uncut cell keeps its span; a cut one gets the part on the page
		 * and, unless it repeats, paint and clip areas for broken-cell info.
		 */
		protected PageExportCellElement intersectCell(CellElement ce, Rectangle snippet, Point offsetColumnRow,
                                                      FT[] column_line_array, FT[] row_line_array,
                                                      DynamicPixList columnWidthList, DynamicPixList rowHeightList) {
			Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
			Rectangle intersectRect = cellRect.intersection(snippet);

			PageExportCellElement returnCellElement = null;

			CellPageAttr cellPageAttr = ce.getCellPageAttr();
			if (cellPageAttr == null) {
				cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
			}

			// A repeating cell gets no paint or clip area and so no broken-cell info, unless its
			// value is a sub report, which never counts as repeating.
			boolean repeat = cellPageAttr.isRepeat() && !(ce.getValue() instanceof ResultSubReport);

			Rectangle paint_area = null;
			Rectangle clip_area = null;
			// intersectRect differs from cellRect only when the block cuts the cell.
			if (!intersectRect.equals(cellRect)) {
				if (!repeat) {
					int resolution = ClippedECPage.this.resolution;
					// 单元格被分页切开时，记录整个单元格的绘制区域和当前页可见的裁剪区域
					paint_area = new Rectangle(
							columnWidthList.getRangeValue(intersectRect.x, cellRect.x, resolution),
							rowHeightList.getRangeValue(intersectRect.y, cellRect.y, resolution),
							columnWidthList.getRangeValue(cellRect.x, cellRect.x + cellRect.width, resolution),
							rowHeightList.getRangeValue(cellRect.y, cellRect.y + cellRect.height, resolution));
					// clip_area negates paint_area's offset and takes the pixel size of the
					// visible part, while paint_area's width and height are the whole cell's, so
					// together they locate the visible piece inside the whole cell.
					clip_area = new Rectangle(
							-paint_area.x,
							-paint_area.y,
							columnWidthList.getRangeValue(intersectRect.x, intersectRect.x + intersectRect.width, resolution),
							rowHeightList.getRangeValue(intersectRect.y, intersectRect.y + intersectRect.height, resolution));
				}

				//正常的单元格以及合并右侧的和底部的单元格将不会再被生成，只有合并左上角的单元格才能生成
				if (mergedCellList.contains(ce)) {
					return null;
				}

				// count gains one for each column block and each row block the cell overlaps,
				// while tmpWidth and tmpHeight add up the overlapping columns and rows across
				// those blocks.
				int count = 0;
				int tmpWidth = 0;
				int tmpHeight = 0;
				//要是跨列或者跨行，并且没在同一个区域内，就必须去掉
				for (int ci = 0; ci < column_line_array.length; ci++) {
					FT column_ft = column_line_array[ci];

					if ((cellRect.x < column_ft.to && column_ft.from < cellRect.x + cellRect.width)) {
						// A subclass can refuse a cell that reaches into a block it does not own;
						// nothing is then exported for it here.
						if (!isCellBelongToThisColumnArea(ci)) {
							return null;
						}
						count++;
						// For a cell over columns 3 to 6 and blocks [2,5) and [8,10), only the
						// first overlaps and adds min(5,7) - max(3,2) = 2 columns.
						tmpWidth += Math.min(column_ft.to, cellRect.x + cellRect.width) - Math.max(cellRect.x, column_ft.from);
					}
				}

				for (int ri = 0; ri < row_line_array.length; ri++) {
					FT row_ft = row_line_array[ri];

					if (cellRect.y < row_ft.to && row_ft.from < cellRect.y + cellRect.height) {
						if (!isCellBelongToThisRowArea(ri)) {
							return null;
						}
						count++;
						tmpHeight += Math.min(row_ft.to, cellRect.y + cellRect.height) - Math.max(cellRect.y, row_ft.from);
					}
				}

				//大于1就说明是合并单元格，或者是横跨了两区域
				if (count > 1) {
					// The cell is remembered so later strips and blocks skip it, and is exported
					// once at its first met position with the summed size, falling back to the
					// visible part when a sum is zero.
					mergedCellList.add(ce);
					tmpWidth = tmpWidth == 0 ? intersectRect.width : tmpWidth;
					tmpHeight = tmpHeight == 0 ? intersectRect.height : tmpHeight;
					returnCellElement = ClippedECPage.this.createPageExportCellElement(
							ce,
							offsetColumnRow.x + intersectRect.x - snippet.x,
							offsetColumnRow.y + intersectRect.y - snippet.y,
							tmpWidth,
							tmpHeight);
				}
			}

			// Position is the block's page offset plus the cell's distance from the block start: a
			// cell at source column 9 in a block starting at column 8 whose page offset is 3 lands
			// on page column 4.
			if (returnCellElement == null) {
				//此处的intersectRect是打印分页区域的相交的那个部分
				//注意，Start 和 end 都是相对于打印分页区域的，所以要减去当前打印分页区域的start
				returnCellElement = ClippedECPage.this.createPageExportCellElement(ce,
						offsetColumnRow.x + intersectRect.x - snippet.x,
						offsetColumnRow.y + intersectRect.y - snippet.y,
						intersectRect.width,
						intersectRect.height);
			}

			//设置断行信息
			if (paint_area != null) {
				returnCellElement.setBrokenCellInfo(new BrokenCellInfo(paint_area, clip_area, ce.getValue()));
			}

			// The broken info keeps the source cell's value, while the steps below may turn the
			// exported value into a result, a text piece or an image.
			checkCellElementValue(returnCellElement, ce, intersectRect, cellRect, paint_area, clip_area);

			return returnCellElement;
		}

		//做左上角合并单元格的时候，下面的行是不应该生成单元格的
		protected abstract boolean isCellBelongToThisRowArea(int rowIndex);

		//做右下角合并单元格的时候，右边的列是不应该生成单元格的
		protected abstract boolean isCellBelongToThisColumnArea(int columnIndex);

		/**
		 * Resolves the value shown by the exported cell: formulas, page formulas,
		 * pictures, sub reports and text broken across pages.
		 */
		private void checkCellElementValue(CellElement returnCellElement, CellElement ce, Rectangle intersectRect,
                                           Rectangle cellRect, Rectangle paintArea, Rectangle clipArea) {
			Object cellElementValue = returnCellElement.getValue();

			// The source's show value replaces the copied value when they are different objects;
			// the test compares references.
			if (ce.getShowValue() != cellElementValue) {
				returnCellElement.setValue(ce.getShowValue());
				cellElementValue = returnCellElement.getValue();
			}

			// A formula is replaced by its stored result, which may itself be a page formula
			// handled next.
			if (cellElementValue instanceof Formula) {
				Formula fa = (Formula) cellElementValue;
				cellElementValue = fa.getResult();
				returnCellElement.setValue(cellElementValue);
			}

			if (cellElementValue instanceof PageCalObj) {
				cellElementValue = resolvePageCalObj(ce, (PageCalObj) cellElementValue);
				returnCellElement.setValue(cellElementValue);
			}

			// The hyperlink group is read from the source cell and its parameters are resolved
			// with this iterator's calculator.
			NameJavaScriptGroup nameJSGroup = ce.getNameHyperlinkGroup();
			if (nameJSGroup != null) {
				dealWithNameJSGroup(nameJSGroup);
			}

			int resolution = ClippedECPage.this.resolution;

			// Only files typed image are decoded; on a read error the error is logged and the file
			// stays as the value.
			if (cellElementValue instanceof FRFile) {
				FRFile frf = (FRFile) cellElementValue;

				if ("image".equals(frf.getType())) { //目前还只支持图片的
					try {
						returnCellElement.setValue(ImageIO.read(new ByteArrayInputStream(frf.getBytes())));
					} catch (IOException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			} else if (cellElementValue instanceof ResultSubReport) {
				// Sub reports are rendered to an image: paint holds the offset between the visible
				// start and the cell start plus the full cell size, clip the offset into the cell
				// plus the visible size, in pixels at the stored resolution.
				Rectangle paint = new Rectangle(
						columnWidthList.getRangeValue(intersectRect.x, cellRect.x, resolution),
						rowHeightList.getRangeValue(intersectRect.y, cellRect.y, resolution),
						columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan(), resolution),
						rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan(), resolution));

				Rectangle clip = new Rectangle(
						columnWidthList.getRangeValue(cellRect.x, intersectRect.x, resolution),
						rowHeightList.getRangeValue(cellRect.y, intersectRect.y, resolution),
						columnWidthList.getRangeValue(intersectRect.x, intersectRect.x + intersectRect.width, resolution),
						rowHeightList.getRangeValue(intersectRect.y, intersectRect.y + intersectRect.height, resolution));

				returnCellElement.setValue(CellUtils.value2Image(cellElementValue, resolution, returnCellElement.getStyle(), paint, clip));
			}

			// Read again because the steps above may have replaced the value.
			cellElementValue = returnCellElement.getValue();

			//断行直接画在图片上，后面那个就不用在画了。
			if (paintArea != null && (cellElementValue instanceof String || cellElementValue instanceof Clob)) {
				// Only broken cells with text values get this far; a Clob is read into a String
				// first.
				if (cellElementValue instanceof Clob) {
					cellElementValue = DataUtils.clob2String((Clob) cellElementValue);
				}

				//在X方向没有打散，并且类型不是Image的时候直接断String。
				if (paintArea.width == clipArea.width && !(cellElementValue instanceof Image)) {
					// Not cut across its width, so the text is kept as text and only the part for
					// this page's slice remains.
					String text = PaintUtils.clipBlockValue((String) cellElementValue, returnCellElement.getStyle(), paintArea, clipArea, resolution);
					returnCellElement.setValue(text);
				} else {
					// Cut across its width: the cell is painted at the visible size onto an image
					// over its background, white when unset, and the image becomes the value.
					boolean isShowAsHTML = (ce.getCellGUIAttr() != null && ce.getCellGUIAttr().isShowAsHTML());

					//直接在把Cell生成图片斩断好了.
					BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(clipArea.width, clipArea.height, BufferedImage.TYPE_INT_ARGB);
					Graphics2D buffered_g2d = bufferedImage.createGraphics();
					buffered_g2d.setPaint(Color.white);
					Background bg = ce.getStyle().getBackground();
					if (bg == null) {
						bg = ColorBackground.getInstance(Color.white);
					}
					bg.paint(buffered_g2d, new Rectangle2D.Double(0, 0, clipArea.width, clipArea.height));

					if (isShowAsHTML) {
						PaintUtils.paintHTMLContent(buffered_g2d, (String) cellElementValue, resolution, ce.getStyle(), paintArea, clipArea);
					} else {
						Style.paintContent(buffered_g2d, cellElementValue, resolution, ce.getStyle(), paintArea, clipArea);
					}
					bufferedImage.flush();
					buffered_g2d.dispose();
					returnCellElement.setValue(bufferedImage);
				}
			}
		}

		/**
		 * Each hyperlink parameter whose formula result is PageCalObj.MARK gets the value of a
		 * page formula built from that formula's text; an evaluation error is logged and the
		 * parameter keeps its value.
		 */
		private void dealWithNameJSGroup(NameJavaScriptGroup nameJSGroup) {
			for (int i = 0; i < nameJSGroup.size(); i++) {
				NameJavaScript nj = nameJSGroup.getNameHyperlink(i);
				if (nj == null || nj.getJavaScript() == null) {
					continue;
				}
				JavaScript js = nj.getJavaScript();
				ParameterProvider[] pp = js.getParameters();
				for (int j = 0; j < pp.length; j++) {
					if (!(pp[j].getValue() instanceof Formula)) {
						continue;
					}
					Object result = ((Formula) pp[j].getValue()).getResult();
					if (result != PageCalObj.MARK) {
						continue;
					}
					PageCalObj pj = new PageCalObj(((Formula) pp[j].getValue()).getContent());
					try {
						pp[j].setValue(pj.resolve(calculator));
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage());
					}
				}
			}

		}

		/** *
		 * Resolves a page formula once per statement and guards against cyclic references.
		 * */
		private Object resolvePageCalObj(CellElement ce, PageCalObj pcObj) {
			// A null or blank page formula gives null. Evaluation holds the page's lock, so
			// iterators on the same page never evaluate page formulas at the same time.
			if (pcObj != null && !StringUtils.isBlank(pcObj.getContent())) {
				synchronized (ClippedECPage.this) {
					String statement = pcObj.getContent();

					// The cache is created on first use, skipping the first lookup; later calls
					// with the same text return the stored result, null included.
					if (executed_statement_map == null) {
						executed_statement_map = new HashMap(4);
					} else if (executed_statement_map.containsKey(statement)) {
						return executed_statement_map.get(statement);
					}
					if (this.executing_cr_set == null) {
						this.executing_cr_set = new HashSet(8);
					}
					// Meeting a cell already being evaluated means its formula depends on itself
					// through page references, so evaluation stops with DeathCycleException.
					if (this.executing_cr_set.contains(ce)) {
						throw new DeathCycleException("Death cycle exists: " + this.executing_cr_set);
					}
					this.executing_cr_set.add(ce);

					Object result = null;
					try {
						// Evaluation may call back here through PageCalNameSpace for the cells the
						// formula refers to, which is where the cycle check matters.
						result = pcObj.resolve(calculator);
					} catch (UtilEvalError e) {
						String message = "error happens at calculating formula\n" + "cell is " + ce + "\n" + "formula expression is " + pcObj.getContent() + "\n" + "error message is " + e.getMessage();
						FRContext.getLogger().error(message);
					}

					executing_cr_set.remove(ce);
					// A failed evaluation is cached as null and is not retried.
					executed_statement_map.put(statement, result);

					return result;
				}
			}
			return null;
		}

		/* see NameSpace --explain to the calculator how to explain
		 * the function"=A1[1,4]" or so. And this part should cooperate
		 * with the paging aggregate functions.
		 */
		private class PageCalNameSpace extends AbstractNameSpace {

			PageCalNameSpace() {
			}

			/*
			 * When a ColumnRowRangeInPage $$totalPage_number, $$page_number or common ColumnRowRange A1 is called...
			 * @see NameSpace
			 */
			public Object getVariable(Object var, CalculatorProvider calculator) {
				// An in-page reference wrapped in ColumnRowRangeInPage reads only the matching
				// cells on this page; an area whose first entry is Integer.MAX_VALUE yields
				// Primitive.NULL.
				if (var instanceof ColumnRowRangeInPage) { // ColumnRow cell !
					var = ((ColumnRowRangeInPage) var).getAtom();
					if (var instanceof ColumnRowRange) {
						int[] crr_area = ExecutedReportNameSpaceUtils.dealWithColumnRowRange((ColumnRowRange) var);
						if (crr_area[0] == Integer.MAX_VALUE) {
							return Primitive.NULL;
						}
						return resolveColumnRowInPageIntersect(calculator, crr_area[0], crr_area[1], crr_area[2], crr_area[3]);
					} else {
						return null;
					}
				}

				// Page numbers are shifted by the first page number: with 10 pages starting at
				// number 5 the total reads 14, and current page 3 reads 7.
				if ("$$totalPage_number".equals(var)) { //total_page_number
					return new Integer(getTotalPageNumber() + getFirstPageNumber() - 1);
				} else if ("$$page_number".equals(var)) {
					return new Integer(getCurrentPageNumber() + getFirstPageNumber() - 1);
				} else if (var instanceof ColumnRowRange) {
					int[] crr_area = ExecutedReportNameSpaceUtils.dealWithColumnRowRange((ColumnRowRange) var);
					if (crr_area[0] == Integer.MAX_VALUE) {
						return Primitive.NULL;
					}
					return resolveColumnRowIntersect(calculator, crr_area[0], crr_area[1], crr_area[2], crr_area[3]);
				} else {
					return null;
				}
			}

			/*
			 * Returns the cell value with formulas and page formulas evaluated.
			 */
			private Object dealWithCellElemenetValue(CellElement ce) {
				// Same order as for exported values: formula result first, then a page formula
				// through the iterator's cache and cycle check.
				Object cv = ce.getValue();
				if (cv instanceof Formula) {
					Formula fa = (Formula) cv;
					cv = fa.getResult();
				}
				if (cv instanceof PageCalObj) {
					cv = resolvePageCalObj(ce, (PageCalObj) cv);
				}
				return cv;
			}


			/**
			 * Collects the values of the cells of the given area that lie on this page.
			 */
			private Object resolveColumnRowInPageIntersect(CalculatorProvider cal, int column, int row, int width, int height) {
				// The mapping arrays give each row and column of the element case a number that is
				// compared with the area's rows and columns below; without them nothing can match.
				int[] oi_row_int_list = source_element_case.getRowMappingArray();
				int[] oi_column_int_list = source_element_case.getColumnMappingArray();
				if (oi_row_int_list == null || oi_column_int_list == null) {
					return Primitive.NULL;
				}
				List res_v_list = new ArrayList();
				IntList rowList = new IntList(getRowCount());
				IntList columnList = new IntList(getColumnCount());

				// Collects each source row inside the row blocks whose mapping entry equals a row
				// of the area: with mapping 0,1,1,1,2 and block [1,4), area row 1 collects rows 1,
				// 2 and 3, gathered in area order and then block order.
				for (int r = row; r < row + height; r++) {
					for (int i = 0; i < row_line_array.length; i++) {
						FT ft = row_line_array[i];
						for (int j = ft.from; j < ft.to; j++) {
							if (oi_row_int_list[j] == r) {
								rowList.add(j);
							}
						}
					}

				}

				// Columns are collected the same way from the column blocks.
				for (int c = column; c < column + width; c++) {

					for (int i = 0; i < column_line_array.length; i++) {
						FT ft = column_line_array[i];
						for (int j = ft.from; j < ft.to; j++) {
							if (oi_column_int_list[j] == c) {
								columnList.add(j);
							}
						}
					}

				}

				for (int ri = 0; ri < rowList.size(); ri++) {
					for (int ci = 0; ci < columnList.size(); ci++) {

						CellElement ce = source_element_case.getCellElement(columnList.get(ci), rowList.get(ri));
						if (!ce.isExist()) {
							continue;
						}
						// A cell spanning several rows is found again in its extra rows; it is
						// read only in the first of them.
						if (ri > 0 && ce == source_element_case.getCellElement(columnList.get(ci), rowList.get(ri - 1))) {
							continue;
						}

						res_v_list.add(dealWithCellElemenetValue(ce));
					}
				}
				// No value gives Primitive.NULL, one value is returned as is, several become an
				// FArray in row-major order; a single null value also becomes Primitive.NULL.
				Object res = null;
				if (res_v_list.size() == 0) {
					res = Primitive.NULL;
				} else if (res_v_list.size() == 1) {
					res = res_v_list.get(0);
				} else {
					res = new FArray(res_v_list);
				}

				return res == null ? Primitive.NULL : res;
			}

			/*
			 * Collects the values of the cells intersecting the given area.
			 */
			protected Object resolveColumnRowIntersect(CalculatorProvider c, int column, int row, int width, int height) {
				// Unlike the in-page lookup, every existing cell the element case reports for the
				// area counts, whether or not it lies on this page.
				List res_v_list = new ArrayList();
				Iterator ceIt = source_element_case.intersect(column, row, width, height);
				while (ceIt.hasNext()) {
					CellElement ce = (CellElement) ceIt.next();
					if (!ce.isExist()) {
						continue;
					}

					res_v_list.add(dealWithCellElemenetValue(ce));
				}

				Object res = null;
				if (res_v_list.size() == 0) {
					res = Primitive.NULL;
				} else if (res_v_list.size() == 1) {
					res = res_v_list.get(0);
				} else {
					res = new FArray(res_v_list);
				}

				return res == null ? Primitive.NULL : res;
			}
		}
	}

	/**
	 * Iterates over all cells of the page.
	 */
	private class PageCellIterator extends RPCellIterator {
		/**
		 * Row block and row inside it where the scan stopped; with current_ci and the strip
		 * iterator they let findNext resume after the cell it last returned.
		 */
		private int current_ri = 0;
		private int current_row = 0;

		private PageCellIterator() {
			super();
			// Set before findNext, which reads it while placing cells.
			offsetColumnRow = new Point(0, 0);
			findNext();
		}

		/*
		 * @see RPCellIterator
		 */
		protected void findNext() {
			// Walks row blocks, then rows inside each block, then column blocks; after a row the
			// column block index and page x offset reset, after a block the page y offset grows by
			// its height, and when nothing remains next becomes null.
			for (int ri = current_ri; ri < row_line_array.length; ri++) {
				FT row_ft = row_line_array[ri];
				current_ri = ri;
				for (int seq_row = current_row; seq_row < (row_ft.to - row_ft.from); seq_row++) {
					current_row = seq_row;
					if (iterate_columns_by_row(row_ft, seq_row)) {
						return;
					}
					current_ci = 0;
					offsetColumnRow.x = 0;
				}
				current_row = 0;
				offsetColumnRow.y += (row_ft.to - row_ft.from);
			}

			next = null;
		}

		/*
		 * @see RPCellIterator
		 */
		protected boolean isCellBelongToThisColumnArea(int columnIndex) {
			// The full-page scan keeps every cut cell; mergedCellList alone stops repeats.
			return true;
		}

		/*
		 * @see RPCellIterator
		 */
		protected boolean isCellBelongToThisRowArea(int rowIndex) {
			return true;
		}
	}

	/**
	 * Iterates over the cells of one row of the page.
	 */
	private class PageRowIterator extends RPCellIterator {
		/**
		 * Row block holding the requested row and the row's offset inside it; -1 means the row
		 * lies past the page.
		 */
		private int current_ri = -1;
		private int row_offset = -1;

		private PageRowIterator(int row_index) {
			super();
			offsetColumnRow = new Point(0, initial_row_of_offset_columnrow(row_index));
			findNext();
		}

		/**
		 * Finds the block of page row row_index by subtracting block heights and returns the page
		 * row where that block starts: with heights 3 and 4, row 5 lies in block 1 at offset 2 and
		 * the block starts at page row 3.
		 */
		protected int initial_row_of_offset_columnrow(int row_index) {
			int row = row_index;

			for (int i = 0; i < row_line_array.length; i++) {
				FT row_ft = row_line_array[i];
				int range = row_ft.to - row_ft.from;
				if (range > row) {
					current_ri = i;
					row_offset = row;
					break;
				}
				row -= range;
			}

			return row_index - row;
		}

		/*
		 * @see RPCellIterator
		 */
		protected void findNext() {
			// Row past the page: next stays null, so the iterator is empty.
			if (current_ri == -1) {
				return;
			}
			FT row_ft = row_line_array[current_ri];
			if (iterate_columns_by_row(row_ft, row_offset)) {
				return;
			}
			next = null;
		}

		/*
		 * @see RPCellIterator
		 */
		protected boolean isCellBelongToThisColumnArea(int columnIndex) {
			// A cell overlapping a column block before the one being read is not produced by this
			// iterator.
			return current_ci <= columnIndex;
		}

		/*
		 * @see RPCellIterator
		 */
		protected boolean isCellBelongToThisRowArea(int rowIndex) {
			// Likewise a cell reaching into a row block above the requested row's block is not
			// produced.
			return current_ri <= rowIndex;
		}
	}

	/*
	 * FloatElement iterator，not resolved.
	 */
	private class PageFloatIterator implements Iterator {

		private Iterator current_it;
		private FloatElement next = null;
		/**
		 * Resolution copied from the page at creation and used for the block and float rectangles
		 * in pixels.
		 */
		private int resolution;

		private PageFloatIterator() {
			resolution = ClippedECPage.this.resolution;
			current_it = source_element_case.floatIterator();
			findNext();
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}

			FloatElement fe = next;
			findNext();
			return fe;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Takes source float elements in order and, for each, tries column blocks and within them
		 * row blocks; the first block whose pixel rectangle overlaps the float yields the result,
		 * so each float gives at most one piece, and floats meeting no block are skipped.
		 */
		private void findNext() {
			while (current_it.hasNext()) {
				Point offsetColumnRow = new Point(0, 0);
				FloatElement flotEl = (FloatElement) current_it.next();
				for (int ci = 0; ci < column_line_array.length; ci++) {
					FT column_ft = column_line_array[ci];
					for (int ri = 0; ri < row_line_array.length; ri++) {
						FT row_ft = row_line_array[ri];

						Rectangle snippet = new Rectangle(column_ft.from, row_ft.from, column_ft.to - column_ft.from, row_ft.to - row_ft.from);
						// Block rectangle in source pixels: its start is the total width or height
						// of the source columns or rows before it.
						Rectangle snippetPX = new Rectangle(
								columnWidthList.getRangeValueFromZero(snippet.x, resolution), //起始列
								rowHeightList.getRangeValueFromZero(snippet.y, resolution), //起始行
								columnWidthList.getRangeValue(snippet.x, snippet.x + snippet.width, resolution), //宽度
								rowHeightList.getRangeValue(snippet.y, snippet.y + snippet.height, resolution));//高度
						FloatElement returnflt = intersectFloatElement(flotEl, snippet, snippetPX, offsetColumnRow,
								columnWidthList, rowHeightList);
						if (returnflt != null) {
							next = returnflt;
							return;
						}
						// offsetColumnRow tracks the page column and row where the tried block
						// starts: y grows per row block and resets for each column block, while x
						// grows per column block.
						offsetColumnRow.y += (row_ft.to - row_ft.from);
					}
					offsetColumnRow.y = 0;
					offsetColumnRow.x += (column_ft.to - column_ft.from);
				}
			}
			next = null;
		}

		private FloatElement intersectFloatElement(FloatElement flotEl, Rectangle snippet, Rectangle snippetPX,
                                                   Point offsetColumnRow, DynamicPixList columnWidthList, DynamicPixList rowHeightList) {

			// The float's own rectangle in source pixels at the copied resolution.
			Rectangle flotRectPX = new Rectangle(flotEl.getLeftDistance().toPixI(resolution), //距离左边的距离
					flotEl.getTopDistance().toPixI(resolution), //距离顶部的距离
					flotEl.getWidth().toPixI(resolution), //宽度
					flotEl.getHeight().toPixI(resolution));//高度

			Rectangle intersectRectPX = snippetPX.intersection(flotRectPX);

			// Touching edges give a zero width or height and count as no overlap.
			if (intersectRectPX.width > 0 && intersectRectPX.height > 0) {
				try {
					// The derived element takes the overlap's position and size converted back to
					// FU.
					flotEl = flotEl.deriveFloatElement(FU.valueOfPix(intersectRectPX.x, resolution),
							FU.valueOfPix(intersectRectPX.y, resolution),
							FU.valueOfPix(intersectRectPX.width, resolution),
							FU.valueOfPix(intersectRectPX.height, resolution));
					/*
					 * The position in this page: the page's rows (columns) before this block, plus the
					 * position in the block. A broken FloatElement starts at the block's edge. 0 means
					 * "not set", so at least 1 FU.
					 */
					int left = getColumnWidthDynamicPixList().getRangeValueFromZero(offsetColumnRow.x) + intersectRectPX.x - snippetPX.x;
					int top = getRowHeightDynamicPixList().getRangeValueFromZero(offsetColumnRow.y) + intersectRectPX.y - snippetPX.y;
					// The in-page distance is stored only when it differs from the source
					// position.
					if (top != intersectRectPX.y) {
						flotEl.setTopDistance_inClippedPage(top > 0 ? FU.valueOfPix(top, resolution) : FU.getInstance(1L));
					}
					if (left != intersectRectPX.x) {
						flotEl.setLeftDistance_inClippedPage(left > 0 ? FU.valueOfPix(left, resolution) : FU.getInstance(1L));
					}
				} catch (CloneNotSupportedException e) {
					// If deriving fails, the element taken from the iterator gets the overlap's
					// position and size and is returned.
					FRContext.getLogger().error(e.getMessage(), e);// should not happen
					flotEl.setLeftDistance(FU.valueOfPix(intersectRectPX.x, resolution));
					flotEl.setTopDistance(FU.valueOfPix(intersectRectPX.y, resolution));
					flotEl.setWidth(FU.valueOfPix(intersectRectPX.width, resolution));
					flotEl.setHeight(FU.valueOfPix(intersectRectPX.height, resolution));
				}

				return flotEl;
			}
			return null;
		}
	}

	/*
	 * Write the xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Cells come from a new full-page iterator, so page formulas and broken cells are resolved
		// at the resolution stored on the page at that moment.
		writer.startTAG("CellElementList");
		for (Iterator cellIt = this.cellIterator(); cellIt.hasNext(); ) {
			Object ob = cellIt.next();
			if (!(ob instanceof CellElement)) {
				continue;
			}
			ReportXMLUtils.writeReportPageCellElement(writer, (PageExportCellElement) ob);

		}
		writer.end();


		writer.startTAG("FloatElementList");
		for (Iterator flotIt = this.floatIterator(); flotIt.hasNext(); ) {
			Object ob = flotIt.next();
			if (!(ob instanceof FloatElement)) {
				continue;
			}
			FloatElement flot = (FloatElement) ob;
			ReportXMLUtils.writeFloatElement(writer, flot);
		}
		writer.end();

		// Sizes are stored twice, in FU per page column and row and as 96-dpi pixel lists; the
		// pixel calls also leave the page's stored resolution at 96.
		long[] widthArray = new long[getColumnCount()];
		for (int i = 0; i < widthArray.length; i++) {
			widthArray[i] = getColumnWidth(i).toFU();
		}
		writer.startTAG("WIDTH").textNode(BaseUtils.toLongArrayString(widthArray, ',')).end();

		long[] heightArray = new long[getRowCount()];
		for (int i = 0; i < heightArray.length; i++) {
			heightArray[i] = getRowHeight(i).toFU();
		}

		writer.startTAG("HEIGHT").textNode(BaseUtils.toLongArrayString(heightArray, ',')).end();

		writer.startTAG("PixWidth");
		BaseXMLUtils.writeDynamicNumberList(writer, this.getColumnWidthDynamicPixList(96));
		writer.end();
		writer.startTAG("PixHeight");
		BaseXMLUtils.writeDynamicNumberList(writer, this.getRowHeightDynamicPixList(96));
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone(); //not all the components should be copied
	}

	/**
	 * Page rebuilt from writeXML output: cells, floats, sizes and pixel lists come from the read
	 * data instead of a source element case.
	 */
	public static class XMLClippedReportPage extends ClippedECPage implements XMLReadable {
		/**
		 * Read cells keyed by their stored positions; its counts serve as the page's column and
		 * row counts.
		 */
		private CellCase cellCase = new DefaultCellCase();
		private List floatElementList = new ArrayList();
		private long[] columnWidthArray, rowHeightArray;
		private DynamicNumberList colPixList, rowPixList;

		public XMLClippedReportPage() {
		}

		public Iterator cellIterator() {
			return cellCase.cellIterator();
		}

		public int getColumnCount() {
			return cellCase.getColumnCount();
		}

		public FU getColumnWidth(int column) {
			// FU value from the WIDTH tag, indexed by page column.
			return FU.getInstance(columnWidthArray[column]);
		}

		public Iterator getRow(int rowIndex) {
			return cellCase.getRow(rowIndex);
		}

		public DynamicNumberList getColumnWidthDynamicPixList() {
			// Returned as read, at the resolution it was written with; the resolution overloads
			// still store their argument but do not rescale it.
			return colPixList;
		}

		public DynamicNumberList getRowHeightDynamicPixList() {
			return rowPixList;
		}

		public int getRowCount() {
			return cellCase.getRowCount();
		}

		public FU getRowHeight(int row) {
			return FU.getInstance(rowHeightArray[row]);
		}

		public Iterator floatIterator() {
			return floatElementList.iterator();
		}

		/*
		 * @see XMLreadable(XMLReadable)
		 */
		public void readXML(XMLableReader reader) {
			// Reads the child tags of the page element; tags not named here are ignored.
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if ("CellElementList".equals(tagName)) {
							reader.readXMLObject(new XMLReadable() {

								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()) {
										// Each child of CellElementList becomes a
										// PageExportCellElement that reads its own content and is
										// added to the cell case.
										CellElement cell = new PageExportCellElement();
										reader.readXMLObject(cell);
										cellCase.add(cell, true);
									}
								}

							});
						} else if ("FloatElementList".equals(tagName)) {
							ReportXMLUtils.readFloatElementList(reader, floatElementList, XMLClippedReportPage.this);
						} else if ("WIDTH".equals(tagName)) {
							columnWidthArray = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
						} else if ("HEIGHT".equals(tagName)) {
							rowHeightArray = BaseUtils.toLongArrayFromStr(reader.getElementValue(), ',');
						} else if ("PixWidth".equals(tagName)) {
							colPixList = BaseXMLUtils.readDynamicNumberList(reader);
						} else if ("PixHeight".equals(tagName)) {
							rowPixList = BaseXMLUtils.readDynamicNumberList(reader);
						} else if ("ClippedAttr".equals(tagName)) {
							// ClippedAttr's x and y attributes, 0 when absent, set the page
							// offsets in FU.
							offsetX = FU.getInstance(reader.getAttrAsLong("x", 0L));
							offsetY = FU.getInstance(reader.getAttrAsLong("y", 0L));
						}
					}
				}

			});
		}
	}

	/**
	 * Page with nothing on it: zero counts and sizes, empty lists and iterators, and a new default
	 * page attribute, so none of these members read a source element case.
	 */
	public static class EmptyClippedReportPage extends ClippedECPage {
		public EmptyClippedReportPage() {
			super();
		}

		public ReportPageAttrProvider getReportPageAttr() {
			return new ReportPageAttr();
		}

		public DynamicNumberList getColumnWidthDynamicPixList() {
			return new DynamicNumberList(0, 0);
		}

		public DynamicNumberList getRowHeightDynamicPixList() {
			return new DynamicNumberList(0, 0);
		}

		public Iterator cellIterator() {
			return emptyIterator;
		}

		public int getColumnCount() {
			return 0;
		}

		public FU getColumnWidth(int column) {
			return UNIT.ZERO;
		}

		public Iterator getRow(int rowIndex) {
			return emptyIterator;
		}

		public int getRowCount() {
			return 0;
		}

		public FU getRowHeight(int row) {
			return UNIT.ZERO;
		}

		public Iterator floatIterator() {
			return emptyIterator;
		}
	}

	/**
	 * Shared iterator with no elements; next returns null instead of throwing and remove does
	 * nothing.
	 */
	private static Iterator emptyIterator = new Iterator() {
		public void remove() {
		}

		public Object next() {
			return null;
		}

		public boolean hasNext() {
			return false;
		}
	};
}
