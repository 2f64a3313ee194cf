/*
 * Wraps an element case for web display before pagination and works out, once in the constructor,
 * its column and row pixel lists and the whole table's width and height in pixels at the
 * repository's resolution. Later calls to the pixel getters and to getColWidth or getRowHeight
 * just read these stored values.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.web.Repository;

/**
 * Web端展现分页前的报表
 * 
 */
public class WebElementReportCase extends AbstractWebReportCase {
	private DynamicPixList colPixList;
	private DynamicPixList rowPixList;
	private int resolution;

    private int columnWidth;     //表格总宽
    private int rowHeight;       //表格总高

	public WebElementReportCase(ElementCase report, Repository repository) {
		super(report);
        DynamicUnitList colUnitList;
		DynamicUnitList rowUnitList;
		
		// An AnalysisRWorkSheet gets width and height lists built by createColumnWidthList and
		// createRowHeightList, while any other case reads its lists through getColumnWidthList and
		// getRowHeightList.
		if (report instanceof AnalysisRWorkSheet) {
			colUnitList = ReportHelper.createColumnWidthList(report);
			rowUnitList = ReportHelper.createRowHeightList(report);
			this.colPixList = colUnitList.toDynamicPixList();
			this.rowPixList = rowUnitList.toDynamicPixList();
		} else {
            colUnitList = ReportHelper.getColumnWidthList(report);
			rowUnitList = ReportHelper.getRowHeightList(report);
			this.colPixList = colUnitList.toDynamicPixList();
			this.rowPixList = rowUnitList.toDynamicPixList();
		}
		this.resolution = repository.getResolution();

        // The totals add up every column and every row, from 0 to the count, in the unit lists and
        // then turn each sum into pixels once.
        this.columnWidth = colUnitList.getRangeValue(0, report.getColumnCount()).toPixI(resolution);
        this.rowHeight = rowUnitList.getRangeValue(0, report.getRowCount()).toPixI(resolution);

    }

    /**
     * 获得第i列象素宽度
     * 
     * @param i
     *            列
     * @return 象素宽度
     */
    public int getColumnPixWidth(int i) {
		return colPixList.get(i, resolution);
	}

    /**
     * 获得第j行象素高度
     * 
     * @param j
     *            行
     * @return 象素高度
     */
	public int getRowPixHeight(int j) {
		return rowPixList.get(j, resolution);
	}

    public int getRowHeight() {
        return this.rowHeight;
    }

    public int getColWidth() {
        return this.columnWidth;
    }

}
