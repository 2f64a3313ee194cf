/*
 * Turns an ad hoc report definition, parsed from JSON, into a one-sheet WorkBook whose cells read
 * from the report's view. parseJSON fills in the display, group and sort columns and the style.
 * createWorkBook then places the title, header, data and summary cells and sizes the sheet.
 * Columns run left to right: group columns, detail columns, the sort column, then the single
 * summary column, and every builder works out its coordinates from totalWidth and titleHeight. The
 * detail column list is computed once and cached, so all column setters and parseJSON must run
 * before any layout method.
 */
package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCColumn;
import com.fr.adhoc.report.core.SimpleADHOCColumn;
import com.fr.base.BrowserI18N;
import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.EmbResourceService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleADHOCReport extends NormalADHOCReport {
	
	public static int TYPE = 0;
	
	private SimpleADHOCColumn[] displayColumns;

	private ADHOCColumn[] groupColumns;

	private ADHOCColumn sortColumn;

	private SimpleADHOCStyle simpleADHOCStyle = new SimpleADHOCStyle();

	/**
	 * Display columns left after removing the group, sort and first summary columns;
	 * getDetailColumns builds this lazily and never resets it afterwards.
	 */
	private List detailColumns;

	public SimpleADHOCReport() {
	}
	
	public void setSimpleADHOCStyle(SimpleADHOCStyle simpleADHOCStyle) {
		this.simpleADHOCStyle = simpleADHOCStyle;
	}
	
	public void setDisplayColumns(SimpleADHOCColumn[] displayColumns) {
		this.displayColumns = displayColumns;
	}

	public void setGroupColumns(ADHOCColumn[] groupColumns) {
		this.groupColumns = groupColumns;
	}

	public void setSortColumns(ADHOCColumn sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * Keeps display order and matches columns by name; with no display columns the cached list
	 * stays empty.
	 */
	private List getDetailColumns() {
		if (detailColumns == null) {
			detailColumns = new ArrayList();
			if (displayColumns != null) {
				int len = displayColumns.length;
				for (int i = 0; i < len; i++) {
					if (!isGroupOrSortColumn(displayColumns[i])) {
						detailColumns.add(displayColumns[i]);
					}
				}
			}
		}

		return detailColumns;
	}

	/**
	 * Compares names against every group column, only the first summary column, and the sort
	 * column; a name match with any of them keeps the column out of the detail list.
	 */
	private boolean isGroupOrSortColumn(SimpleADHOCColumn compareColumn) {
		if (groupColumns != null) {
			int len = groupColumns.length;
			for (int i = 0; i < len; i++) {
				if (groupColumns[i].getColumnName().equals(
						compareColumn.getColumnName())) {
					return true;
				}
			}
		}

		if (getSummaryColumns().length > 0
				&& getSummaryColumns()[0].getColumnName().equals(
						compareColumn.getColumnName())) {
			return true;
		}

		if (sortColumn != null) {
			return sortColumn.getColumnName().equals(
					compareColumn.getColumnName());
		}

		return false;
	}

	public WorkBook createWorkBook() {
		WorkBook wb = new WorkBook();
		// Registers the query data under the view name that every DSColumn below uses as its data
		// source name.
		wb.putTableData(getViewName(), getADHOCData());

		WorkSheet ws = new WorkSheet();
		wb.addReport(ws);

		List allCells = new ArrayList();
		allCells.addAll(titleCells());
		allCells.addAll(headerColumns());
		allCells.addAll(generateContentColumns());

		allCells.addAll(generateOtherColumns());

		Iterator it = allCells.iterator();
		while (it.hasNext()) {
			ws.addCellElement((TemplateCellElement) it.next());
		}

		// Runs after all cells are in the sheet, so parent cells are worked out from the complete
		// layout.
		SheetUtils.calculateDefaultParent(ws);

		if (StringUtils.isNotBlank(getTitle())) {
			ws.setRowHeight(0, simpleADHOCStyle.getRowTitleHeight());
		}

		// Every occupied column gets the same width from the style.
		int len = totalWidth();
		for (int i = 0; i < len; i++) {
			ws.setColumnWidth(i, simpleADHOCStyle.getColumnWidth());
		}

		return wb;
	}

	/**
	 * Example: 2 group columns, 3 detail columns, a summary and a sort column give 2+3+1+1 = 7
	 * columns.
	 */
	private int totalWidth() {
		return getDetailColumns().size()
				+ (groupColumns == null ? 0 : groupColumns.length)
				+ (getSummaryColumns().length == 0 ? 0 : 1)
				+ (sortColumn == null ? 0 : 1);
	}

	/**
	 * Both rows are always created at rows 0 and 1 across the full width, even when the title or
	 * subtitle is empty.
	 */
	private List titleCells() {
		List titleCells = new ArrayList();

		TemplateCellElement tc = new DefaultTemplateCellElement(0, 0);
		tc.setColumnSpan(totalWidth());
		tc.setValue(getTitle());
		tc.setStyle(simpleADHOCStyle.getTitleStyle());
		titleCells.add(tc);

		CellElement stc = new DefaultTemplateCellElement(0, 1);
		stc.setColumnSpan(totalWidth());
		stc.setValue(getSubtitle());
		stc.setStyle(simpleADHOCStyle.getSubTitleStyle());
		titleCells.add(stc);

		return titleCells;
	}

	/**
	 * Rows taken by titles above the header: 0 without a title, 1 with a title, 2 with both; a
	 * subtitle alone counts as 0.
	 */
	private int titleHeight() {
		int height = 0;
		if (StringUtils.isNotEmpty(getTitle())) {
			height++;
			if (StringUtils.isNotEmpty(getSubtitle())) {
				height++;
			}
		}
		return height;
	}

	/**
	 * The header row sits at titleHeight(). The summary header skips one column when a sort column
	 * exists, and the sort column itself gets no header cell.
	 */
	private List headerColumns() {
		List headerColumns = new ArrayList();
		int groupWidth = 0;

		if (groupColumns != null) {
			groupWidth = groupColumns.length;
			for (int i = 0; i < groupWidth; i++) {
				CellElement ce = new DefaultTemplateCellElement(i,
						titleHeight());
				ce.setValue(groupColumns[i].getColumnName());
				ce.setStyle(simpleADHOCStyle.getReportHeaderStyle());
				headerColumns.add(ce);
			}
		}

		int detailWidth = getDetailColumns().size();
		for (int i = 0; i < detailWidth; i++) {
			CellElement ce = new DefaultTemplateCellElement(groupWidth + i,
					titleHeight());
			ce.setValue(((SimpleADHOCColumn) getDetailColumns().get(i))
					.getColumnName());
			ce.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			headerColumns.add(ce);
		}

		if (getSummaryColumns().length != 0) {
			CellElement ce = new DefaultTemplateCellElement(groupWidth
					+ detailWidth + (sortColumn == null ? 0 : 1), titleHeight());
			ce.setValue(getSummaryColumns()[0].getColumnName());
			ce.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			headerColumns.add(ce);
		}

		return headerColumns;
	}

	/**
	 * The data row is one below the header. Group cells expand in grouping mode, detail and sort
	 * cells in list mode, and the summary cell aggregates with the first summary column's
	 * function.
	 */
	private List generateContentColumns() {
		List contentColumns = new ArrayList();

		int height = titleHeight() + 1;
		int groupWidth = 0;
		int detailWidth = getDetailColumns().size()
				+ (sortColumn == null ? 0 : 1);
		// groupAppend adds one subtotal row for the detail level whenever any detail or sort
		// column exists.
		int groupAppend = detailWidth == 0 ? 0 : 1;

		if (groupColumns != null) {
			groupWidth = groupColumns.length;

			for (int i = 0; i < groupWidth; i++) {
				TemplateCellElement ce = new DefaultTemplateCellElement(i,
						height);
				ce.setStyle(simpleADHOCStyle.getReportCotentStyle());
				CellExpandAttr cea = new CellExpandAttr();
				cea.setDirection((byte) 0);
				ce.setCellExpandAttr(cea);

				// With a summary, each group cell spans its own data row plus the subtotal rows of
				// deeper levels; e.g. 2 groups with details give a span of 3 for group 0 and 2 for
				// group 1.
				if (getSummaryColumns().length != 0) {
					ce.setRowSpan(groupWidth - i + groupAppend);
				}

				DSColumn dsColumn = new DSColumn();
				dsColumn.setColumnName(groupColumns[i].getColumnName());
				dsColumn.setDSName(getViewName());

				// The filter condition goes only on the leftmost data cell: the first group here,
				// otherwise the first detail, sort or summary cell below.
				if (i == 0) {
					dsColumn.setCondition(getCondition());
				}

				FunctionGrouper valueGrouper = new FunctionGrouper();
				valueGrouper.setDivideMode(FunctionGrouper.GROUPING_MODE);
				valueGrouper.setCustom(false);
				dsColumn.setGrouper(valueGrouper);
				ce.setValue(dsColumn);
				contentColumns.add(ce);

				// Nested groups get a Summary label in the row just below their span; e.g. group 1
				// of 2 with details labels row height+2, spanning from its own column through the
				// last detail or sort column. Group 0's label is the grand total row written in
				// generateOtherColumns.
				if (getSummaryColumns().length != 0 && i > 0) {
					CellElement se = new DefaultTemplateCellElement(
							i,
							height + (groupWidth - i) + groupAppend);

					se.setStyle(simpleADHOCStyle.getSummaryStyle());
					se.setValue(BrowserI18N.getLocText("Summary",
							EmbResourceService.lastLocale));
					se.setColumnSpan(groupWidth - i + detailWidth);
					contentColumns.add(se);
				}
			}
		}

		int len = getDetailColumns().size();
		for (int i = 0; i < len; i++) {
			TemplateCellElement ce = new DefaultTemplateCellElement(
					groupWidth + i, height);
			ce.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 0);
			ce.setCellExpandAttr(cea);

			DSColumn dsColumn = new DSColumn();
			dsColumn
					.setColumnName(((SimpleADHOCColumn) getDetailColumns().get(
							i)).getColumnName());
			dsColumn.setDSName(getViewName());

			if (i == 0 && (groupColumns == null || groupColumns.length == 0)) {
				dsColumn.setCondition(getCondition());
			}

			FunctionGrouper valueGrouper = new FunctionGrouper();
			valueGrouper.setDivideMode(FunctionGrouper.LIST_MODE);
			valueGrouper.setCustom(false);
			dsColumn.setGrouper(valueGrouper);
			ce.setValue(dsColumn);

			contentColumns.add(ce);
		}

		if (sortColumn != null) {
			TemplateCellElement ce = new DefaultTemplateCellElement(groupWidth
					+ getDetailColumns().size(), height);
			ce.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 0);
			ce.setCellExpandAttr(cea);

			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(sortColumn.getColumnName());
			dsColumn.setDSName(getViewName());

			if ((groupColumns == null || groupColumns.length == 0) && getDetailColumns().size() == 0) {
				dsColumn.setCondition(getCondition());
			}

			FunctionGrouper valueGrouper = new FunctionGrouper();
			valueGrouper.setDivideMode(FunctionGrouper.LIST_MODE);
			valueGrouper.setCustom(false);
			dsColumn.setGrouper(valueGrouper);
			ce.setValue(dsColumn);

			contentColumns.add(ce);
		}

		// The summary data cell sits in the last column of the data row and uses expand direction
		// 2 instead of the 0 used by the other data cells.
		if (getSummaryColumns().length != 0) {
			TemplateCellElement ce = new DefaultTemplateCellElement(groupWidth
					+ detailWidth, height);
			ce.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 2);
			ce.setCellExpandAttr(cea);

			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(getSummaryColumns()[0].getColumnName());
			dsColumn.setDSName(getViewName());

			if ((groupColumns == null || groupColumns.length == 0) && getDetailColumns().size() == 0
					&& sortColumn == null) {
				dsColumn.setCondition(getCondition());
			}

			SummaryGrouper summaryGrouper = new SummaryGrouper();
			summaryGrouper.setFunction(getSummaryColumns()[0].getFunction());
			dsColumn.setGrouper(summaryGrouper);
			ce.setValue(dsColumn);
			contentColumns.add(ce);
		}

		return contentColumns;
	}

	/**
	 * Adds the grand total label, the detail-level label and the formula cells that total the
	 * summary column, all only when a summary column exists.
	 */
	private List generateOtherColumns() {
		int detailWidth = getDetailColumns().size()
				+ (sortColumn == null ? 0 : 1);
		int groupAppend = detailWidth == 0 ? 0 : 1;

		List otherColumns = new ArrayList();
		if (getSummaryColumns().length != 0) {
			// Grand total row: e.g. a title and subtitle, 2 groups and details put it at row
			// 2+2+1+1 = 6, spanning every column except the summary one.
			TemplateCellElement ce = new DefaultTemplateCellElement(0,
					titleHeight() + (groupColumns == null ? 0 : groupColumns.length) + 1 + groupAppend);
			ce.setValue(BrowserI18N.getLocText("Summary",
					EmbResourceService.lastLocale));
			ce.setColumnSpan(totalWidth() - 1);
			ce.setStyle(simpleADHOCStyle.getSummaryStyle());
			otherColumns.add(ce);

			// The detail-level label goes in the row just under the data row, starting after the
			// group columns.
			if (detailWidth > 0) {
				CellElement se = new DefaultTemplateCellElement(
						(groupColumns == null ? 0 : groupColumns.length), titleHeight() + 2);
				se.setValue(BrowserI18N.getLocText("Summary",
						EmbResourceService.lastLocale));
				se.setColumnSpan(totalWidth() - 1 - (groupColumns == null ? 0 : groupColumns.length));
				se.setStyle(simpleADHOCStyle.getSummaryStyle());
				otherColumns.add(se);
			}

			// The formula text wraps the summary function's formula name around the summary data
			// cell's reference, and every total cell shares it.
			String value = getSummaryColumns()[0].getFunction().getFormula()
					+ "(" + getSummaryCell() + ")";
			// One formula cell per subtotal or grand total row, stacked down the summary column
			// from the row below the data row; e.g. a title only, 2 groups and details give cells
			// at rows 3, 4 and 5, matching the three labels.
			int len = (groupColumns == null ? 0 : groupColumns.length)
					+ groupAppend;
			for (int i = 0; i < len; i++) {
				CellElement fc = new DefaultTemplateCellElement(
						summaryCellPosition()[0], summaryCellPosition()[1] + i
								+ 1);
				fc.setValue(new Formula(value));
				fc.setStyle(simpleADHOCStyle.getSummaryStyle());
				otherColumns.add(fc);
			}
		}

		return otherColumns;
	}

	private String getSummaryCell() {
		return ColumnRow.valueOf(summaryCellPosition()[0],
				summaryCellPosition()[1]).toString();
	}

	/**
	 * Column and row of the summary data cell; callers use it only when a summary column exists,
	 * so the column is totalWidth()-1.
	 */
	private int[] summaryCellPosition() {
		return new int[] {
				totalWidth()
						- (getSummaryColumns().length == 0 ? 0 : 1),
				titleHeight() + 1 };
	}

	@Override
	public JSONObject createJSON() throws Exception {
		return null;
	}

	/**
	 * Reads these keys after the base class. Absent keys leave current values, and each array that
	 * is present replaces the old one as a whole. Must run before layout because the detail list
	 * is cached.
	 */
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);

		if (jo.has("displaycolumns")) {
			JSONArray ja = jo.getJSONArray("displaycolumns");
			int len = ja.length();
			SimpleADHOCColumn[] displayColumns = new SimpleADHOCColumn[len];
			for (int i = 0; i < len; i++) {
				SimpleADHOCColumn ac = new SimpleADHOCColumn();
				ac.parseJSON(ja.getJSONObject(i));
				displayColumns[i] = ac;
			}
			this.setDisplayColumns(displayColumns);
		}
		
		if (jo.has("groupcolumns")) {
			JSONArray jar = jo.getJSONArray("groupcolumns");
			int ren = jar.length();
			ADHOCColumn[] groupColumns = new ADHOCColumn[ren];
			for (int i = 0; i < ren; i++) {
				ADHOCColumn ar = new ADHOCColumn();
				ar.parseJSON(jar.getJSONObject(i));
				groupColumns[i] = ar;
			}
			this.setGroupColumns(groupColumns);
		}
		
		if (jo.has("sortcolumn")) {
			ADHOCColumn sortColumn = new ADHOCColumn();
			sortColumn.parseJSON(jo.getJSONObject("sortcolumn"));
			this.setSortColumns(sortColumn);
		}
		
		// Parsed into the existing style object rather than replacing it.
		if(jo.has("simplestyle")) {
			simpleADHOCStyle.parseJSON(jo.getJSONObject("simplestyle"));
		}
	}

}
