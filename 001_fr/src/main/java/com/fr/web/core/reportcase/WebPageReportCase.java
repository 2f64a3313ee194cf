/*
 * Wraps a clipped page and reads column widths and row heights straight from the page's own
 * dynamic lists, with no resolution applied.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.page.ClippedPageProvider;
import com.fr.report.elementcase.ElementGetter;

/**
 * Web端展现分页后的报表
 * 
 */
public class WebPageReportCase extends AbstractWebReportCase {
	private DynamicNumberList colPixList;
	private DynamicNumberList rowPixList;

	public WebPageReportCase(ClippedPageProvider page) {
		// The cast assumes the page object is also an ElementGetter.
		super((ElementGetter) page);
		this.colPixList = page.getColumnWidthDynamicPixList();
		this.rowPixList = page.getRowHeightDynamicPixList();
	}

	public int getColumnPixWidth(int colx) {
		return colPixList.get(colx);
	}

	public int getRowPixHeight(int rowy) {
		return rowPixList.get(rowy);
	}

}
