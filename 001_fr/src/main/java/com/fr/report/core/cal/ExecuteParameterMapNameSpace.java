/*
 * Answers calculator variable lookups from a map of submitted parameters, built from either a
 * Parameter array or a Map.
 */
package com.fr.report.core.cal;

import com.fr.base.Parameter;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 执行时的提交参数映射
 */
public class ExecuteParameterMapNameSpace extends AbstractNameSpace {

	private CalculatorMap paramterMap;

	public static ExecuteParameterMapNameSpace create(Parameter[] parameters) {
		return new ExecuteParameterMapNameSpace(CalculatorMap.create(parameters));
	}

	public static ExecuteParameterMapNameSpace create(Map parameterMap) {
		return new ExecuteParameterMapNameSpace(CalculatorMap.create(parameterMap));
	}

	private ExecuteParameterMapNameSpace(CalculatorMap paramMap) {
		this.paramterMap = paramMap;
	}

	public Object getVariable(Object var, CalculatorProvider calculator) {
		if (null == var) {
			return null;
		}
		// Any key is looked up by its string form with one leading $ removed, so $region and
		// region find the same entry.
		var = var.toString();
		
		if(((String)var).startsWith("$")) {
			var = ((String)var).substring(1);
		}
		
		Object returnValue = paramterMap.get(var);

		// A null or empty value triggers a second lookup under the UTF-8 URL-encoded name, e.g. a
		// b becomes a+b. That second result is returned even when it is null.
		if (returnValue == null || StringUtils.isEmpty(returnValue.toString())) {
			try {
				returnValue = paramterMap.get(URLEncoder.encode(var.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Encode 不会有错误
			}
		}

		return returnValue;

	}

}
