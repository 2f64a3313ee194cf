package com.fr.web.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序时一个区域的数据：区域内要移动的单元格(CellAndIndex)，以及区域的起始行(列)
 */
public class AreaCellAndBeginPoint {
	/**
	 * Starts at Integer.MAX_VALUE and only moves down as cells are added.
	 */
	private int beginPoint = Integer.MAX_VALUE;
	private List list = new ArrayList();

	public AreaCellAndBeginPoint() {
	}

	/**
	 * @return 区域内的CellAndIndex列表
	 */
	public List getList() {
		return list;
	}

	public int getBeginPoint() {
		return beginPoint;
	}

	public void setBeginPoint(int beginPoint) {
		this.beginPoint = beginPoint;
	}
}
