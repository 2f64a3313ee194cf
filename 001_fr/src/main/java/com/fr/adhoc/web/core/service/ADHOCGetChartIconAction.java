/*
 * Serves an HTML table of sample-chart icons for one chart category, with three icons per row.
 * Each icon sits in a div whose id is the chart's position within that category. A table is built
 * on the first request for a category and cached in iconMap on this action instance. Later
 * requests for that category write the cached tag.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartIcon;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ADHOCNoneSessionIDInfor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取对应分类的图表图标
 */
public class ADHOCGetChartIconAction extends ActionNoSessionCMD {
	/**
	 * Keys are category numbers boxed as Long, and values are the built table tags. No code here
	 * removes entries.
	 */
	private Map iconMap = new HashMap();

	public String getCMD() {
		return "ac_chart_icon";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String contentValue = WebUtils.getHTTPRequestParameter(req, "chartcontent");
		int content = Integer.parseInt(contentValue);
		Tag tag = (Tag) iconMap.get(new Long(content));
		if (tag == null) {
			int chartLength = BaseChartGetter.getStaticChartNamesNumber();
			// Only categories from 0 to chartLength-1 are built and cached.
			if (content > -1 && content < chartLength) {
				tag = new Tag("table");
				RepositoryDeal repo = new RepositoryDeal(req, ADHOCNoneSessionIDInfor.getInstance(), 96);
				BaseChart[] charts = BaseChartGetter.getStaticChartTypes(content);
				int step = 3;
				// Example with 7 charts: rows start at j=0, 3 and 6. The test j < length - i stops
				// the last row after one cell, so the rows hold 3, 3 and 1 icons.
				for (int j = 0; j < charts.length; j += step) {
					Tag tr = new Tag("tr");
					for (int i = 0; i < step && j < charts.length - i; i++) {
						// The chart is cloned before it is switched to its demo form, so the array
						// returned by getStaticChartTypes is not altered.
						BaseChart cht = (BaseChart) charts[j + i].clone();
	                    cht.changeSimDemo4ADHOC();
	                    BaseChartIcon chartIcon = (BaseChartIcon) StableFactory.createXmlObject("ChartIcon4ADHOC");
	                    chartIcon.setBaseChart(cht);
						Tag tg = BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml(chartIcon.createIconImage(), new Dimension(chartIcon.getIconWidth(), chartIcon.getIconHeight()), repo);
						// The id i + j is the chart's index in the category's array.
						tr.sub(new Tag("td").sub(new Tag("div").cls("fr-adanaly-chart-list").attr("id", i + j + "").sub(tg)));
					}
					tag.sub(tr);
				}
				iconMap.put(new Long(content), tag);
			}
		}
		tag.writeHtml(writer);
		writer.flush();
		writer.close();
	}
}
