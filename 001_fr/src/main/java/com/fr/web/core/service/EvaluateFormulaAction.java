/*
 * Evaluates a formula sent as expression against the report session named by sessionID, with that
 * session's table data and namespace in scope. It answers with a JSON object that holds the value
 * under result.
 */
package com.fr.web.core.service;

import com.fr.data.TableDataSource;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行计算公式
 *
 */
public class EvaluateFormulaAction implements ActionCMD{

	@Override
	public String getCMD() {
		return "evaluate_formula";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String formula = WebUtils.getHTTPRequestParameter(req, "expression");
		Object result = null;
		try{
			Calculator c = Calculator.createCalculator();
			SessionIDInfor rsii = SessionDealWith.getSessionIDInfor(sessionID);
			// Table data and the session namespace must be set before evalValue so that names in
			// the formula resolve against this session.
			c.setAttribute(TableDataSource.class, rsii.getTableDataSource());
			c.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));
			// An evaluation error is swallowed and result stays null, so a bad formula still gets
			// a reply of the same shape.
			result = c.evalValue(formula);
		}catch(UtilEvalError e){
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		jo.put("result", result);
		jo.write(writer);
		writer.flush();
		writer.close();
	}
	
}
