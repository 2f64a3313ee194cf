/*
 * Holds an analysed cell, a collected list and two FT values while a cell is being edited. The
 * cell can only be set by the constructor, while the list and both FT values can be replaced
 * through their public setters.
 */
package com.fr.web.core.service;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

/**
 * 单元格编辑时相关的变量数据保存结构
 * 
 */
public class CellAndIndex {
	private AnalyCellElement cell;
	private List collectList;
	private FT rft;
    private FT cft;
	
	public CellAndIndex(AnalyCellElement cell, List collectList, FT rft, FT cft) {
		setCell(cell);
		setCollectList(collectList);
		setRft(rft);
		setCft(cft);
	}

	public AnalyCellElement getCell() {
		return cell;
	}

	/**
	 * The setter is private, so the cell stays fixed after construction, unlike the other three
	 * fields.
	 */
	private void setCell(AnalyCellElement cell) {
		this.cell = cell;
	}
	
	public void setCft(FT cft) {
		this.cft = cft;
	}

	public FT getCft() {
		return cft;
	}

	public void setRft(FT rft) {
		this.rft = rft;
	}

	public FT getRft() {
		return rft;
	}

	public void setCollectList(List collectList) {
		this.collectList = collectList;
	}

	public List getCollectList() {
		return collectList;
	}

}
