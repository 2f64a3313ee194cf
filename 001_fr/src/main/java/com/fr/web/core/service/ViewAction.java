/*
 * Shared helpers for analysis-view actions on a computed worksheet: finding the box element box a
 * request points at, and grouping a box's cells under the cell areas of a parent lead box.
 * getParPath records a route of left or up parent steps from a box to the lead box. getParBoxCe
 * replays that route on a single cell. collectCellAreas uses the route to attach each matching
 * cell, with the rows and columns its subtree covers, to the parent's AreaCellAndBeginPoint, such
 * as those made by createParCellList.
 */
package com.fr.web.core.service;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.core.cal.NE;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class ViewAction {
    protected final String ANALYSIS_FILTER_INTO = "fr_analy_filterinfo";
    protected final String ANALYSIS_DEF_SORT = "fr_analy_defsort";
    protected final Object FILTERED_OBJ = new Boolean(true);
    
	/**
	 * A cell is taken only when its up neighbour (isLeft) or left neighbour (otherwise) is upNE. A
	 * null acabp is looked up in rectMap from the parent cell of the first matching cell, and that
	 * holder is then reused for later cells.
	 */
	protected void collectCellAreas(Iterator cell_it, boolean isLeft, Map rectMap, NE upNE, IntList pathList, AreaCellAndBeginPoint acabp) {
		while(cell_it.hasNext()) {
			AnalyCellElement ce = (AnalyCellElement)cell_it.next();
			if(ce != null && (isLeft ? ce.getUpNE() : ce.getLeftNE()) == upNE) {
				AnalyCellElement sortCell = getParBoxCe(ce, pathList);
				if(acabp == null) {
					acabp = (AreaCellAndBeginPoint)rectMap.get(isLeft ? sortCell.getLeftNE() : sortCell.getUpNE());
				}
				if(acabp != null) {
					// -1 marks an unset bound; region widens both ranges over the parent cell and
					// all its son cells.
					FT rft = new FT(-1, -1), cft = new FT(-1, -1);
					List collectList = new ArrayList(8);
					region(sortCell, rft, cft, collectList);
					acabp.getList().add(new CellAndIndex(ce, collectList, rft, cft));
					// The begin point keeps the smallest start seen, rows when isLeft and columns
					// otherwise: with a begin point of 5 and rft.from 3, it becomes 3.
					FT tarFT = isLeft ? rft : cft;
					if(tarFT.from < acabp.getBeginPoint()) {
						acabp.setBeginPoint(tarFT.from);
					}
				}
			}
		}
	}
	
    /**
     * Recursively grows rft and cft to the bounding box of the cell and every son box cell, with
     * exclusive ends. A cell at column 2 with span 3 gives cft [2,5). Each visited cell is
     * appended to collectList in depth-first order.
     */
    private void region(AnalyCellElement cell, FT rft, FT cft, List collectList) {
    	if(cft.from == -1 || cft.from > cell.getColumn()) {
    		cft.from = cell.getColumn();
    	}
    	if(cft.to == -1 || cft.to < cell.getColumn() + cell.getColumnSpan()) {
    		cft.to = cell.getColumn() + cell.getColumnSpan();
    	}
    	if(rft.from == -1 || rft.from > cell.getRow()) {
    		rft.from = cell.getRow();
    	}
    	if(rft.to == -1 || rft.to < cell.getRow() + cell.getRowSpan()) {
    		rft.to = cell.getRow() + cell.getRowSpan();
    	}
    	collectList.add(cell);
    	for(int i = 0, isize = cell.getSonBoxCESize(); i < isize; i++) {
    		region(cell.getSonBoxCE(i), rft, cft, collectList);
    	}
    }
    
	/**
	 * Gives each non-null result cell of each non-null son box element its own empty
	 * AreaCellAndBeginPoint. The map is empty when there are no son boxes.
	 */
	protected Map createParCellList(BoxElementBox beb) {
		Map map = new HashMap();
		BoxElement[] bes = beb.getSonBoxElement();
		if(!ArrayUtils.isEmpty(bes)) {
			for(int i = 0; i < bes.length; i++) {
				BoxElement be = bes[i];
				if(be != null) {
					Iterator cell_it = be.getResultBoxIterator();
					while(cell_it.hasNext()) {
						AnalyCellElement ce = (AnalyCellElement)cell_it.next();
						if(ce == null) {
							continue;
						}
						map.put(ce, new AreaCellAndBeginPoint());
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Entry 0 means step to the left parent and 1 means the up parent. A lead box that cannot be
	 * reached throws instead of returning a partial path.
	 */
	protected IntList getParPath(BoxElementBox beb, BoxElementBox leadBEB) {
		IntList list = new IntList();
		if(getParPath(beb, leadBEB, list, 0)) {
			return list;
		}
		throw new RuntimeException("LEADBOX do not match the current one!");
	}
	
	/**
	 * Depth-first search that tries the left parent before the up parent and inserts the step at
	 * index level. A failed branch can leave entries behind, so on reaching the lead box every
	 * entry from level on is removed. Example: left fails leaving [0], the up step makes [1,0],
	 * the next level matches and trims from index 1, giving [1].
	 */
	private boolean getParPath(BoxElementBox beb, BoxElementBox leadBEB, IntList list, int level) {
		if(beb != leadBEB) {
			if(beb.getLeftParBEB() != null) {
				list.add(level, 0);
				if(getParPath(beb.getLeftParBEB(), leadBEB, list, level + 1)) {
					return true;
				}
			}
			if(beb.getUpParBEB() != null) {
				list.add(level, 1);
				if(getParPath(beb.getUpParBEB(), leadBEB, list, level + 1)) {
					return true;
				}
			}
			return false;
		} else {
			for(int i = list.size() - 1; i >= level; i--) {
				list.remove(i);
			}
			return true;
		}
	}
	
	/**
	 * Applies the steps in order, 0 to getLeftNE and anything else to getUpNE. An empty list
	 * returns the cell unchanged.
	 */
	protected AnalyCellElement getParBoxCe(AnalyCellElement cell, IntList list) {
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i) == 0) {
				cell = (AnalyCellElement)cell.getLeftNE();
			} else {
				cell = (AnalyCellElement)cell.getUpNE();
			}
		}
		return cell;
	}

	/**
	 * 检索返回BoxElementBox
	 */
	protected BoxElementBox getBEB4Filter(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
    	// col, row and reportIndex must be numeric request parameters, or parseInt throws
    	// NumberFormatException.
    	int col = Integer.parseInt(req.getParameter("col"));
    	int row = Integer.parseInt(req.getParameter("row"));
    	int reportIndex = Integer.parseInt(req.getParameter("reportIndex"));
        ResultReport resultReport = sessionIDInfor.getReport2Show(reportIndex);
        AnalysisRWorkSheet report = (AnalysisRWorkSheet)resultReport;
        BoxElementBox beb = report.getBEB(col, row);
        // A box with an ADHOC group column name is returned whatever its analysis type.
        if (beb.getColName4ADHOCGroup() != null) {
        	return beb;
        }
        // Otherwise only analysis types 1 and 2 are accepted; callers get null for any other type.
        if(beb.getAnalysisType() <= 0 || beb.getAnalysisType() > 2) {
        	beb = null;
        }
        return beb;
	}
}
