/*
 * Wraps one result cell for writing an HTML row. It also holds an optional list of positions for
 * the HTML id and a useless flag. The flag only ever changes from false to true.
 */
package com.fr.web.core.chwriter;

import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;

/**
 * 写HTML时一行中某个位置上的单元格.
 * 合并单元格的首格被隐藏时，可见部分被拆成新的格子单独输出，原格子标为无用，
 * 新格子记下原单元格占据的所有位置作为HTML的id
 */
public class HtmlWriteCellBox {

	private ResultCellElement cell;
	private ColumnRow[] htmlID;
	private boolean boxUSELESS = false;

	public HtmlWriteCellBox(ResultCellElement cell) {
		this.cell = cell;
	}

	public ResultCellElement getCell() {
		return cell;
	}

	/**
	 * @return 输出到HTML的单元格位置，没有设置时为null
	 */
	public ColumnRow[] getHtmlID() {
		return htmlID;
	}

	public void setHtmlID(ColumnRow[] htmlID) {
		this.htmlID = htmlID;
	}

	/**
	 * 标记此格子的内容已被拆出，只占住原位置
	 */
	public void setBoxUSELESS() {
		this.boxUSELESS = true;
	}

	public boolean isBoxUSELESS() {
		return boxUSELESS;
	}
}
