/*
 * Handles "refresh_w_data" by recalculating one shown sheet of the session and returning the
 * changed cells as JSON. The sheet comes from "reportIndex" (default 0). Each changed cell is sent
 * with its column, row and value, and a formula's computed result is sent in place of the formula.
 * Errors while building the reply are logged and sent as an error object.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报从后台刷新重算后的数据.
 */
public class WriteRefreshDataAction implements ActionCMD {
	
	/**
	 * 获取命令.
	 * @return 命令.
	 */
    public String getCMD() {
        return "refresh_w_data";
    }

	/**
	 * 填报从后台刷新重算后的数据..
	 * @param req  请求
	 * @param res  响应
	 * @param sessionID 会话id
	 * @throws Exception 处理或写响应出错时抛出异常
	 */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        //报表超时
        if(sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        //得到当前编辑的报表
		int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ECReport report = (ECReport)sessionIDInfor.getReport2Show(reportIndex);
        // The sheet is cast to AbstractResECWorkSheet to recalculate with the session's execute
        // parameters; this runs outside the try, so its exceptions propagate instead of producing
        // the error object.
        List changeCEs = ((AbstractResECWorkSheet)report).recalculate(report, sessionIDInfor.getParameterMap4Execute(), true);
		PrintWriter writer = WebUtils.createPrintWriter(res);
        //重算后的数据,根据客户端的要求,需要用JSONArray格式表示
		try {
			JSONArray ja = new JSONArray();
			int len = changeCEs.size();
			for (int i = 0; i < len; i++) {
				CellElement ce = ((RelationElem) changeCEs.get(i)).getCell();
				JSONObject jo = new JSONObject();
				jo.put("col", ce.getColumn());
				jo.put("row", ce.getRow());
				Object value = ce.getValue();
                // Formula cells report their computed result, not the formula itself.
                if (value instanceof ResultFormula) {
                	value = ((ResultFormula)value).getResult();
                }
				// Example reply: {"success":true,"array":[{"col":1,"row":3,"cv":...}]}.
				jo.put("cv", WebUtils.object2JSONable(value));
				ja.put(jo);
			}
            JSONObject rejo = new JSONObject();
            rejo.put("success", true);
            rejo.put("array", ja);
            rejo.write(writer);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(),e);
			JSONObject jo = new JSONObject();
			jo.put("error", e.getMessage());
			jo.write(writer);
		}
        writer.flush();
		writer.close();
    }

}
