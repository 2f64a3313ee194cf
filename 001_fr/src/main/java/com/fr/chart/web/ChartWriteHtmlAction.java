/*
 * Returns, as a JSON object, the stored attributes of one chart named by the "chartID" request
 * parameter within a live session. It first checks that the session exists and reports a timeout
 * through the error handler if not. It then fetches the chart's map from ChartWebSource and copies
 * eight named entries into the response.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取图表句柄
 */
public class ChartWriteHtmlAction implements ActionCMD {
	public String getCMD() {
		return "writer_out_html";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		// A missing session is treated as timed out, and nothing but the error is written.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		String chartGlyphIDInShowHtmlID = WebUtils.getHTTPRequestParameter(req, "chartID");
		Object obj = ChartWebSource.getChartSource(sessionID, chartGlyphIDInShowHtmlID);
		Map chartMap = (Map)obj;
		// If no chart is stored under this session and ID, nothing is written and the response
		// body stays empty.
		if (chartMap != null) {
			try {
				JSONObject js = new JSONObject();
				js.put("chartAttr", chartMap.get("chartAttr"));
				js.put("dependence", chartMap.get("dependence"));
				js.put("autoRefreshTime", chartMap.get("autoRefreshTime"));
				js.put("actionModel", chartMap.get("actionModel"));
				// The chart ID is echoed from the request rather than read from the map.
				js.put("chartID", chartGlyphIDInShowHtmlID);
				js.put("canvasInfo", chartMap.get("canvasInfo"));
				js.put("canvasCount", chartMap.get("canvasCount"));
				js.put("sheetIndex", chartMap.get("sheetIndex"));
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(js);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}
}
