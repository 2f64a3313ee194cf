/*
 * Handles the view_dofilter command: applies or clears a filter on one analysis box, updates
 * per-row or per-column filter counters on the worksheet, recalculates, and replies with JSON
 * holding the indexes from recalculate4Filter. Candidates come from the session map stored under
 * ANALYSIS_FILTER_INTO, keyed by box, each ValueAndCellArray holding one value and its cells. In
 * list mode the request names the candidate indexes to hide; otherwise it carries a Compare
 * condition, and candidates failing it are hidden. The box's old filter is always undone before
 * the new one is applied, so counters let several boxes hide the same row.
 */
package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 筛选动作
 */
public class ViewDoFilterAction extends ViewAction implements ActionCMD{
	/**
	 * 获得命令字
	 */
    public String getCMD() {
        return "view_dofilter";
    }

    /**
     * 执行筛选并返回需要刷新的索引
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An expired or unknown session is passed to the error handler and nothing is written.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        if(sessionIDInfor == null) {
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
        	return;
        }
        BoxElementBox beb = getBEB4Filter(req, sessionIDInfor);
        // The worksheet is read from the same reportIndex parameter that getBEB4Filter used.
        ResultReport rp = sessionIDInfor.getReport2Show(Integer.parseInt(req.getParameter("reportIndex")));
        AnalysisRWorkSheet report = (AnalysisRWorkSheet)rp;
        
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // An unusable box, a missing filter map, or no candidates for this box each reply with an
        // error and close the writer before any state changes.
        if(beb == null) {
        	jo.put("error", "Wrong Submit Info!");
            jo.write(writer);
            writer.flush();
			writer.close();
			return;
        }
        Map infoMap = (Map)sessionIDInfor.getAttribute(ANALYSIS_FILTER_INTO);
        if(infoMap == null) {
        	jo.put("error", "Wrong Submit Info!");
            jo.write(writer);
            writer.flush();
			writer.close();
			return;
        }
        ValueAndCellArray[] vacas = (ValueAndCellArray[])infoMap.get(beb);
        ColumnRow cr = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
        if(vacas == null) {
        	jo.put("error", "Wrong Submit Info!");
            jo.write(writer);
            writer.flush();
			writer.close();
			return;
        }
        // Boolean.valueOf is true only for "true", ignoring case; anything else, or a missing
        // parameter, selects compare mode.
        boolean islist = Boolean.valueOf(req.getParameter("islist")).booleanValue();
        String infoText = WebUtils.getHTTPRequestParameter(req, "info");
        if(islist) {
        	//正常排序和筛选的
        	int[] filterIdxs = null;
        	// Blank info leaves filterIdxs null, so the old filter is cleared and nothing new is
        	// hidden.
        	if(StringUtils.isNotBlank(infoText)) {
        		JSONArray ja = new JSONArray(infoText);
        		filterIdxs = new int[ja.length()];
        		for(int i = 0; i < ja.length(); i++) {
        			filterIdxs[i] = ja.getInt(i);
        			// Each index must lie in [0, vacas.length). One bad index aborts the whole
        			// request before any counter changes.
        			if(filterIdxs[i] < 0 || filterIdxs[i] >= vacas.length) {
        				jo.put("error", "Wrong Submit Info!");
        				jo.write(writer);
        				writer.flush();
        				writer.close();
        				return;
        			}
        		}
        	}
        	// Sort type 0 filters rows; any other value filters columns.
        	boolean isRow = beb.getSortType() == 0;
        	int[] filterIdxInfo = isRow ? report.getRowFilterMarks() : report.getColumnFilterMarks();
        	// Undo: each row or column covered by this box's earlier filter loses one from its
        	// counter. Row 7, hidden by two boxes, goes from 2 to 1.
        	if(filterIdxInfo != null) {
        		int[] marks = new int[isRow ? report.getRowCount() : report.getColumnCount()];
        		markOldFilteredArray(vacas, beb, marks, isRow, false);
        		for(int i = 0; i < marks.length; i++) {
        			if(marks[i] == 1) {
	        			filterIdxInfo[i]--;
        			}
        		}
        	}
        	int[] idxs = new int[isRow ? report.getRowCount() : report.getColumnCount()];
        	if(filterIdxs != null) {
        		markNewFilteredArray(vacas, beb, idxs, filterIdxs, isRow, false);
        	}
        	// With no counters yet, the fresh 0/1 array becomes the worksheet's counter array
        	// itself.
        	if(filterIdxInfo == null) {
        		filterIdxInfo = idxs;
        		if(isRow) {
        			report.setRowFilterMarks(filterIdxInfo);
        		} else {
        			report.setColumnFilterMarks(filterIdxInfo);
        		}
        	} else {
        		for(int i = 0; i < idxs.length; i++) {
        			if(idxs[i] == 1) {
        				filterIdxInfo[i]++;
        			}
        		}
        	}
			// A list filter replaces any condition this box held from compare mode.
			FilterInfo info = report.getFilterInfo(cr);
			if(info != null) {
    			info.setCompare(null);
    		}
			jo.put("success", true);
        } else {
	    	Compare compare = null;
	    	if(StringUtils.isNotBlank(infoText)) {
	    		JSONObject infoJo = new JSONObject(infoText);
	    		if(infoJo.get("compare") != null) {
	    			compare = new Compare();
	    			compare.parseJSON(infoJo.getJSONObject("compare"));
	    		}
	    	}
	    	// The FilterInfo is created on first use. A null compare stored here clears the box's
	    	// condition.
	    	FilterInfo info = report.getFilterInfo(cr);
	    	if(info == null) {
	    		info = new FilterInfo();
	    		report.addFilterInfo(cr, info);
	    	}
    		info.setCompare(compare);
	    	boolean isRow = beb.getSortType() == 0;
	    	int[] filterIdxInfo = isRow ? report.getRowFilterMarks() : report.getColumnFilterMarks();
	    	if(filterIdxInfo != null) {
	    		int[] marks = new int[isRow ? report.getRowCount() : report.getColumnCount()];
	    		// Passing true also resets the formula results of cells that were hidden before.
	    		markOldFilteredArray(vacas, beb, marks, isRow, true);
	    		for(int i = 0; i < marks.length; i++) {
	    			if(marks[i] == 1) {
		    			filterIdxInfo[i]--;
	    			}
	    		}
	    	}
	    	// When the values are formula containers, this box's cells are recalculated first, and
	    	// only then is the condition evaluated against them.
	    	if(compare != null && vacas.length > 0 && vacas[0].getValue() instanceof FormulaContainer) {
	    		recalculateSpecialCells(beb, report, sessionIDInfor.getParameterMap4Execute());
	    	}
	    	int[] idxs = new int[isRow ? report.getRowCount() : report.getColumnCount()];
	    	markArray4Compare(vacas, beb, idxs, compare, isRow);
	    	// With a null compare, idxs stays all zero, so nothing new is counted.
	    	if(filterIdxInfo == null) {
	    		filterIdxInfo = idxs;
	    		if(isRow) {
	    			report.setRowFilterMarks(filterIdxInfo);
	    		} else {
	    			report.setColumnFilterMarks(filterIdxInfo);
	    		}
	    	} else if(compare != null) {
	    		for(int i = 0; i < idxs.length; i++) {
	    			if(idxs[i] == 1) {
	    				filterIdxInfo[i]++;
	    			}
	    		}
	    	}
	    	jo.put("success", true);
        }
    	// Recalculation runs only after all counters are updated, and its indexes are sent back as
    	// sidxs.
    	IntList list = report.recalculate4Filter(sessionIDInfor.getParameterMap4Execute(), report);
    	JSONArray ja = new JSONArray();
    	for(int i = 0; i < list.size(); i++) {
    		ja.put(list.get(i));
    	}
    	jo.put("sidxs", ja);
        jo.write(writer);
        writer.flush();
		writer.close();
    }
    
    private void recalculateSpecialCells(BoxElementBox beb, AnalysisRWorkSheet report, Map parameterMap) {
    	report.recalculateSpecialCells(parameterMap, new BoxCeIterator(beb));
	}

    /**
     * The NULL sentinel is compared as null, and a FormulaContainer as its formula. Values failing
     * the condition are hidden. Values that pass are left as they are, since the caller has
     * already undone the old filter.
     */
    private void markArray4Compare(ValueAndCellArray[] vacas, BoxElementBox flBEB, int[] marks, Compare compare, boolean isRow) {
    	if(compare == null) {
    		return;
    	}
    	for(int i = 0; i < vacas.length; i++) {
    		Object value = vacas[i].getValue();
    		if(value == ValueAndCellArrayComparator.NULL) {
    			value = null;
    		}
    		if(value instanceof FormulaContainer) {
    			value = ((FormulaContainer)value).getFormula();
    		}
    		if(!compare.eval(value)) {
    			AnalyCellElement[] cells = vacas[i].getCells();
    			for(int c = 0; c < cells.length; c++) {
    				AnalyCellElement cell = cells[c];
    				FT ft = new FT(-1,  -1);
    				areaAndFilter(cell, ft, flBEB, isRow, true, false);
					for(int rf = ft.from; rf < ft.to; rf++) {
						marks[rf] = 1;
					}
    			}
    			vacas[i].setFiltered(true);
    		}
    	}
    }
    
    /**
     * Filtering raises the cell's flState by one; clearing lowers it, but never below zero.
     * selfFilter changes only for cells that belong to flBEB. ft is widened recursively over the
     * rows or columns of the cell and all its son cells: a cell at row 4 with span 2 and a son at
     * row 6 gives [4,7).
     */
    private void areaAndFilter(AnalyCellElement cell, FT ft, BoxElementBox flBEB, boolean isRow, boolean filtered, boolean clearFilteredResult) {
		int flMark = cell.getFlState();
    	if(filtered) {
    		cell.setFlState(flMark + 1);
    		if(cell.getBoxElement().getBEB() == flBEB) {
				cell.setSelfFilter(true);
			}
    	} else {
    		if(flMark != 0) {
        		cell.setFlState(flMark - 1);
    		}
    		if(cell.getBoxElement().getBEB() == flBEB) {
    			cell.setSelfFilter(false);
			}
    		if(clearFilteredResult && cell.getValue() instanceof Formula) {
    			((Formula)cell.getValue()).setResult(null);
    		}
    	}
    	if(!isRow) {
    		if(ft.from == -1 || ft.from > cell.getColumn()) {
    			ft.from = cell.getColumn();
    		}
    		if(ft.to == -1 || ft.to < cell.getColumn() + cell.getColumnSpan()) {
    			ft.to = cell.getColumn() + cell.getColumnSpan();
    		}
    	} else {
    		if(ft.from == -1 || ft.from > cell.getRow()) {
    			ft.from = cell.getRow();
    		}
    		if(ft.to == -1 || ft.to < cell.getRow() + cell.getRowSpan()) {
    			ft.to = cell.getRow() + cell.getRowSpan();
    		}
    	}
    	for(int i = 0; i < cell.getSonBoxCESize(); i++) {
    		areaAndFilter(cell.getSonBoxCE(i), ft, flBEB, isRow, filtered, clearFilteredResult);
    	}
    }
    
    /**
     * Each cell gets its own range, so rows lying between two separate cells are not marked.
     */
    private void markArray(AnalyCellElement[] cells, BoxElementBox flBEB, int[] marks, boolean isRow, boolean filtered, boolean clearFilteredResult) {
		for(int c = 0; c < cells.length; c++) {
			AnalyCellElement cell = cells[c];
			FT ft = new FT(-1,  -1);
			areaAndFilter(cell, ft, flBEB, isRow, filtered, clearFilteredResult);
			for(int rf = ft.from; rf < ft.to; rf++) {
				marks[rf] = 1;
			}
		}
    }
    
    /**
     * Relies on filterIdxs having been range-checked by the caller.
     */
    private void markNewFilteredArray(ValueAndCellArray[] vacas, BoxElementBox flBEB, int[] marks, int[] filterIdxs, boolean isRow, boolean clearFilteredResult) {
    	for(int i = 0; i < filterIdxs.length; i++) {
			AnalyCellElement[] cells = vacas[filterIdxs[i]].getCells();
			markArray(cells, flBEB, marks, isRow, true, clearFilteredResult);
			vacas[filterIdxs[i]].setFiltered(true);
		}
    }
    
    /**
     * Only candidates currently flagged as filtered are undone, and their flags are cleared so
     * that a later call skips them.
     */
    private void markOldFilteredArray(ValueAndCellArray[] vacas, BoxElementBox flBEB, int[] marks, boolean isRow, boolean clearFilteredResult) {
		for(int i = 0; i < vacas.length; i++) {
			if(vacas[i].isFiltered()) {
				AnalyCellElement[] cells = vacas[i].getCells();
				markArray(cells, flBEB, marks, isRow, false, clearFilteredResult);
				vacas[i].setFiltered(false);
			}
		}
    }
}
