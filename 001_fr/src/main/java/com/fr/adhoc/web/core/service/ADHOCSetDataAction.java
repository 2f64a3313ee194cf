/*
 * Handles the data_ac_set command by rendering the adhocdata HTML template with a single needTitle
 * flag taken from the request.
 */
package com.fr.adhoc.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCSetDataAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String needTitle = req.getParameter("needTitle");
		
		Map<String, Boolean> map = new HashMap<String, Boolean>();

		// Only the text false, in any letter case, turns the title off; a missing parameter or any
		// other value gives true.
		if("false".equalsIgnoreCase(needTitle)){
			map.put("needTitle", new Boolean(false));
		}else{
			map.put("needTitle", new Boolean(true));
		}

		WebUtils.writeOutTemplate("/com/fr/adhoc/web/core/html/adhocdata.html", res, map);
	}
	
	public String getCMD(){
		return "data_ac_set";
	}
}
