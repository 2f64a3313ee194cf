/*
 * Answers the "viewvalue" command by mapping between a dictionary widget's stored value and its
 * display value. A request with __value__ is looked up through getViewValue; otherwise a request
 * with __text__ goes through getModuleValue. The reply is a JSON object with a single "value" key,
 * or an empty object when the widget has no dictionary, nothing was found, or the lookup threw.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetGetViewValueAction extends WidgetAbstractAction {

	@Override
	protected String getResponseText(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor,
			Widget widget) throws JSONException {
		// A widget without a dictionary has nothing to map, so it gets an empty object rather than
		// an error.
		if (!(widget instanceof DictionaryContainer)) {
			return "{}";
		}
		String value = WebUtils.getHTTPRequestParameter(req, "__value__");
		String text = WebUtils.getHTTPRequestParameter(req, "__text__");
		DictionaryContainer dictionaryContainer = (DictionaryContainer)widget;
		Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
		JSONObject resObject = new JSONObject();
		Object viewValue = null;
		try {
			// __value__ wins when both are sent; with neither, viewValue stays null and the reply
			// is {}.
			if (value != null) {
				viewValue = dictionaryContainer.getViewValue(value, calculator, sessionIDInfor, req);
			} else if (text != null) {
				viewValue = dictionaryContainer.getModuleValue(text, calculator, sessionIDInfor, req);
			}
			if (viewValue != null) {
				resObject.put("value", viewValue);
			}
		} catch (Exception e) {
			// A lookup failure gives the same {} as a miss, so the client cannot tell the two
			// apart.
			return "{}";
		}
		
		return BaseUtils.jsonEncode(resObject);
	}

	public String getCMD() {
		return "viewvalue";
	}

}
