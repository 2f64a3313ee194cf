/*
 * Default RequestParameterHandler, used by DataUtils when no other handler is registered. It reads
 * a named value from request parameters, request attributes, the JSON text in the "__parameters__"
 * request parameter, or the HTTP session. Each method returns null when the value is absent. A
 * single lazily created instance is shared.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.RequestParameterHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultRequestParameterHandler implements RequestParameterHandler {
	
	private static DefaultRequestParameterHandler instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static DefaultRequestParameterHandler getInstance() {
		if (instance == null) {
			instance = new DefaultRequestParameterHandler();
		}
		return instance;
	}
	
	public Object getParameterFromRequest(HttpServletRequest req, String name) {
		return req.getParameter(name);
	}
	
	public Object getParameterFromAttribute(HttpServletRequest req, String name) {
		return req.getAttribute(name);
	}
	
	public Object getParameterFromJSONParameters(HttpServletRequest req, String paraName) {
		Object returnValue = null;
        // 从js提交的__parameters__ JSON中取参数
        String typeSensitiveParameter = req.getParameter("__parameters__");
        // The JSON is decoded and parsed again on every call; without "__parameters__" the result
        // is null.
        if (typeSensitiveParameter != null) {
        	   // 这里有可能会因为typeSensitiveParameter的内容问题导致无效，大家都知道最大问题的一般还是中文的问题了
            try {
            	typeSensitiveParameter = CodeUtils.decodeText(typeSensitiveParameter);
            	Map tMap = GeneralUtils.jsonString2Map(typeSensitiveParameter);
                // The value of "SUBJECT" is rendered as a template with a new Calculator, so #{}
                // references to other parameters are replaced.
                if (ComparatorUtils.equals(paraName, "SUBJECT")) {
                	// SUBJECT 的参数比较特殊，可以在其中使用#{}引用其他参数。
                    returnValue = TemplateUtils.render((String)tMap.get(paraName), Calculator.createCalculator());
                } else {
                	returnValue = tMap.get(paraName);
                }
            } catch (JSONException ignore) {
                // 千万不可以记下typeSensitiveParameter的值，data参数经常会很大很大的哦~
            } catch (Exception e) {
                // 这个一般是内部逻辑识别错误引起的，要记录一下才不杯具啊
            	FRLogger.getLogger().info(paraName);
            }
        }
		// After a parse error or any other exception the result stays null; JSON errors are not
		// logged at all, and other errors log only the parameter name.
		return returnValue;
	}
	
	public Object getParameterFromSession(HttpServletRequest req, String paraName) {
		Object returnValue = null;
		// Passing false means a lookup never creates a session; with no session the result is
		// null.
		HttpSession httpSession = req.getSession(false);
        if (httpSession != null) {
        	returnValue =  httpSession.getAttribute(paraName);
        }
        return returnValue;
	}
}
