/*
 * Serves the "view_sort" command, which reorders the rows or columns of one analysis block in
 * place in the session's result sheet. sort reads the request parameters, builds an AnalysisSort,
 * and picks the direction from the block's sort type. __sort then groups the block's cells by lead
 * area and sorts each group. It moves the cells and rewrites the row heights or column widths, the
 * mapping array and the filter marks to match the new order. The client gets only "success" or
 * "failure" as plain text.
 */
package com.fr.web.core.service;

import com.fr.cache.list.IntList;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.core.cal.NE;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;
import com.fr.view.AnalysisSort;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewSortAction extends ViewAction implements ActionCMD {

	public String getCMD() {
		return "view_sort";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// The reply is plain text, not JSON. "failure" covers a block that is not analysable and a
		// block with no lead block.
		writer.write(sort(req, sessionIDInfor) ? "success" : "failure");
		
		writer.flush();
		writer.close();
	}
	
	/**
	 * 对于某个分析块进行排序
	 * @param req 请求
	 * @param sessionIDInfor 编码信息
	 * @return 是否排序成功
	 */
	private boolean sort(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
		// Each of st, dir, col, row and reportIndex must be an integer, or parseInt throws
		// NumberFormatException out of the action. reg is optional.
		int sortType = Integer.parseInt(req.getParameter("st"));
		int dir = Integer.parseInt(req.getParameter("dir"));
		int col = Integer.parseInt(req.getParameter("col"));
		int row = Integer.parseInt(req.getParameter("row"));
		int reportIndex = Integer.parseInt(req.getParameter("reportIndex")) ;
		String reg = WebUtils.getHTTPRequestParameter(req, "reg");
		
		ResultReport resultReport = sessionIDInfor.getReport2Show(reportIndex);
		AnalysisRWorkSheet report = (AnalysisRWorkSheet)resultReport;
		AnalyCellElement cell = report.getAnalyCellElement(col, row);
		BoxElementBox beb = cell.getBoxElement().getBEB();

		JSONObject jo = new JSONObject();
		jo.put("reportIndex", reportIndex);
		
		// This JSON exists only as input to AnalysisSort.parse and is never sent back. A present
		// "reg" gives type 1 with reg; otherwise it is type 0 with the numeric sortType. dir is
		// always included.
		if(reg != null){
			jo.put("reg", reg);
			jo.put("type", 1);
		} else {
			jo.put("type", 0);
			jo.put("sortType", sortType);
		}
		jo.put("dir", dir);
		
		AnalysisSort analysisSort = AnalysisSort.parse(jo);

		// Blocks whose analysis type is zero or below are not sorted, even though the AnalysisSort
		// has already been built.
		if(beb.getAnalysisType() <= 0){
			return false;
		}
		
		// Sort type 0 sorts along the left lead and 1 along the upper lead. For type 2, dir
		// decides: dir 0 uses left and dir 1 uses up. Any other combination, such as type 2 with
		// dir 2, changes nothing and still reports success.
		if ((beb.getSortType() == 0) ||  (beb.getSortType() == 2 && dir == 0)) {
			//需要按照左领着按列过滤,只能过滤列或者按行过滤,只能过滤行
			return __sort(report, cell, analysisSort, true);
		} else if ((beb.getSortType() == 1) || (beb.getSortType() == 2 && dir == 1)) {
			return __sort(report, cell, analysisSort, false);
		} else {
			return true;
		}
	}
	
	/**
	 * 排序
	 * @param report 报表块
	 * @param cell 单元格
	 * @param analysisSort 排序类型
	 * @param isLeft 是否按左领着的
	 * @return 是否排序成功
	 */
	private boolean __sort(AnalysisRWorkSheet report, AnalyCellElement cell, AnalysisSort analysisSort, boolean isLeft) {
		// When isLeft is true, rows are moved; otherwise columns are moved. Every size, mapping
		// and filter array below follows that same axis.
		BoxElementBox beb = cell.getBoxElement().getBEB();
		BoxElementBox leadBEB = isLeft ? beb.getLeftLeadBEB() : beb.getUpLeadBEB();
		if(leadBEB == null){
			//没有领着的不能排序
			return false;
		}
		// Only the first son element of the lead block is inspected to decide how the cells are
		// grouped.
		NE ne = isLeft ? leadBEB.getSonBoxElement()[0].getLeftNE() : leadBEB.getSonBoxElement()[0].getUpNE();
		NE upNE = isLeft ? cell.getUpNE() : cell.getLeftNE();
		Map rectMap = null;
		if(ne == null){
			//领着是公式的，只能整个分析块排序
			rectMap = new HashMap(1);
			AreaCellAndBeginPoint acabp = new AreaCellAndBeginPoint();
			// The whole block becomes one group stored under a fresh Object key. collectCellAreas
			// receives that group directly, so every cell is sorted together.
			rectMap.put(new Object(), acabp);
			IntList pathList = getParPath(beb, leadBEB);
			BoxElement[] bes = beb.getSonBoxElement();
			for (int i = 0; i < bes.length; i++) {
				BoxElement be = bes[i];
				if (be != null) {
					Iterator cell_it = be.getResultBoxIterator();
					collectCellAreas(cell_it, isLeft, rectMap, upNE, pathList, acabp);
				}
			}
		} else {
			IntList pathList = getParPath(beb, leadBEB);
			
			// The groups come from createParCellList on the block that owns ne. A null acabp is
			// passed to collectCellAreas so it files each cell into these existing groups.
			BoxElementBox parBEB = ((AnalyCellElement)ne).getBoxElement().getBEB();
			rectMap = createParCellList(parBEB);
			BoxElement[] bes = beb.getSonBoxElement();
			for (int i = 0; i < bes.length; i++) {
				BoxElement be = bes[i];
				if (be != null) {
					Iterator cell_it = be.getResultBoxIterator();
					collectCellAreas(cell_it, isLeft, rectMap, upNE, pathList, null);
				}
			}
		}
		
		Set keySet = rectMap.keySet();
		Iterator it = keySet.iterator();
		
		List allChangeList = new ArrayList(rectMap.size());
		while(it.hasNext()){
			//主要是将单元格和矩形分布开来
			AreaCellAndBeginPoint acabp = (AreaCellAndBeginPoint)rectMap.get(it.next());//每一个领着树
			// Each group is sorted on its own, so entries never move from one lead group into
			// another.
			analysisSort.sort(acabp.getList());
			
			allChangeList.add(acabp);
		}
		
		// The result arrays are sized to the whole sheet axis. Slots that no group touches stay
		// null or 0, and the loop at the end treats them as unchanged.
		int size = isLeft ? report.getRowCount() : report.getColumnCount();
		UNIT[] unitSizeSortResult = new UNIT[size];
		int[] unitMappingSortResult = new int[size];
		int[] unitMappingArray = isLeft ? report.getRowMappingArray() : report.getColumnMappingArray();
		int[] filterIdxInfo = isLeft ? report.getRowFilterMarks() : report.getColumnFilterMarks();
		int[] unitFilterSortResult = filterIdxInfo != null ? new int[size] : null;
		
		for(int a = 0; a < allChangeList.size(); a++){
			AreaCellAndBeginPoint acabp = (AreaCellAndBeginPoint) allChangeList.get(a);
			List srList = acabp.getList();
			
			int st = acabp.getBeginPoint();
			for(int i = 0; i < srList.size(); i++){
				CellAndIndex cai = (CellAndIndex) srList.get(i);
				// Shifts the entry to the group's current write position. For example, if the
				// group begins at row 10 and an entry spans rows 14 to 16 (from 14, to 16), the
				// offset is -4 and the entry lands on rows 10 and 11. st then advances by 2, to
				// 12, for the next entry.
				int offset =  st - (isLeft ? cai.getRft().from : cai.getCft().from);
				List collectList = cai.getCollectList();
				for(int li = 0; li < collectList.size(); li++){
					AnalyCellElement boxce = (AnalyCellElement) collectList.get(li);

					// The cell is removed at its old position and added back only after its row or
					// column changes, so the sheet indexes it at the new place.
					report.removeCellElement(boxce);
					
					if(isLeft){
						boxce.setRow(boxce.getRow() + offset);
					} else {
						boxce.setColumn(boxce.getColumn() + offset);
					}
					
					report.addCellElement(boxce, true);
				}
				
				FT tarFT = isLeft ? cai.getRft() : cai.getCft();
				for(int j = tarFT.from; j < tarFT.to; j++){
					// Sizes, mappings and filter marks are read from the original positions j.
					// Nothing is written back until every group is processed, so these reads never
					// see values that have already been moved.
					unitSizeSortResult[j + offset] = isLeft ? report.getRealRowHeight(j) : report.getRealColumnWidth(j);
					//1 - based, for check
					unitMappingSortResult[j + offset] = unitMappingArray[j] + 1;
					if(filterIdxInfo != null) {
						unitFilterSortResult[j + offset] = filterIdxInfo[j] + 1;
					}
				}
				
				// The next entry starts right after this one, which packs the sorted entries back
				// to back from the group's begin point.
				st += tarFT.to - tarFT.from;
			}
		}
		
		// Applying the results only after all groups are placed keeps the earlier reads
		// consistent. A null size slot leaves that row height or column width as it was.
		for(int i = 0; i < unitSizeSortResult.length; i++){
			if(unitSizeSortResult[i] != null){
				if(isLeft){
					report.setRowHeight(i, unitSizeSortResult[i]);
				} else {
					report.setColumnWidth(i, unitSizeSortResult[i]);
				}
			}
			
			// Slots still 0 were not moved and keep their old mapping. A stored value of m+1 is
			// written back as m, so an original mapping of 0 survives.
			if(unitMappingSortResult[i] > 0){
				unitMappingArray[i] = unitMappingSortResult[i] - 1;
			}
			
			if(unitFilterSortResult != null && unitFilterSortResult[i] > 0) {
				filterIdxInfo[i] = unitFilterSortResult[i] - 1;
			}
		}
		
		return true;
	}
}
