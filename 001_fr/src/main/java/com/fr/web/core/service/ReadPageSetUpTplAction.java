/*
 * Answers "read_page_setup_tpl" with one report's page-setup values as JSON. actionCMD checks that
 * the session exists, and createPageParameterMap finds the report by reportIndex, reads its paper
 * setting and sets the orientation flags. dealPaperSetting then adds the paper name, size and
 * margins. Lengths are in millimetres with two decimals when the server locale equals
 * Locale.CHINA, and in inches with three decimals otherwise.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面设置对话框的Action
 */
public class ReadPageSetUpTplAction implements ActionCMD {
	public String getCMD() {
		return "read_page_setup_tpl";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		// An expired or unknown session ID goes to the error handler, and no JSON is written.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		Map map = createPageParameterMap(sessionIDInfor, req, res);

		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		printWriter.print(BaseUtils.jsonEncode(map));

		printWriter.flush();
		printWriter.close();
	}

	private Map createPageParameterMap(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map parameterMap = new HashMap();
		// 页面布局参数从模板中获取
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				req, "reportIndex"));
		ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
		ReportSettingsProvider reportSettings = report.getReportSettings();
		// A report without its own settings falls back to the shared default settings.
		if (reportSettings == null) {
			reportSettings = ReportSettings.DEFAULTSETTINGS;
		}
		PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
		// With no paper setting the map is returned empty, so the client receives {} without even
		// reportIndex.
		if (paperSetting == null) {
			return parameterMap;
		}
		parameterMap.put("reportIndex", new Integer(reportIndex));

		// 页面布局, 0为纵向
		int orientation = paperSetting.getOrientation();
		// Orientation 0 means portrait and any other value means landscape, so exactly one of the
		// two flags is true.
		parameterMap.put("portrait", ComparatorUtils.equals(new Integer(
				orientation), new Integer(0)));
		parameterMap.put("landscape", (!ComparatorUtils.equals(new Integer(
								orientation), new Integer(0))));

		dealPaperSetting(parameterMap, paperSetting);

		return parameterMap;
	}

	private void dealPaperSetting(Map parameterMap,
			PaperSettingProvider paperSetting) {
		Locale locale = FRContext.getLocale();
		PaperSize selectedPaperSize = paperSetting.getPaperSize();

		// isPreDefined starts at 1 for a custom size and drops to 0 only when the selected size
		// equals an entry in the predefined table.
		int isPreDefined = 1;
		for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
			Object[] tmpPaperSizeNameArray = ReportConstants.PaperSizeNameSizeArray[i];
			// Each table row holds a name at index 0 and a size at index 1; the first match
			// supplies paperSize and ends the scan. If no row matches, paperSize is left out of
			// the map.
			if (ComparatorUtils.equals(selectedPaperSize,tmpPaperSizeNameArray[1])) {
				String paperName = (String) tmpPaperSizeNameArray[0];
				parameterMap.put("paperSize", paperName);
				isPreDefined = 0;
				break;
			}
		}
		
		// 宽度和高度
		if(ComparatorUtils.equals(Locale.CHINA, locale)) {
			parameterMap.put("user_width", Utils.convertNumberStringToString(
					new Float(selectedPaperSize.getWidth().toMMValue4Scale2())));
			parameterMap.put("user_height", Utils.convertNumberStringToString(
					new Float(selectedPaperSize.getHeight().toMMValue4Scale2())));
		} else {
			parameterMap.put("user_width", Utils.convertNumberStringToString(
					new Float(selectedPaperSize.getWidth().toINCHValue4Scale3())));
			parameterMap.put("user_height", Utils.convertNumberStringToString(
					new Float(selectedPaperSize.getHeight().toINCHValue4Scale3())));
		}

		// predefined and customed are opposite booleans derived from isPreDefined, so exactly one
		// of them is true.
		parameterMap.put("predefined", ComparatorUtils.equals(
				new Integer(isPreDefined), new Integer(0)));
		parameterMap.put("customed", ComparatorUtils.equals(new Integer(
				isPreDefined), new Integer(1)));

		// 页边距
		Margin margin = paperSetting.getMargin();
		UNIT left = margin.getLeft();
		UNIT top = margin.getTop();
		UNIT right = margin.getRight();
		UNIT bottom = margin.getBottom();
		// Margins follow the same locale rule as the paper size, so every length in one reply uses
		// the same unit.
		if(ComparatorUtils.equals(Locale.CHINA, locale)) {
			parameterMap.put("margin_top", Utils.convertNumberStringToString(
					new Float(top.toMMValue4Scale2())));
			parameterMap.put("margin_left", Utils.convertNumberStringToString(
					new Float(left.toMMValue4Scale2())));
			parameterMap.put("margin_bottom", Utils.convertNumberStringToString(
					new Float(bottom.toMMValue4Scale2())));
			parameterMap.put("margin_right", Utils.convertNumberStringToString(
					new Float(right.toMMValue4Scale2())));
		} else {
			parameterMap.put("margin_top", Utils.convertNumberStringToString(
					new Float(top.toINCHValue4Scale3())));
			parameterMap.put("margin_left", Utils.convertNumberStringToString(
					new Float(left.toINCHValue4Scale3())));
			parameterMap.put("margin_bottom", Utils.convertNumberStringToString(
					new Float(bottom.toINCHValue4Scale3())));
			parameterMap.put("margin_right", Utils.convertNumberStringToString(
					new Float(right.toINCHValue4Scale3())));
		}
	}
}
