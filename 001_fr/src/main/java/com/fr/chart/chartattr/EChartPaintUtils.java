/*
 * Builds the JSON configuration a web page uses to show a chart painter's glyphs.
 * createJSon4ChartPainter starts from an empty object and paintTag fills it, turning each glyph
 * into an item. A glyph is either drawn in the browser from map data stored in ChartWebSource
 * under a per-glyph key, or rendered to an image checked out of the repository, with an optional
 * HTML image map of clickable hot areas. The painter itself is also stored in ChartWebSource for
 * the session, so the page can change the selected glyph. A JSONException is logged, and the
 * partly filled object is still returned.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.VT4FR;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.core.UUID;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Image;
import java.util.Map;

public class EChartPaintUtils {
    static JSONObject createJSon4ChartPainter(final ChartPainter chartPainter, Repository repo, int width, int height) {
        return paintTag(chartPainter, repo, width, height, new JSONObject());
    }

    private static JSONObject paintTag(ChartPainter chartPainter, Repository repo, int width, int height,
                                       JSONObject chartConf) {
        String uid = UUID.randomUUID().toString();
        // The random suffix must be added before chartPainter2JSArray runs, because the per-glyph
        // keys and the painter key below are built from getID(). Each call appends another suffix,
        // so keys from earlier calls are not reused.
        chartPainter.setID(chartPainter.getID() + "__" + uid);

        try {
            JSONArray ja = chartPainter2JSArray(chartPainter, repo, width, height);
            chartConf.put("items", ja);
            chartConf.put("type", "simplechart");
            chartConf.put("isNeedRefreshButton", isNeedRefreshButton(chartPainter));
            chartConf.put("chartWidth", width);
            chartConf.put("chartHeight", height);
            int selectIndex = chartPainter.getSelectedIndex();
            // Out-of-range selections fall back to the first glyph: with 3 glyphs, a selected
            // index of 5 or -1 becomes 0. With no glyphs at all, the index is still 0.
            if (selectIndex < 0 || selectIndex >= chartPainter.getGlyphCount()) {
                selectIndex = 0;
            }
            chartConf.put("selectedIndex", selectIndex);

            String chartPainterIDUseInWebChangeSelected = "ChartPainter__" + chartPainter.getID();
            chartConf.put("chartpainter_id_web_change_selected",
                    chartPainterIDUseInWebChangeSelected);
            // The painter is stored under the same key sent to the page as
            // chartpainter_id_web_change_selected, so requests carrying that key can find it in
            // this session.
            ChartWebSource.putChartSource(repo.getSessionID(),
                    chartPainterIDUseInWebChangeSelected,
                    chartPainter);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return chartConf;
    }

    private static boolean isNeedRefreshButton(final ChartPainter chartPainter) {
        boolean need = false;
        // 只要有一个图形glyph支持拖动排序热区按钮就显示
        int count = chartPainter.getGlyphCount();
        // The loop stops at the first chart glyph whose plot enables series dragging. Entries that
        // are not ChartGlyph, such as images, and glyphs without a plot are skipped.
        for (int i = 0; i < count && !need; i++) {
            Object ob = chartPainter.getGlyph(i);
            if (ob instanceof ChartGlyph) {
                ChartGlyph chartGlyph = (ChartGlyph) ob;
                PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
                if (plotGlyph != null) {
                    need = need || plotGlyph.isSeriesDragEnable();
                }
            }
        }
        return need;
    }

    /**
     * A horizontal bar plot is reported as "Bar". Every other plot reports its own glyph type.
     * Nothing is written when the glyph or its plot is null.
     */
    private static void putChartType(JSONObject jo, ChartGlyph glyph) throws JSONException {
        if (glyph != null && glyph.getPlotGlyph() != null) {
            if (glyph.getPlotGlyph() instanceof BarPlotGlyph) {
                BarPlotGlyph barGlyph = (BarPlotGlyph) glyph.getPlotGlyph();
                if (barGlyph.isHorizontal()) {
                    jo.put("chartImageType", "Bar");
                } else {
                    jo.put("chartImageType", glyph.getPlotGlyph().getPlotGlyphType());
                }
            } else {
                jo.put("chartImageType", glyph.getPlotGlyph().getPlotGlyphType());
            }
        }
    }

    private static JSONArray chartPainter2JSArray(ChartPainter chartPainter, Repository repo,
                                                  int width, int height) throws JSONException {
        JSONArray ja = new JSONArray();
        int len = chartPainter.getGlyphCount();
        // Entries that are neither ChartGlyph nor Image add nothing, so a position in the array
        // may not match the glyph index.
        for (int i = 0; i < len; i++) {
            JSONObject jo = new JSONObject();
            jo.put("name", chartPainter.getGlyphName(i));
            if (chartPainter.getGlyph(i) instanceof ChartGlyph) {
                ChartGlyph glyph = (ChartGlyph) chartPainter.getGlyph(i);

                putChartType(jo, glyph);
                jo.put("chartJSDraw", glyph.isJSDraw());
                if (isChartSupportCanvas(repo, glyph)) {
                    // For example, a painter ID of "p__<uuid>" gives the key "p__<uuid>__index__2"
                    // for glyph 2. The page receives this key as simpleChartInShowID and inside
                    // the URL.
                    String chartGlyphInShowHtmlID = chartPainter.getID() + "__index__" + i;
                    Map glyphAttrMap = glyph.toJSONMap(chartPainter.getWidgetDependenced(), width, height, repo, chartPainter.getSheetIndex());
                    ChartWebSource.putChartSource(repo.getSessionID(), chartGlyphInShowHtmlID, glyphAttrMap);
                    jo.put("url", getChartGlyphURL(chartGlyphInShowHtmlID, repo));
                    jo.put("isJS", true);
                    jo.put("simpleChartInShowID", chartGlyphInShowHtmlID);
                } else {
                    // The 3D flag is set only when the plot glyph's class name contains "3D" and
                    // the browser reports that VML should be considered. It is set before the
                    // image is rendered below.
                    if (glyph.getPlotGlyph() != null && glyph.getPlotGlyph().getClass().getName().indexOf("3D") != -1 && repo.getBrowser().shouldConsiderVML()) {
                        glyph.setIs3DIE6(true);
                    }

                    Image image = glyph.toImageWithoutDefaultTitle(width, height, repo.getResolution());
                    jo.put("url", repo.checkoutObject(image, "image"));
                    image = null;
                    // 如果是用hotmap，需要加上图片上的连接
                    PlotGlyph plotGlyph = glyph.getPlotGlyph();
                    if (plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()) {
                        // The map name comes from the plot glyph's hash code. The "usemap" value
                        // refers to it with a leading '#', tying the image to the map HTML built
                        // by dealChartHot.
                        String map_name = "chart_hotmap_" + glyph.getPlotGlyph().hashCode();

                        jo.put("usemap", "#" + map_name);
                        jo.put("mapHtml", dealChartHot(glyph, map_name, repo).toHtml());
                    }
                }
                ja.put(jo);
            } else if (chartPainter.getGlyph(i) instanceof Image) {
                jo.put("url", repo.checkoutObject(chartPainter.getGlyph(i), "image"));
                ja.put(jo);
            }
        }
        return ja;
    }

    /**
     * glyph is JsonAble
     *
     * @param glyph 图表对象
     * @return 返回指定图表对象是否支持canvas绘制
     */
    private static boolean isChartSupportCanvas(Repository repo, ChartGlyph glyph) {
        // Canvas drawing needs three things together: browser canvas support, a plot glyph, and
        // the DYNAMIC_CHART feature. Otherwise the glyph is rendered as an image.
        return repo.getBrowser().supportCanvas() && glyph.getPlotGlyph() != null && VT4FR.DYNAMIC_CHART.support();
    }


    private static String getChartGlyphURL(String id, Repository repo) {
        // The key is CJK-encoded before it goes into the query string. The session ID comes from
        // the repository's session info.
        String name = CodeUtils.cjkEncode(id);
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);
        return "?op=chart&cmd=writer_out_html&sessionID=" + sessionIDInfor.getSessionID()
                + "&chartID=" + name;
    }

    private static Tag dealChartHot(ChartGlyph glyph, String map_name, Repository repo) {
        int index = 0;
        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        Tag mapTag = new Tag("map");
        mapTag.attr("name", map_name);
        mapTag.attr("id", map_name);
        // 柱形图正负都有，这种情况先把负值放在前面
        int cateCount = plotGlyph.getCategoryCount();
        int seriesCount = plotGlyph.getSeriesSize();
        // Categories are walked from last to first. The area id counter runs on across categories,
        // so ids are unique within one map.
        for (int categoryIndex = cateCount - 1; categoryIndex >= 0; categoryIndex--) {
            DataPoint[] dp = new DataPoint[seriesCount];
            for (int j = 0; j < seriesCount; j++) {
                if (plotGlyph.getSeries(j) != null) {
                    dp[j] = plotGlyph.getSeries(j).getDataPoint(categoryIndex);
                }
            }
            // This pass moves negative values toward the front. Trace with values [5, -2, -3]: the
            // first pass gives [-3, 5, -2], and the second gives [-3, -2, 5]. Null points and
            // points flagged as null values are never moved forward.
            for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
                for (int k = seriesCount - 1; k > seriesIndex; k--) {
                    if (dp[k] != null && !dp[k].isValueIsNull() && dp[k].getValue() < 0) {
                        DataPoint temp = dp[k];
                        dp[k] = dp[k - 1];
                        dp[k - 1] = temp;
                    }
                }
            }
            for (int j = 0; j < seriesCount; j++) {
                if (dp[j] != null) {
                    dealDataPointHot(dp[j], glyph, index, mapTag, repo);
                    // The index advances for every non-null point, even one whose area tag turns
                    // out null. Area ids may therefore have gaps.
                    index++;
                }
            }
        }
        return mapTag;
    }

    private static void dealDataPointHot(DataPoint dataPoint, ChartGlyph glyph, int index, Tag mapTag, Repository repo) {
        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        // A data point without an image-map area gets no entry, no link and no tooltip.
        Tag areaTag = dataPoint.getImageMapAreaTag(glyph);
        if (areaTag != null) {
            mapTag.sub(areaTag);
            areaTag.attr("id", index + "");
            // 处理DataPoint的超链
            if (plotGlyph.getHotHyperLink() != null) {
                dealChartHotHyperLink(plotGlyph.getHotHyperLink(), dataPoint, areaTag, repo);
            }
            // 处理DataPoint的toolTip
            if (plotGlyph.getHotTooltipStyle() != null) {
                dealChartHotTooltip(plotGlyph.getHotTooltipStyle(), dataPoint, areaTag);
            }
        }
    }

    /**
     * 处理chart的超链
     */
    private static void dealChartHotHyperLink(NameJavaScriptGroup hotHyper, DataPoint dataPoint, Tag areaTag, Repository repo) {
        String hyperLink = dataPoint.createDataPointHotHyperLink(hotHyper, repo);
        // Attributes are added only when the data point produces a link script. The onclick
        // handler passes the event and that script to FR.doHyperlink. The href of
        // javascript:void(0) keeps the click from navigating.
        if (hyperLink != null) {
            areaTag.attr("cursor", "pointer");
            areaTag.attr("onclick", "FR.doHyperlink(event||window.event, " + hyperLink + ", true)");
            if (repo.getBrowser().isNoBlurInImage()) {
                areaTag.attr("onfocus", "this.blur()");
            }
            areaTag.attr("href", "javascript:void(0)");
        }
    }

    /**
     * 图表的toolTip
     */
    private static void dealChartHotTooltip(AttrContents hotContents, DataPoint dataPoint, Tag areaTag) {
        // The tooltip text goes into the area's title attribute, which browsers show on hover.
        areaTag.attr("title", dataPoint.createHotTooltip(hotContents));
    }
}
