/*
 * Builds a cross-tabulated ad hoc report as a WorkBook. The row-grouping fields become header
 * columns on the left, and the column-grouping fields become stacked header rows. Each summary
 * column is repeated for every column level, plus a trailing total block. createWorkBook drives
 * the layout through cacuCells, whose generators place data-bound cells, total cells built as
 * formulas, and cells for added calculated columns, registering the added cells in inherited lists
 * and maps as they go. Widths, chart ranges and title spans are derived from those registrations,
 * so generation order matters. The field arrays and the style also round-trip through JSON, XML
 * and clone.
 */
package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCAddColumn;
import com.fr.adhoc.report.core.ADHOCColumn;
import com.fr.adhoc.report.core.ADHOCGroupAndResultColumn;
import com.fr.adhoc.report.core.ADHOCGroupColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.adhoc.report.core.SimpleADHOCColumn;
import com.fr.base.BrowserI18N;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.base.chartdata.TopDefinition;
import com.fr.data.util.function.CountFunction;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCDefaultCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.EmbResourceService;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ADHOC 交叉表数据
 */
public class CrossedADHOCReport extends NormalADHOCReport {
	public static int TYPE = 1;
	/**
	 * Column-grouping fields; field i becomes the header at row titleAppend()+i, so their count
	 * sets how many header rows sit above the values.
	 */
	private ADHOCColumn[] columnColumns = new ADHOCColumn[0];
	/**
	 * Row-grouping fields; field i becomes the header in column i, so their count is the number of
	 * leading header columns.
	 */
	private ADHOCColumn[] rowColumns = new ADHOCColumn[0];
	private CrossedADHOCStyle crossedADHOCStyle = new CrossedADHOCStyle();

	public void setColumnColumns(ADHOCColumn[] columnColumns) {
		this.columnColumns = columnColumns;
	}

	public void setRowColumns(ADHOCColumn[] rowColumns) {
		this.rowColumns = rowColumns;
	}

	/**
	 * The data is registered under getViewName(), the same name every DSColumn below uses as its
	 * data set name, so the cells bind to it by that name.
	 */
	public WorkBook createWorkBook() {
		WorkBook wb = new WorkBook();
		// 塞入data
		wb.putTableData(getViewName(), getADHOCData());
		// report
		WorkSheet ws = new WorkSheet();
		// Cells must be generated before the width loop, because extactTotalWidth counts the added
		// cells registered during generation.
		List cells = cacuCells();
		Iterator it = cells.iterator();
		while (it.hasNext()) {
			ADHOCCellElement cell = (ADHOCCellElement) it.next();
			ws.addCellElement(cell);
		}
		// 设置通用的行高和列宽。
		ws.setRowHeight(0, crossedADHOCStyle.getRowTitleHeight());
		int len = extactTotalWidth();
		for (int i = 0; i < len; i++) {
			ws.setColumnWidth(i, crossedADHOCStyle.getColumnWidth());
		}
		SheetUtils.calculateDefaultParent(ws);
		wb.addReport(ws);
		return wb;
	}

	/**
	 * Counts layout columns: rowLength header columns, slen summary columns for each of the
	 * colLength levels plus one total block, and getAddedColumns(). Example: 1 row field, 2 column
	 * fields, 3 summaries and no added columns give (2+1)*3+1 = 10.
	 */
	private int totalWidth() {
		return (getColLength() + 1) * getSummaryColumns().length + getRowLength() + getAddedColumns();
	}

	/**
	 * Replaces getAddedColumns() with the size of getAddedCells(), so the result is complete only
	 * after the summary generators have registered their added cells.
	 */
	private int extactTotalWidth() {
		return totalWidth() - getAddedColumns() + getAddedCells().size();
	}

	/**
	 * Order matters here: generateColumnCells fills the added-title list and
	 * generateOtherSummaryCells fills the bottom list before both are read. The title, subtitle
	 * and chart spans use extactTotalWidth, so they are built last.
	 */
	private List cacuCells() {
		// hierachy table
		// summary.
		// parsefunction
		List cellList = new ArrayList();
		cellList.add(generateTopCell());
		cellList.addAll(generateColumnCells());
		cellList.addAll(generateRowCells());
		cellList.addAll(generateSummaryCell());
		cellList.addAll(generateOtherSummaryCells());
		cellList.addAll(getAddedTitleCells());
		// Added cells still hold their ADHOCAddColumn here; parseValue turns them into formulas
		// now that every added cell has been placed.
		List addCells = getAddedCells();
		parseValue(addCells);
		cellList.addAll(addCells);
		List addCellBottoms = getAddedBottomCells();
		parseValue(addCellBottoms);
		cellList.addAll(addCellBottoms);
		cellList.add(generateTitleCell(0, 0));
		// 生成SubTitle
		cellList.add(generateSubTitleCell(0, 1));
		if (chartDefine != null) {
			cellList.add(generateChartCell());
		}
		return cellList;
	}

	/**
	 * Resolves each ADHOCAddColumn value into a formula from addedCellMap and the row the cell was
	 * placed on; cells holding any other value, such as formulas built earlier, pass through
	 * unchanged.
	 */
	private void parseValue(List addCells) {
		Iterator iter = addCells.iterator();
		while (iter.hasNext()) {
			CellElement cell = (CellElement) iter.next();
			if (cell.getValue() instanceof ADHOCAddColumn) {
				ADHOCAddColumn aac = ((ADHOCAddColumn) cell.getValue());
				cell.setValue(aac.getFormula(addedCellMap, cell.getRow()));
			}
		}
	}

	// 图表封装入cell
	private CellElement generateChartCell() {
		// The chart sits at column 0, row 2, under the title and subtitle, spanning the full table
		// width and 14 rows.
		CellElement chartCell = new ADHOCCalCellElement(0, 2, "fr-chart");
		chartCell.setColumnSpan(extactTotalWidth());
		chartCell.setRowSpan(14);

		// The chart type index selects one of the static chart types, and it is cloned so the
		// format and filter are set on a copy rather than on the returned array element.
		BaseChart[] c = BaseChartGetter.getStaticChartTypes(chartDefine.getChartContent());
		try {
			BaseChart chart = (BaseChart) c[chartDefine.getChartType()].clone();
			chart.changePlotFormat4ADHOC(getValueCellFormat());
			BaseChartCollection cc = (BaseChartCollection) StableFactory.createXmlObject("CC");
			cc.addChart(chart);
			TopDefinition tdf = crateChartDefinition();
			chart.setFilterDefinition(tdf);
			chartCell.setValue(cc);
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return chartCell;
	}
	
	/**
	 * Picks the chart's value format from the first summary column. A format saved in
	 * cellSettingMap under its "-:-col" index wins; otherwise counts get no format and other
	 * functions get decimalFormat. Exceptions inside the try are logged and yield null.
	 */
	private Format getValueCellFormat() {
		String key = getSummaryColumns()[0].getColumnName() + SEPARATE + "col";
		try {
			Object o = cellSettingMap.get(key);
			Format f = null;
			if (o instanceof JSONObject) {
				f = ADHOCUtils.parseFormat((JSONObject) o);
			}
			if (f != null) {
				return f;
			} else {
				if (getSummaryColumns()[0].getFunction() instanceof CountFunction) {
					return null;
				} else {
					return decimalFormat;
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The series values and the category name are cell references or array literals pointing into
	 * the generated grid, so the chart reads the expanded report values.
	 */
	private TopDefinition crateChartDefinition() {
		BaseNormalReportDefinition nrdd = (BaseNormalReportDefinition) StableFactory.createXmlObject("BaseNormalReportDefinition");
		nrdd.addAll(getChartSeriesDefinitionList());
		nrdd.setCategoryName(new Formula(getChartCategoryName()));
		return (TopDefinition)nrdd;
	}

	/**
	 * Chooses the series layout by the number of column fields: none, one, or several.
	 */
	private List getChartSeriesDefinitionList() {
		List sdList = new ArrayList();
		int colLength = getColLength();
		int rowLength = getRowLength();
		if(colLength == 0){
			addNoneColSeriesDefinition(sdList, rowLength);
		} else if (colLength == 1) {
			addOneColSeriesDefinition(sdList, rowLength);
		} else {
			int alen = getAddColumnsWithOutSum();
			// offset is 1 when there is more than one value column (summaries plus added columns),
			// because a row of summary names then sits under the column headers; getRowCellsCR,
			// summaryCellPosition and generateTopCell apply the same test.
			int offset = (getSummaryColumns().length + alen > 1) ? 1 : 0;
			ColumnRow cr = ColumnRow.valueOf(getChartCategoryName());
			int len = rowLength + alen + getSummaryColumns().length;
			// Example: 1 row field, 2 column fields, 2 summaries and no added columns give offset
			// 1 and a category cell at column 1, row titleAppend(). Summary i then reads column
			// 1+2-1+2-1+i = 3+i at row titleAppend()+3, and its name appends the first element of
			// the cell one row above.
			for (int i = 0; i < getSummaryColumns().length; ) {
				ColumnRow contentCR = ColumnRow.valueOf(cr.getColumn() + alen + getSummaryColumns().length - 1 + colLength - 1 + i,
						cr.getRow() + ((rowLength==0)?0:(rowLength-1)) + colLength + offset);
				BaseSeriesDefinition sd  = (BaseSeriesDefinition) StableFactory.createNewObject("BaseSeriesDefinition");
				sd.setSeriesName(new Formula(getChartSericeName() + ((offset == 0) ? "" : "+\"-\"+INDEXOFARRAY((" + ColumnRow.valueOf(contentCR.getColumn(), contentCR.getRow() - 1).toString() + "), 1)")));
				sd.setValue(new Formula(contentCR.toString()));
				sdList.add(sd);
				// The counter advances here rather than in the loop header; one series is added
				// per summary column.
				i += 1;
			}
		}

		return sdList;
	}

    /**
     * With no column fields, builds a single series whose value is an array literal of every cell
     * from column rowLength to the last table column, on row titleAppend()+rowLength. Example:
     * rowLength 1 and a width of 3 reference columns 1 and 2; with no columns past the row headers
     * the literal is "[]".
     */
    private void addNoneColSeriesDefinition(List sdList, int rowLength){
        StringBuffer sb = new StringBuffer();
        sb.append("[");
            int extLen = extactTotalWidth();
            for(int i = rowLength; i < extLen; i++){
                sb.append(ColumnRow.valueOf(i, titleAppend()+rowLength).toString());
                if(i != extLen -1){
                    sb.append(",");
                }
            }
        sb.append("]");
        BaseSeriesDefinition sd  = (BaseSeriesDefinition) StableFactory.createNewObject("BaseSeriesDefinition");
        sd.setSeriesName(new Formula(getChartSericeName()));
        sd.setValue(new Formula(sb.toString()));
        sdList.add(sd);
    }

    /**
     * Builds one series per value column, from rowLength up to rowLength plus summaries plus added
     * columns. With more than one value column, offset moves the value row down one, and each name
     * appends "-" and the first element of a cell one row below the category cell.
     */
    private void addOneColSeriesDefinition(List sdList, int rowLength){
            int alen = getAddColumnsWithOutSum();
            int cols = getSummaryColumns().length + alen + rowLength;
            ColumnRow cr = ColumnRow.valueOf(getChartCategoryName());	// 取分类名所在位置
            int offset = (cols - rowLength > 1) ? 1 : 0;				// 是否加一行
            for (int i = rowLength; i < cols; i++) {
                BaseSeriesDefinition sd  = (BaseSeriesDefinition) StableFactory.createNewObject("BaseSeriesDefinition");
                sd.setSeriesName(new Formula(getChartSericeName() + ((offset == 0) ? "" : "+\"-\"+INDEXOFARRAY((" + ColumnRow.valueOf(cr.getColumn() + i-1, cr.getRow() + 1).toString() + "), 1)")));
                // Example: rowLength 1, one summary and no added columns give cols 2 and offset 0,
                // so the single series reads column 1 at row titleAppend()+1.
                sd.setValue(new Formula(ColumnRow.valueOf(i, cr.getRow() + offset + ((rowLength==0)?0:(rowLength-1)) + 1).toString()));
                sdList.add(sd);
            }
    }
	/**
	 * With no column fields the category is an array literal of the cells on row titleAppend(),
	 * from column rowLength to the table's end; otherwise it is the first column-header cell.
	 */
	private String getChartCategoryName() {
		if(getColLength()==0){
			StringBuffer sb =new StringBuffer();
			sb.append("[");
				int extLen = extactTotalWidth();
				for(int i = getRowLength(); i < extLen; i++){
					sb.append(ColumnRow.valueOf(i, titleAppend()).toString());
					if(i != extLen -1){
						sb.append(",");
					}
				}
			sb.append("]");
			return sb.toString();
		}
		return getColumnCellsCR(0).toString();
	}

	/**
	 * With no row fields the series name is the view name as a quoted string literal inside the
	 * formula; otherwise it is the first row-header cell.
	 */
	private String getChartSericeName() {
		if(getRowLength()==0){
			return "\"" + getViewName() + "\"";
		}
		return getRowCellsCR(0).toString();
	}

	/**
	 * Column-header cells stack downward in column rowLength, one row per level, starting at row
	 * titleAppend().
	 */
	private ColumnRow getColumnCellsCR(int i) {
		return ColumnRow.valueOf(getRowLength(), titleAppend() + i);
	}


	/**
	 * Row headers start under the column headers, one row lower when a summary-name row is shown
	 * (no column fields, or more than one value column). This is the same test as
	 * summaryCellPosition, so row headers and summary cells share a row.
	 */
	private ColumnRow getRowCellsCR(int i) {
		int colLength = getColLength();
		int row = titleAppend() + colLength;
		if(colLength == 0 || ((getSummaryColumns().length  + getAddColumnsWithOutSum()) > 1)){
			row += 1;
		}
		return  ColumnRow.valueOf(i, row);
	}

	private CellElement generateTitleCell(int column, int row) {
		ADHOCDefaultCellElement titlece = new ADHOCDefaultCellElement(column,
				row, "__Title");
		titlece.setColumnSpan(extactTotalWidth());
		titlece.setValue(getTitle());
		titlece.setStyle(crossedADHOCStyle.getTitleStyle());
		setCellAttribute(titlece);
		return titlece;
	}

	//生成报表的副标题
	private CellElement generateSubTitleCell(int column, int row) {
		ADHOCDefaultCellElement titlece = new ADHOCDefaultCellElement(column,
				row, "__SubTitle");
		titlece.setColumnSpan(extactTotalWidth());
		titlece.setValue(getSubtitle());
		titlece.setStyle(crossedADHOCStyle.getSubTitleStyle());
		setCellAttribute(titlece);
		return titlece;
	}

	/**
	 * The corner cell spans the rowLength header columns and covers the column-header rows, plus
	 * the summary-name row when it exists. Example: 2 column fields with two summaries give
	 * rowSpan 3. It shows a label only when there is exactly one summary column.
	 */
	private CellElement generateTopCell() {
		ADHOCDefaultCellElement cell = new ADHOCDefaultCellElement(0,titleAppend(),"__LeftTop");
		cell.setColumnSpan(getRowLength());
		int colLength = getColLength();
		int offset = (colLength != 0)&&((getSummaryColumns().length + getAddColumnsWithOutSum()) <= 1)?0:1;
		cell.setRowSpan(colLength+offset);
		cell.setStyle(crossedADHOCStyle.getRowHeaderStyle());
		if (getSummaryColumns().length == 1) {
			cell.setValue(getSummaryColumnName(0));
		}
		setCellAttribute(cell);
		return cell;
	}

	/**
	 * Each column field, or the group column registered under its name, becomes a header spanning
	 * every value column beneath it. The list elements are cast to both ADHOCGroupAndResultColumn
	 * and SimpleADHOCColumn, so both kinds of element must be of those types.
	 */
	private List generateColumnCells() {
		List columnsList = new ArrayList();
		getColLength();
		List groupAndResultColumnList = new ArrayList();
		int len = columnColumns.length;
		for (int i = 0; i < len; i++) {
			ADHOCGroupColumn agc = getGroupColumn(columnColumns[i].getColumnName());
			if (agc != null) {
				groupAndResultColumnList.add(agc);
			} else {
				groupAndResultColumnList.add(columnColumns[i]);
			}
		}
		int len1 = groupAndResultColumnList.size();
		for (int i = 0; i < len1; i++) {
			ColumnRow cr = getColumnCellsCR(i);
			ADHOCGroupAndResultColumn sac = (ADHOCGroupAndResultColumn) groupAndResultColumnList.get(i);
			ADHOCCellElement ce = sac.getADHOCCellElement(cr);
			ce.setStyle(crossedADHOCStyle.getColumnHeaderStyle());
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 1);
			ce.setCellExpandAttr(cea);
			// Example: 2 levels, 2 summaries and 1 added column give spans of 5 for level 0 and 3
			// for level 1.
			int colSpan = (len1 - i)*getSummaryColumns().length + getAddColumnsWithOutSum();
			ce.setColumnSpan(colSpan);
			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(((SimpleADHOCColumn)sac).getColumnName());
			dsColumn.setDSName(getViewName());
			if(i == 0){
				dsColumn.setCondition(getCondition());
			}	
            dsColumn.setGrouper(sac.getGrouper());
            ce.setValue(dsColumn);
			setCellAttribute(ce);
			columnsList.add(ce);
			int offset = (getColLength() != 0)&&((getSummaryColumns().length + getAddColumnsWithOutSum()) <= 1)?0:1;
			// Each level's block of "Summary(...)" labels comes right after its span, reaching
			// down to the summary row. Only the i == 0 call also emits added-column titles, so
			// those titles are not repeated per level.
			columnsList.addAll(generateColumnSummaryNameCells(cr.getColumn()+colSpan, cr.getRow(), len1-i+offset, true, i==0));
		}
		return columnsList;
	}

	/**
	 * Totals the added columns attached to every summary column, looked up by each summary's
	 * "-:-col" index; a summary with no ADHOCAddColumn adds 0.
	 */
	private int getAddColumnsWithOutSum() {
		int res = 0;
		for (int i = 0; i < getSummaryColumns().length && i <= getSummaryColumns().length - 1; i++) {
			ADHOCAddColumn aac = getADHOCAddColumn(getColCellNameIndex(i));
			if (aac != null) {
				res += aac.getAddColumns();
			}
		}
		return res;
	}

	/**
	 * Each row field, or its group column, becomes a header in column i, expanding with direction
	 * code 0 (column headers use 1, summaries 2), plus a "Summary" label just below its span.
	 * Example with 2 levels: level 0 at column 0 spans 2 rows with a label two rows down spanning
	 * 2 columns; level 1 spans 1 row with its label one row down.
	 */
	private List generateRowCells() {
		List rowsList = new ArrayList();
		int add = 0;
		List groupAndResultColumnList = new ArrayList();
		int len = rowColumns.length;
		for (int i = 0; i < len; i++) {
			ADHOCGroupColumn agc = getGroupColumn(rowColumns[i].getColumnName());
			if (agc != null) {
				groupAndResultColumnList.add(agc);
			} else {
				groupAndResultColumnList.add(rowColumns[i]);
			}
		}
		int len1 = groupAndResultColumnList.size();
		for (int i = 0; i < len1; i++) {
			ColumnRow cr = getRowCellsCR(i);
			ADHOCGroupAndResultColumn sac = (ADHOCGroupAndResultColumn) groupAndResultColumnList.get(i);
			cr = ColumnRow.valueOf(cr.getColumn() + add, cr.getRow());
			ADHOCCellElement ce = sac.getADHOCCellElement(cr);
			ce.setStyle(crossedADHOCStyle.getRowHeaderStyle());
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 0);
			ce.setCellExpandAttr(cea);
			ce.setRowSpan(len1 - i);
            DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(sac.getColumnName());
			dsColumn.setDSName(getViewName());
			if(i == 0){
				dsColumn.setCondition(getCondition());
			}	
            dsColumn.setGrouper(sac.getGrouper());
			ce.setValue(dsColumn);
			setCellAttribute(ce);
			rowsList.add(ce);
			// The label's index is the field name plus "-:-sum", which is how saved settings find
			// it.
			ADHOCDefaultCellElement cen = new ADHOCDefaultCellElement(cr.getColumn(),
					cr.getRow()+len1-i,
					getSumCellNameString(sac.getColumnName()));
			cen.setStyle(crossedADHOCStyle.getRowHeaderStyle());
			cen.setValue(BrowserI18N.getLocText("Summary", EmbResourceService.lastLocale));
			cen.setColumnSpan(len1-i);
			setCellAttribute(cen);
			rowsList.add(cen);
		}
		return rowsList;
	}

	/**
	 * Recursively lays out the added columns hanging off colName, left to right after cr, each
	 * child followed by its own descendants, and returns how many cells it placed. Example: a
	 * summary at column 3 with children A (which has child A1) and B puts A at 4, A1 at 5 and B at
	 * 6, and returns 3.
	 */
	private int generateAddCell(String colName, ColumnRow cr) {
		ADHOCAddColumn addColumn = getADHOCAddColumn(colName);
		int i = 0;
		if (addColumn != null) {
			Iterator iter = addColumn.iterator();
			int child = 0;
			while (iter.hasNext()) {
				i++;
				ADHOCAddColumn tempCol = (ADHOCAddColumn) iter.next();
				// child holds the previous sibling's descendant count, so the next sibling skips
				// past those columns.
				cr = ColumnRow.valueOf(cr.getColumn() + child + 1, cr.getRow());
				ADHOCCalCellElement cell = new ADHOCCalCellElement(cr.getColumn(), cr.getRow(),
						tempCol.getColumnName());
				addCell(tempCol.getColumnName(), cr.getColumn());
				// parse formula.
				cell.setValue(tempCol);
				cell.setStyle(crossedADHOCStyle.getReportCotentStyle());
				if (tempCol.isPercentFormat()) {
					cell.setStyle(cell.getStyle().deriveFormat(percentFormat));
				} else {
					cell.setStyle(cell.getStyle().deriveFormat(decimalFormat));
				}
				setCellAttribute(cell);
				addAddCell(cell);
				child = generateAddCell(tempCol.getColumnName(), cr);
				i += child;
			}
		}
		return i;
	}

	/**
	 * Walks the same tree as generateAddCell to produce header titles named "__CalCellTitle__"
	 * plus the column name, each spanning rowSpan rows and collected through addAddedTitle.
	 */
	private int generateAddCellTitle(String colName, ColumnRow cr, int rowSpan) {
		ADHOCAddColumn aac = getADHOCAddColumn(colName);
		int i = 0;
		if (aac != null) {
			Iterator iter = aac.iterator();
			int child = 0;
			while (iter.hasNext()) {
				i++;
				ADHOCAddColumn tempCol = (ADHOCAddColumn) iter.next();
				cr = ColumnRow.valueOf(cr.getColumn() + child + 1, cr.getRow());
				ADHOCDefaultCellElement addTitle = new ADHOCDefaultCellElement(cr.getColumn(),
						cr.getRow(),"__CalCellTitle__" + tempCol.getColumnName());
				addTitle.setValue(tempCol.getColumnName());
				addTitle.setStyle(crossedADHOCStyle.getColumnHeaderStyle());
				addTitle.setRowSpan(rowSpan);
				setCellAttribute(addTitle);
				addAddedTitle(addTitle);
				child = generateAddCellTitle(tempCol.getColumnName(), cr, rowSpan);
				i += child;
			}
		}
		return i;
	}

	/**
	 * Walks the same tree for the totals row. A child that needs parsing keeps its ADHOCAddColumn
	 * for parseValue; otherwise the cell applies FunctionName to the cell directly above it.
	 * Percent columns get percentFormat; the others get decimalFormat unless FunctionName equals
	 * the count formula.
	 */
	private int generateAddCellBottom(String colName, ColumnRow cr, String FunctionName) {
		ADHOCAddColumn aac = getADHOCAddColumn(colName);
		int i = 0;
		if (aac != null) {
			Iterator iter = aac.iterator();
			int child = 0;
			while (iter.hasNext()) {
				i++;
				ADHOCAddColumn tempCol = (ADHOCAddColumn) iter.next();
				cr = ColumnRow.valueOf(cr.getColumn() + child + 1, cr.getRow());
				ADHOCDefaultCellElement addBottom = new ADHOCDefaultCellElement(cr.getColumn(),
						cr.getRow(),"__CalCellSummary__" + tempCol.getColumnName());
				if(tempCol.isNeedParse()){
					addBottom.setValue(tempCol);
				}else{
					addBottom.setValue(new Formula(FunctionName + "("
							+ ColumnRow.valueOf(cr.getColumn(), cr.getRow() - 1).toString() + ")"));
				}
				addBottom.setStyle(crossedADHOCStyle.getReportCotentStyle());
				if (tempCol.isPercentFormat()) {
					addBottom.setStyle(addBottom.getStyle().deriveFormat(percentFormat));
				} else if (!ComparatorUtils.equals(new CountFunction().getFormula(), FunctionName)) {
					addBottom.setStyle(addBottom.getStyle().deriveFormat(decimalFormat));
				}
				setCellAttribute(addBottom);
				addAddedBottom(addBottom);
				child = generateAddCellBottom(tempCol.getColumnName(), cr, FunctionName);
				i += child;
			}
		}
		return i;
	}

	/**
	 * Places one data-bound summary cell per summary column at summaryCellPosition(i), shifted
	 * right by the added cells already generated for earlier summaries. Example: positions 1 and 2
	 * with two added columns on summary 0 move summary 1 to column 4.
	 */
	private List generateSummaryCell() {
		List cells = new ArrayList();
		// drag summary column into this.
		int addCol = 0;
		for (int i = 0; i < getSummaryColumns().length; i++) {
			ColumnRow cr = ColumnRow.valueOf(summaryCellPosition(i)[0] + addCol,
					summaryCellPosition(i)[1]);
			String colName = getSummaryColumnName(i);
			String colIndex = getColCellNameIndex(i);
			ADHOCCalCellElement ce = new ADHOCCalCellElement(cr.getColumn(), cr.getRow(),
					colName, colIndex);
			// The Long key i records this cell's address; initEveCells later reads the same key
			// through getCellCal to build every total formula for summary i.
			addCell(new Long(i), cr.toString());
			addCell(colIndex, cr.getColumn());
			CellExpandAttr cea = new CellExpandAttr();
			cea.setDirection((byte) 2);
			ce.setCellExpandAttr(cea);
			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(getSummaryColumns()[i].getColumnName());
			dsColumn.setDSName(getViewName());
            SummaryGrouper summaryGrouper = new SummaryGrouper();
            summaryGrouper.setFunction(getSummaryColumns()[i].getFunction());
			dsColumn.setGrouper(summaryGrouper);
			ce.setValue(dsColumn);
			ce.setStyle(crossedADHOCStyle.getReportCotentStyle());
            // Counts stay unformatted; other functions get decimalFormat.
            if (!(summaryGrouper.getFunction() instanceof CountFunction)) {
				ce.setStyle(ce.getStyle().deriveFormat(decimalFormat));
			}
			setCellAttribute(ce);
			cells.add(ce);
			addCol += generateAddCell(colIndex, cr);
		}
		return cells;
	}
	
	/**
	 * When a summary-name row exists, plain "field:function" labels and the added-column titles go
	 * in the row just above the first summary cell.
	 */
	private void checkOffset(int offset, List otherCells){
		if(offset > 0){
			//显示汇总列名
			otherCells.addAll(generateColumnSummaryNameCells(summaryCellPosition(0)[0], summaryCellPosition(0)[1] - 1, 1, false, true));
		}
	}

	/**
	 * Fills the rest of the value grid with total cells. ilen is the width without added columns,
	 * (colLength+1)*slen+rowLength, and addCol gets one slot per slen columns of it, so at least
	 * one summary column is needed. height counts the header and summary rows.
	 */
	private List generateOtherSummaryCells() {
		List otherCells = new ArrayList();
		int slen = getSummaryColumns().length;
		int colLength = getColLength();
		int rowLength = getRowLength();
		int offset = (colLength!= 0  && (getSummaryColumns().length + getAddColumnsWithOutSum()) <= 1)?0:1;
		int height = colLength + rowLength + offset;

		checkOffset(offset, otherCells);//是否显示汇总列名

		int ilen =  totalWidth() - getAddedColumns();

		int arrayLen = ilen/slen;
		int[] addCol = new int[arrayLen];
		Arrays.fill(addCol, 0);

		initEveCells(ilen, arrayLen, slen, height, rowLength, otherCells, addCol);

		return otherCells;
	}
	
	/**
	 * For summary s, i visits its column in each block, stepping by slen, and j walks from the
	 * summary row to the bottom, skipping the data cell from generateSummaryCell. The last
	 * rowLength rows hold row totals; in the last block the other rows hold column-total
	 * calculation cells with their own added cells; the rest are plain total cells.
	 */
	private void initEveCells(int ilen, int arrayLen, int slen, int height, int rowLength, List otherCells, int[] addCol){
		int colAdds = getAddColumnsWithOutSum();
		for (int s = 0; s < slen; s++) {
			int i = summaryCellPosition(s)[0];
			int index = 0;
			// Example: 1 row field, 1 column field, 2 summaries, no added columns, titleAppend()
			// t: ilen is 5, the summary row is t+2 and jlen is t+4. For s = 0, block i = 1 gets
			// only a row total at (1, t+3); block i = 3 is the last block (3 >= 5-2), so it gets a
			// column-total calculation cell at (3, t+2) and a row total at (3, t+3).
			while (i < ilen) {
				int addCols = 0;
				int jlen = height + 1 + titleAppend();
				for (int j = summaryCellPosition(s)[1]; j < jlen; j++) {
					if(i != summaryCellPosition(s)[0] || j != summaryCellPosition(s)[1] ){
						int add = 0;
						// The shift is the sum of the added columns of blocks 0 to index. For
						// later blocks, slot 0 is temporarily replaced by colAdds (the added
						// columns of every summary) and restored right after, so the stored value
						// is unchanged.
						int old = addCol[0];
						if(index>0){
							addCol[0] = colAdds;
						}
						for(int x=0;x<index+1 && x<arrayLen;x++){
							add += addCol[x];
						}
						addCol[0] = old;
						ColumnRow cr = ColumnRow.valueOf(i + add , j);
						String colName = (i == summaryCellPosition(s)[0])?getSummaryColumnName(s):getColumnSummaryName(s);
						String colIndex = (i == summaryCellPosition(s)[0])?getColCellNameIndex(s):getSumCellNameIndex(s);
						ADHOCCellElement ce;
						if (j >= (jlen - rowLength)){ //这里可能有问题，因为没考虑到不为1的情景
							ce = new ADHOCDefaultCellElement(cr.getColumn(),
									cr.getRow(),getSumCellNameString(colName));
							// 判断最后一位
							if(i<=summaryCellPosition(slen-1)[0] || i >= (ilen - getSummaryColumns().length)){
								addCols = generateAddCellBottom(colIndex, cr,
										getSummaryFunctionName(getSummaryColumns()[s].getFunction().getFormula()));
							}
						} else {
							if (i < (ilen - getSummaryColumns().length)) {
								ce = new ADHOCDefaultCellElement(cr.getColumn(),
										cr.getRow(),getSumCellNameString(colName));
								addCols = 0;
							} else {
								ce = new ADHOCCalCellElement(cr.getColumn(), cr.getRow(),
										colName, colIndex);
								addCell(colIndex, cr.getColumn());
								addCols = generateAddCell(colIndex, cr);
							}
						}
						// 添加一个汇总函数
						ce.setValue(new Formula(getSummaryFunctionName(getSummaryColumns()[s].getFunction().getFormula()) + "("
								+ getCellCal(new Long(s)) + ")"));
						ce.setStyle(crossedADHOCStyle.getReportCotentStyle());
						if (!(getSummaryColumns()[s].getFunction() instanceof CountFunction)) {
							ce.setStyle(ce.getStyle().deriveFormat(decimalFormat));
						}
						setCellAttribute(ce);
						otherCells.add(ce);

					}
				}
				// Only the addCols from the last row visited is kept for this block, and it widens
				// the shift for later blocks.
				addCol[index] += addCols;
				i += slen;
				index++;
			}
		}
	}

	/**
	 * Maps count to sum, ignoring case, because total cells aggregate values that were already
	 * counted; other function names pass through unchanged.
	 */
	private String getSummaryFunctionName(String funName){
		if("count".equalsIgnoreCase(funName)){
			return "sum";
		}
		return funName;
	}

	/**
	 * Separator for cell index keys such as "price-:-col", "price-:-sum" and labels ending in
	 * "-:-sumtitle"; the same keys look up saved settings in cellSettingMap.
	 */
	private static String SEPARATE = "-:-";
	/**
	 * Emits one label per summary starting at column, each followed by that summary's added-column
	 * titles when isLastSumary is set, with addCol pushing later labels past them. sum selects
	 * "Summary(field:function)" labels with "-:-sum" keys; otherwise the labels are
	 * "field:function" with "-:-col" keys.
	 */
	private List generateColumnSummaryNameCells(int column, int row, int rowSpan, boolean sum, boolean isLastSumary){
		List sumCells = new ArrayList();
		int slen = getSummaryColumns().length;
		int addCol = 0;
		for(int i = 0 ; i< slen; i++){
			ColumnRow cr = ColumnRow.valueOf(column + i + addCol, row);
			String colName = sum?getColumnSummaryName(i):getSummaryColumnName(i);
			String colIndex = sum?getSumCellNameIndex(i):getColCellNameIndex(i);

			ADHOCDefaultCellElement total = new ADHOCDefaultCellElement(cr.getColumn(),
					cr.getRow(), colName + SEPARATE + "sumtitle");
			total.setStyle(crossedADHOCStyle.getRowHeaderStyle());
			total.setValue(colName);
			total.setRowSpan(rowSpan);
			setCellAttribute(total);
			sumCells.add(total);
			// 添加新计算列列名呈现。
			if(isLastSumary){
				addCol += generateAddCellTitle(colIndex, cr, rowSpan);
			}
		}
		return sumCells;
	}



	// 汇总(列字段:函数)
	private String getColumnSummaryName(int index) {
		ADHOCSummaryColumn sc = getSummaryColumns()[index];
		StringBuffer sb = new StringBuffer();
		sb.append(BrowserI18N.getLocText("Summary", EmbResourceService.lastLocale)).append('(').append(
				sc.getColumnName()).append(':').append(sc.getFunctionName()).append(')');
		return sb.toString();
	}

	// 列字段-:-
	private StringBuffer getCellNameIndexBaseName(int index){
		ADHOCSummaryColumn sc = getSummaryColumns()[index];
		return new StringBuffer().append(sc.getColumnName()).append(SEPARATE);
	}

	private String getSumCellNameIndex(int index){
		return getCellNameIndexBaseName(index).append("sum").toString();
	}
	// 名称-:-sum
	private String getSumCellNameString(String name){
		return new StringBuffer().append(name).append(SEPARATE).append("sum").toString();
	}
	// 列字段-:-col
	private String getColCellNameIndex(int index) {
		return getCellNameIndexBaseName(index).append("col").toString();
	}
	
	// 汇总字段:函数
	private String getSummaryColumnName(int index) {
		ADHOCSummaryColumn sc = getSummaryColumns()[index];
		StringBuffer sb = new StringBuffer();
		sb.append(sc.getColumnName()).append(':').append(sc.getFunctionName());
		return sb.toString();
	}

	/**
	 * The column is rowLength + index, before any added-column shift; the row sits just under the
	 * column headers, one lower when the summary-name row is shown. Example: 2 row fields, 1
	 * column field, 2 summaries and no added columns give column 3, row titleAppend()+2 for index
	 * 1.
	 */
	private int[] summaryCellPosition(int index) {
		int column = getRowLength() + index;
		int colLength = getColLength();
		int row = colLength + titleAppend();
		if(colLength == 0 || ((getSummaryColumns().length + getAddColumnsWithOutSum()) > 1)){
			row += 1;
		}
		ColumnRow cr = ColumnRow.valueOf(column, row);
		return new int[] { cr.getColumn(), cr.getRow() };
	}

	private int getRowLength() {
		return rowColumns.length;
	}

	private int getColLength() {
		return columnColumns.length;
	}

	/**
	 * 交叉表按行分了几组。
	 */
	private int getRowColumnGroupLength() {
		int res = 0;
		for (int i = 0; i < rowColumns.length; i++) {
			if (getGroupColumn(rowColumns[i].getColumnName()) != null) {
				res++;
			}
		}
		return res;
	}

	/**
	 * 交叉表按列分了几组。
	 */
	private int getColColumnGroupLength() {
		int res = 0;
		for (int i = 0; i < columnColumns.length; i++) {
			if (getGroupColumn(columnColumns[i].getColumnName()) != null) {
				res++;
			}
		}
		return res;
	}

	/**
	 * "columns" and "rows" are written only when non-empty, while "crossedstyle" is always
	 * written.
	 */
	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();
		if (!ArrayUtils.isEmpty(columnColumns)) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < columnColumns.length; i++) {
				ja.put(columnColumns[i].createJSON());
			}
			jo.put("columns", ja);
		}
		if (!ArrayUtils.isEmpty(rowColumns)) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < rowColumns.length; i++) {
				ja.put(rowColumns[i].createJSON());
			}
			jo.put("rows", ja);
		}
		jo.put("crossedstyle", crossedADHOCStyle.createJSON());
		return jo;
	}

	/**
	 * Arrays are replaced only when their key is present, so a missing key keeps the current
	 * arrays; the style is parsed into the existing object rather than replaced.
	 */
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		if (jo.has("columns")) {
			JSONArray ja = jo.getJSONArray("columns");
			int len = ja.length();
			ADHOCColumn[] columnColumns = new ADHOCColumn[len];
			for (int i = 0; i < len; i++) {
				ADHOCColumn ac = new ADHOCColumn();
				ac.parseJSON(ja.getJSONObject(i));
				columnColumns[i] = ac;
			}
			this.setColumnColumns(columnColumns);
		}
		if (jo.has("rows")) {
			JSONArray jar = jo.getJSONArray("rows");
			int ren = jar.length();
			ADHOCColumn[] rowColumns = new ADHOCColumn[ren];
			for (int i = 0; i < ren; i++) {
				ADHOCColumn ar = new ADHOCColumn();
				ar.parseJSON(jar.getJSONObject(i));
				rowColumns[i] = ar;
			}
			this.setRowColumns(rowColumns);
		}
		if (jo.has("crossedstyle")) {
			crossedADHOCStyle.parseJSON((JSONObject) jo.get("crossedstyle"));
		}
	}

	/**
	 * Each field element is cloned into a new array; a zero-length array stays the same instance
	 * in the copy.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		CrossedADHOCReport clone = (CrossedADHOCReport) super.clone();
		if (!ArrayUtils.isEmpty(columnColumns)) {
			clone.columnColumns = new ADHOCColumn[columnColumns.length];
			for (int i = 0; i < columnColumns.length; i++) {
				clone.columnColumns[i] = (ADHOCColumn) columnColumns[i].clone();
			}
		}
		if (!ArrayUtils.isEmpty(rowColumns)) {
			clone.rowColumns = new ADHOCColumn[rowColumns.length];
			for (int i = 0; i < rowColumns.length; i++) {
				clone.rowColumns[i] = (ADHOCColumn) rowColumns[i].clone();
			}
		}
		// The style is copied too, so parsing a style into the copy leaves the original's alone.
		clone.crossedADHOCStyle = (CrossedADHOCStyle) crossedADHOCStyle.clone();
		return clone;
	}

	/**
	 * The len attribute sizes each array, then AC children fill it in order through a counter in
	 * the anonymous reader. Fewer children leave trailing nulls, and more children than len run
	 * past the array. Style text that fails to parse as JSON is logged, and reading goes on.
	 */
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("CCArray".equals(tagName)) {
				this.columnColumns = new ADHOCColumn[reader.getAttrAsInt("len", 0)];
				reader.readXMLObject(new XMLReadable() { 
					private int size = 0; 
					public void readXML(XMLableReader reader) { 
						if (reader.isChildNode() && "AC".equals(reader.getTagName())) { 
							ADHOCColumn ac = new ADHOCColumn(); 
							reader.readXMLObject(ac);
							columnColumns[size] = ac; 
							size++; 
						} 
					} 
				});
			} else if ("RCArray".equals(tagName)) {
				this.rowColumns = new ADHOCColumn[reader.getAttrAsInt("len", 0)];
				reader.readXMLObject(new XMLReadable() { 
					private int size = 0; 
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "AC".equals(reader.getTagName())) { 
							ADHOCColumn ac = new ADHOCColumn();
							reader.readXMLObject(ac);
							rowColumns[size] = ac;
							size++;
						} 
					}
				});
			} else if("style".equals(tagName)){
				try{
					crossedADHOCStyle.parseJSON(new JSONObject(reader.getElementValue()));
				}catch (Exception e){
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		} 
	}

	/**
	 * Mirrors readXML: len equals the number of AC children written, and empty arrays are omitted,
	 * so reading leaves those fields as they were. The style is stored as JSON text, and a failure
	 * while building it is logged.
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!ArrayUtils.isEmpty(columnColumns)) {
			writer.startTAG("CCArray").attr("len", columnColumns.length);
			for (int i = 0; i < columnColumns.length; i++) {
				writer.startTAG("AC");
				columnColumns[i].writeXML(writer); 
				writer.end();
			}
			writer.end();
		}
		if (!ArrayUtils.isEmpty(rowColumns)) {
			writer.startTAG("RCArray").attr("len", rowColumns.length);
			for (int i = 0; i < rowColumns.length; i++) {
				writer.startTAG("AC");
				rowColumns[i].writeXML(writer); 
				writer.end();
			}
			writer.end();
		}
		try{
			writer.startTAG("style").textNode(""+crossedADHOCStyle.createJSON().toString()).end();
		}catch (Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * Applies saved per-cell settings keyed by the cell's index, in order: style, highlight, sort,
	 * then filter. Every call in this class comes after the cell's default style is set, so the
	 * saved settings come last. A null map, a null cell or a non-JSONObject entry does nothing,
	 * and exceptions are logged.
	 */
	private void setCellAttribute(ADHOCCellElement cell){
		if(cellSettingMap != null && cell != null){
			String key = cell.getCellIndex();
			Object o = cellSettingMap.get(key);
			if (o instanceof JSONObject) {
				try {
					ADHOCUtils.setStyleFromJSON((JSONObject) o, cell);
					ADHOCUtils.setHighlightGroupFromJSON((JSONObject) o, cell);
					ADHOCUtils.setSortAttrFromJSON((JSONObject) o, cell);
					ADHOCUtils.setFilterAttrFromJSON((JSONObject) o, cell);
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			} 
		}
	}
	
}
