/*
 * Serves the "view_group_gettype" command, which tells the client the kind of value a block's
 * groups hold. It reads the grouping that view_get_filter_info cached under "fr_analy_filterinfo"
 * and classifies the first group's value. No "type" entry is written when nothing is cached for
 * the block yet, or when the block has no groups.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分组的Value的类型
 */
public class ViewGroupGetTypeAction extends ViewAction implements ActionCMD {
	public String getCMD() {
		return "view_group_gettype";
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
					if(!ArrayUtils.isEmpty(vacas)) {
						// Only the first sorted group is inspected, so the reported type stands
						// for the whole block.
						jo.put("type", getCellValueType(vacas[0].getValue()));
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

	/**
	 * Returns 0 for any Number and 1 for any java.util.Date, which includes java.sql.Date and
	 * Timestamp as subclasses. Everything else, such as a String or a Boolean, returns 2. A
	 * FormulaContainer is classified by its formula's result, so a formula that yields a number
	 * gives 0.
	 */
	private static int getCellValueType(Object value){
		if(value instanceof Number){
			return 0;
		} else if(value instanceof Date){
			return 1;
		} else if(value instanceof FormulaContainer){
			return getCellValueType(((FormulaContainer)value).getFormula().getResult());
		} else {
			return 2;
		}
	}
}
