/*
 * Answers the "getdata" widget command by building the widget's JSON data array with a session
 * calculator and returning that array encoded as text.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetGetJsonDataAction extends WidgetAbstractAction {

	public String getCMD() {
		return "getdata";
	}
	
	@Override
	protected String getResponseText(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor,
			Widget widget) throws Exception {
		Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
		// Precondition: the widget must be a FieldEditor, because it is cast without a type check.
		JSONArray resArray = ((FieldEditor)widget).createJSONData(sessionIDInfor, calculator, req);
		return BaseUtils.jsonEncode(resArray);
	}
	
	

}
