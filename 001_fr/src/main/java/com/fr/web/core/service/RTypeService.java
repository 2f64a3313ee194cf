/*
 * Builds the loading page for a report session by filling loading.tpl with a map of values and
 * writing it out. dealWithLoading collects the panel type, one lazy-loaded, closable tab per named
 * report, the parameter-panel config from config4ParameterPanel, the workbook's browser
 * background, the panel's main script text and an optional single-sheet index. It then renders the
 * page and closes the writer. config4ParameterPanel returns an empty object unless the parameter
 * window applies, and when it does apply it also stores the parameter UI on the session under
 * "paramsheet".
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.core.ReportUtils;
import com.fr.stable.Actor;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSession;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 展示加载页面
 */
public abstract class RTypeService {
	//显示加载页面
	public static void dealWithLoading(Repository repository, PrintWriter writer, Actor policy, boolean __pi__) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		
		String rtype = policy.panelType();
		map.put("rtype", rtype);
		int reportCount = policy.getReportCountInRepo(repository);
		JSONArray ja = new JSONArray();
		// Reports with a null name get no tab, and the id appends the index, so two reports both
		// named "Sales" get the ids "Sales0" and "Sales1".
		for (int i = 0; i < reportCount; i++) {
			String title = ((ReportSession) RepositoryHelper.getSessionIDInfor(repository)).getReportName(i);
			if (title != null) {
				ja.put(new JSONObject().put("id", title + i).put("lazyload", true).put("closable", true).put("title", title));
			}
		}
		map.put("sheets", ja);
		map.put("param", config4ParameterPanel(repository, __pi__));
 		map.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(((ReportSession) RepositoryHelper.getSessionIDInfor(repository)).getContextBook()), repository));
 		
 		map.put("rtype_js", BaseUtils.readResourceAsString(policy.mainJavaScriptPath()));
		
 		int ssRidx4PP = policy.calculateCurrentSheetIndex(repository);
 		// A negative index means no single sheet, and then neither __singlesheet__ nor reportIndex
 		// goes into the map.
 		if(ssRidx4PP >= 0){
 			map.put("__singlesheet__", true);
 			map.put("reportIndex", ssRidx4PP);
 		}
		TemplateUtils.dealWithTemplate(
				"/com/fr/web/core/tpl/loading.tpl", writer, map);

		writer.flush();
		// The writer is closed here, so callers cannot write to it afterwards.
		writer.close();
	}

	public static JSONObject config4ParameterPanel(Repository repo, boolean __pi__) throws JSONException {
		ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
		ReportParameterAttr rpa = sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
		// A non-empty result needs all of these: __pi__ set, parameter attributes on the workbook,
		// feature support, the window shown and a non-null UI.
		if (__pi__ && rpa != null) {
			ParameterUI ui = rpa.getParameterUI();
			if (VT4FR.PARAMETER_INTERFACE.support() && rpa.isShowWindow() && ui != null) {
				JSONObject jo = new JSONObject();
				jo.put("showType", rpa.getWindowPosition());
				jo.put("alignLocation", rpa.getAlign());
				// The window title is sent only when the window position is 0.
				if(rpa.getWindowPosition() == 0) {
					jo.put("paramWindowTitle", rpa.getParameterWindowTitle());
				}
				jo.put("delay", rpa.isDelayPlaying());
				jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(rpa.getBackground(), repo));
				// The UI is stored on the session under "paramsheet" before its script is
				// produced.
				RepositoryHelper.getSessionIDInfor(repo).setAttribute("paramsheet", ui);
				return ui.excutedFormJS(repo, jo);
			}
			return new JSONObject();
		}
		return new JSONObject();
	}
}
