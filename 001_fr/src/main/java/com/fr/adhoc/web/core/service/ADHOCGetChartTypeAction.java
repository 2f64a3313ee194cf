/*
 * Returns the browser chart categories as a JSON array, capped at the first five. The JSON text is
 * rendered as a template with a calculator carrying the request's locale, or the server locale
 * when there is no request.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取图表的分类
 */
public class ADHOCGetChartTypeAction extends ActionNoSessionCMD {
	/**
	 * Only this many leading entries from getStaticAllChartNames4Browser are sent, even if more
	 * exist.
	 */
	private static final int MAX_CHART_TYPES = 5;

	public String getCMD() {
		return "ac_chart_type";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		BaseChartNameInt[] chartNames = BaseChartGetter.getStaticAllChartNames4Browser();
		Calculator ca = Calculator.createCalculator();
		ca.set("__locale__", req == null ? FRContext.getLocale() : req.getLocale());
		for (int i = 0; i < chartNames.length && i < MAX_CHART_TYPES; i++) {
			ja.put(chartNames[i].createJSON());
		}
		// The rendering runs over the whole JSON text, so the calculator's locale applies to every
		// category entry.
		writer.print(TemplateUtils.render(ja.toString(), ca));
		writer.flush();
		writer.close();
	}
}
