/*
 * Handles command se_executeClass, which reports whether a class name can serve as a task's
 * execute condition. The answer is written as a JSON object with a single isValid boolean.
 */
package com.fr.schedule.web;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ExecuteCondition;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行类判断
 *
 */
public class ScheduleExecuteClassAction extends ActionNoSessionCMD {


	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String executeClass = req.getParameter("executeClass");
		boolean result = testClassName(executeClass);
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("isValid", result);
		printWriter.print(jsonObject);
		printWriter.flush();
		printWriter.close();

		
	}
	
	/**
	 * A name passes only if the class loads, is assignable to ExecuteCondition and can be
	 * instantiated with its no-argument constructor; any exception while loading or constructing
	 * yields false rather than an error response.
	 */
	private boolean testClassName(String className) {
		try {
			Class<?> clazz = GeneralUtils.classForName(className);
			if (clazz == null || !ExecuteCondition.class.isAssignableFrom(clazz)) {
				return false;
			}
			// The instance only proves that construction succeeds and is then discarded.
			ExecuteCondition executeClass = (ExecuteCondition)clazz.newInstance();
			return true;
		} catch(Exception e) {
			return false;
		}
		
	}
		

	@Override
	public String getCMD() {
		return "se_executeClass";
	}
	

}
