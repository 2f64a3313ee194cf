/*
 * Serves the "view_get_filter_item" command, which reads the grouping that view_get_filter_info
 * cached in the session for the requested block. It reports the sorted indices of the groups
 * marked filtered as "fitems", and the smallest and largest group value as "start" and "end". When
 * the first group holds a formula, it also sends the full item list. If nothing is cached yet, or
 * the cache is empty, only an empty JSON object is written.
 */
package com.fr.web.core.service;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到过滤项的信息
 */
public class ViewGetFilterItemAction extends ViewAction implements ActionCMD {
	public String getCMD() {
		return "view_get_filter_item";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		BoxElementBox beb = getBEB4Filter(req, sessionIDInfor);

		JSONObject jo = new JSONObject();

		PrintWriter writer = WebUtils.createPrintWriter(res);
		if (beb == null) {
			jo.put("error", "Wrong Submit Info!");
		} else {		
			try {
				Map infoMap = (Map) sessionIDInfor.getAttribute("fr_analy_filterinfo");
				if(infoMap != null){
					ValueAndCellArray[] vacas = (ValueAndCellArray[]) infoMap.get(beb);
					// ArrayUtils.isEmpty covers both a missing entry for this block and a block
					// that produced zero groups, so vacas[0] is safe below.
					if(!ArrayUtils.isEmpty(vacas)){
						JSONArray fJa = new JSONArray();
						Object start = null, end = null;
						for(int i = 0; i < vacas.length; i++){
							// The indices put in fitems match the "value" indices that
							// view_get_filter_info sent for the same cached array.
							if(vacas[i].isFiltered()){
								fJa.put(i);
							}
							Object value = vacas[i].getValue();
							// Formula groups are left out of the range in this pass. Utils.min and
							// Utils.max fold the plain values, with the first value seeding both
							// start and end.
							if(!(value instanceof FormulaContainer)){
								start = start == null ? value : Utils.min(value, start);
								end = end == null ? value : Utils.max(value, end);
							}
						}
						jo.put("fitems", fJa);
						
						// The full list is sent only when the first sorted group is a formula.
						// Formula results are unwrapped to their computed values and then also
						// widen start and end.
						if(vacas[0].getValue() instanceof FormulaContainer){
							JSONArray ja = new JSONArray();
							for (int i = 0; i < vacas.length; i++) {
								ValueAndCellArray vaca = vacas[i];
								Object value = vaca.getValue();
								if(value instanceof FormulaContainer){
									value = ((FormulaContainer)value).getFormula().getResult();
								}
								
								ja.put(new JSONObject().put("value", i).put("text", value).put("count", vaca.getCells().length));
								start = start == null ? value : Utils.min(value, start);
								end = end == null ? value : Utils.max(value, end);
							}
							
							jo.put("items", ja);
						}
						
						// A Timestamp is replaced by a plain Date carrying the same milliseconds
						// before it goes into the JSON. A value that is already a Date passes
						// through unchanged.
						if(start instanceof Timestamp){
							start = new Date(((Timestamp)start).getTime());
						}
						
						if(end instanceof Timestamp){
							end = new Date(((Timestamp)end).getTime());
						}
						jo.put("start", start);
						jo.put("end", end);
					}
				}
			} catch (UnsupportedOperationException e) {
				jo.put("error", e.getMessage());
			}
		}

		jo.write(writer);

		writer.flush();
		writer.close();
	}
}
