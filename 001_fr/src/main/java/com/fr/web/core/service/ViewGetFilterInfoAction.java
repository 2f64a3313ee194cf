/*
 * Serves the "view_get_filter_info" command by finding the analysis block a filter request points
 * at and grouping that block's result cells by value. It answers with JSON that describes the
 * distinct values. The grouped array is cached in the session attribute "fr_analy_filterinfo", in
 * a map keyed by the block. view_get_filter_item and view_group_gettype only read that cache and
 * never fill it, so this command has to run first for them to return anything. A value type that
 * cannot be compared aborts the grouping, and the response then carries an "error" entry.
 */
package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.core.cal.CommonBEB;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewGetFilterInfoAction extends ViewAction implements ActionCMD {
	public String getCMD() {
		return "view_get_filter_info";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		BoxElementBox beb = getBEB4Filter(req, sessionIDInfor);
		// A missing or non-numeric reportIndex makes parseInt throw NumberFormatException out of
		// this method. A sheet that is not an AnalysisRWorkSheet fails the cast on the next line.
		ResultReport rp = sessionIDInfor.getReport2Show(Integer.parseInt(req.getParameter("reportIndex")));
		AnalysisRWorkSheet report = (AnalysisRWorkSheet)rp;

		JSONObject jo = new JSONObject();

		PrintWriter writer = WebUtils.createPrintWriter(res);
		if (beb == null) {
			jo.put("error", "Wrong Submit Info!");
		} else {
			// The map is created lazily and stored back in the session, so later requests in the
			// same session reuse the grouping computed here.
			Map infoMap = (Map) sessionIDInfor.getAttribute("fr_analy_filterinfo");
			if (infoMap == null) {
				infoMap = new HashMap();
				sessionIDInfor.setAttribute("fr_analy_filterinfo", infoMap);
			}			
			
			try {
				// The grouping is computed once per block and reused. A cached result is returned
				// as is, even if the cells have changed since it was built.
				ValueAndCellArray[] vacas = (ValueAndCellArray[]) infoMap.get(beb);
				if (vacas == null) {
					vacas = getAllSons4BEB(beb, sessionIDInfor);
					infoMap.put(beb, vacas);
				}
				
				jo.put("analysissupport", beb.getColName4ADHOCGroup() != null);
				jo.put("isnotresult", beb.getColName4ADHOCGroupResult() == null);
				
				// The item list is sent only for 100 distinct values or fewer. For example, 150
				// distinct values give islist false and no "items" entry, while exactly 100 still
				// produce the list.
				if (vacas.length > 100) {
					jo.put("islist", false);
				} else {
					jo.put("islist", true);
					JSONArray ja = new JSONArray();
					for (int i = 0; i < vacas.length; i++) {
						ValueAndCellArray vaca = vacas[i];
						Object value = vaca.getValue();
						if(value instanceof FormulaContainer){
							value = ((FormulaContainer)value).getFormula().getResult();
						}
						
						// "value" is the position i in the sorted cached array, not the cell value
						// itself. view_get_filter_item reports its filtered indices against the
						// same positions. "count" is the number of cells grouped under that value.
						ja.put(new JSONObject().put("value", i).put("text", value).put("count", vaca.getCells().length));
					}
					
					jo.put("items", ja);
				}
				
				// Any existing comparison filter is looked up by the block's anchor column and
				// row, so the client can show the condition currently applied.
				ColumnRow cr = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
				FilterInfo info = report.getFilterInfo(cr);
				if(info != null && info.getCompare() != null){
					jo.put("compare", info.getCompare().createJSON());
				}
			} catch (UnsupportedOperationException e) {
				jo.put("error", e.getMessage());
			}
		}

		jo.write(writer);

		writer.flush();
		writer.close();
	}
	
	/**
	 * Builds the sorted groups for the block. It walks every result cell of each son element and
	 * maps each value to the list of cells that hold it. It then turns the map into a
	 * ValueAndCellArray array and sorts it with ValueAndCellArrayComparator.
	 */
	private ValueAndCellArray[] getAllSons4BEB(BoxElementBox beb, ReportSessionIDInfor sessionIDInfor) throws UnsupportedOperationException {
		BoxElement[] bes = beb.getSonBoxElement();
		boolean v = beb.getSortType() == 0;//需要按照左领着按列过滤,只能过滤列或者按行过滤,只能过滤行
		BoxElementBox leadBEB = v ? beb.getLeftLeadBEB() : beb.getUpLeadBEB();

		// Without a lead block in the chosen direction there is nothing to group by. The empty
		// array still gets cached by the caller and produces an empty item list.
		if (leadBEB == null) {
			return new ValueAndCellArray[0];
		}
		
		IntList pathList = getParPath(beb, leadBEB);
		
		Map valueMap = new HashMap();
		// Filtered marks are tracked only for CommonBEB blocks. For any other block, filteredMap
		// stays null and no group is ever marked filtered.
		boolean check = (beb instanceof CommonBEB);
		Map filteredMap = null;
		if(check){
			filteredMap = new HashMap();
		}
		if (!ArrayUtils.isEmpty(bes)) {
			for (int i = 0; i < bes.length; i++) {
				BoxElement be = bes[i];
				if (be != null) {
					for (Iterator cell_it = be.getResultBoxIterator(); cell_it.hasNext();) {
						AnalyCellElement acell = (AnalyCellElement) cell_it.next();
						Object value = acell.getValue();
						Object res;
						if(value instanceof Formula){
							//得到公式计算的结果
							res = ((Formula)value).getResult();
						}else{
							res = value;
						}
						//利用数据库的数据是可以比较的
						if (res != null && !(res instanceof Primitive) && !(res instanceof String)
								&& !(res instanceof Number) && !(res instanceof Boolean)
								&& !(res instanceof Date) && !(res instanceof java.sql.Date)) {
							// The check uses the formula result, so a formula cell passes when its
							// result is one of the listed types. Null results are allowed as well.
							throw new UnsupportedOperationException("Unsupported Value Type : " + value.getClass().getName());
						}
						List cellList;
						// All null cells share one group, keyed by
						// ValueAndCellArrayComparator.NULL.
						if(value == null){
							value = ValueAndCellArrayComparator.NULL;
						}
						// Each formula cell gets a fresh FormulaContainer and a fresh one-element
						// list, so it is not looked up against earlier groups the way plain values
						// are.
						if (value instanceof Formula) {//公式就认为是动态的，一般是样式的变化
							cellList = new ArrayList(1);
							value = new FormulaContainer((Formula) value);
							valueMap.put(value, cellList);
						} else {
							cellList = (List) valueMap.get(value);
							if (cellList == null) {
								cellList = new ArrayList(4);
								valueMap.put(value, cellList);
							}
						}
						// A single self-filtered cell is enough to mark its whole value group as
						// filtered.
						if(check && acell.isSelfFilter()){
							filteredMap.put(value, FILTERED_OBJ);
						}
						// The list stores the cell that getParBoxCe returns for acell along the
						// path to the lead block, not acell itself.
						acell = getParBoxCe(acell, pathList);
						cellList.add(acell);
					}
				}
			}
		}

		Set keySet = valueMap.keySet();
		Iterator keyIt = keySet.iterator();
		// The array length equals the number of distinct keys, and the loop fills each slot
		// exactly once.
		ValueAndCellArray[] vacas = new ValueAndCellArray[valueMap.size()];
		for(int idx = 0; keyIt.hasNext(); ) {
			Object value = keyIt.next();
			List list = (List)valueMap.get(value);
			vacas[idx] = new ValueAndCellArray(value, (AnalyCellElement[]) list.toArray(new AnalyCellElement[list.size()]));
			if(check && filteredMap.get(value) != null){
				vacas[idx].setFiltered(true);
			}
			idx++;
		}
		
		// The sort fixes the index of every group. The "value" indices sent to the client and the
		// "fitems" from view_get_filter_item both rely on this order.
		Arrays.sort(vacas, ValueAndCellArrayComparator.getInstance());

		return vacas;
	}
}
