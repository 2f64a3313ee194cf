/*
 * Writes read-only cells, with isPrint choosing between print and preview. The mode selects which
 * content flag applies. When printing, painters are drawn as images and hyperlink groups are left
 * unprocessed. Cells here carry no widgets and show only with positive width and height.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * 将一个Cell转换成Tag
 * <p/>
 */
public class UneditableCellWriter extends TreeCellWriter {

	protected boolean isPrint = false; // 是否是打印

	/**
	 * 构造函数
	 * 
	 * @param repo
	 * @param reportIndex
	 * @param reportSettings
	 */
	public UneditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings,
			boolean isPrint) {
		super(repo, reportIndex, reportSettings);
		this.isPrint = isPrint;
	}

	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
		ResultCellElement ce = box.getCell();
		return ColumnRow.valueOf(ce.getColumn(), ce.getRow());
	}

	protected boolean isVisible(HtmlWriteCellBox box) {
		return cellHeight > 0 && cellWidth > 0;
	}

	/**
	 * 获取值部分对应的高度
	 * 
	 * @param box
	 */
	public int getHeightOfValueWrapper(HtmlWriteCellBox box) {
		// Subtracts half the summed top and bottom border widths, rounded up: height 20 with
		// borders 1 and 2 gives 20 - (3 + 1) / 2 = 18.
		return cellHeight - (BaseUtils.getBorderWidth(box.getCell().getStyle().getBorderTop())
				+ BaseUtils.getBorderWidth(box.getCell().getStyle().getBorderBottom()) + 1) / 2;
	}

	protected boolean shouldDrawContent(Object value, CellElement ce, Calculator c, Tag contentTag) {
		// In preview, a cell flagged by needToDealWithTreeNodeButton is not drawn, even when
		// preview content is on.
		return (isPrint && cellGUIAttr.isPrintContent())
				|| (!isPrint && !needToDealWithTreeNodeButton(ce) && cellGUIAttr.isPreviewContent());
	}

	protected boolean needToDealWithTreeNodeButton(CellElement ce) {
		// Always false here, so preview drawing depends only on the preview flag.
		return false;
	}

	protected boolean painterAsImage() {
		return isPrint;
	}

	protected Widget getWidgetOfCell(CellElement cell) {
		return null;
	}

	protected Tag dealWithHyperlinkGroup(CellElement ce, Tag contentTag) throws JSONException {
		return isPrint ? contentTag : super.dealWithHyperlinkGroup(ce, contentTag);
	}

	public void setTablePosition(Tag table) {
		table.css("position", "absolute").css("left", "0px");
	}
}
