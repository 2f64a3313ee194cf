/*
 * Returns one module node's show info as JSON for the current user. createI18NModuleName first
 * walks the tree depth first and replaces each node's "text" with the name for the request locale.
 * Under the US locale it also removes two modules from their parent's "ChildNodes".
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainGetModuleItemAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "getmoduleitems";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// Long.valueOf throws when "id" is missing or not numeric, and the request then fails
		// before anything is written.
		JSONObject jo = ModuleControl.getInstance().getModuleNodeShowInfo(Long.valueOf(id), ServiceUtils.getCurrentUserID(req));
		createI18NModuleName(jo, req.getLocale());
		jo.write(writer);
		writer.flush();
		writer.close();
	}
	
	/**
	 * Returns false when the caller should remove this node, while a null node counts as kept. The
	 * root's result is ignored, so the root itself is never removed.
	 */
	private boolean createI18NModuleName(JSONObject jo, Locale locale) throws JSONException{
		if(jo == null) {
			return true;
		}
		int id = jo.optInt("id");
		String moduleName = Inter.getLocText(FSConstants.MODULEID.I18NMAP.get(id).toString(), locale);
		if(moduleName != null) {
			jo.put("text", moduleName);
		}
		
		// A node marked for removal is not descended into, so its children are left as they are.
		if(needRemoveWhenUS(locale,id)){
			return false;
		}
		JSONArray childnodes = jo.optJSONArray("ChildNodes");
		
		if (childnodes != null) {
			for (int i = 0; i < childnodes.length(); i++) {
				JSONObject node = (JSONObject) childnodes.get(i);
				boolean isContinue = createI18NModuleName(node, locale);
				if(!isContinue){
					childnodes.remove(i);
					// Stepping back one index makes the loop visit the element that shifted into
					// slot i. For example, removing index 2 of 4 moves the old index 3 to index 2.
					i--;
				}
			}
		}
		return true;
	}
	
	private boolean needRemoveWhenUS(Locale locale,int moduleId){
		//美国locale下隐藏模块7和13
		return ComparatorUtils.equals(java.util.Locale.US, locale) && 
				(moduleId == FSConstants.MODULEID.BSDESIGNER || moduleId == FSConstants.MODULEID.PROCESS);
	}

}
