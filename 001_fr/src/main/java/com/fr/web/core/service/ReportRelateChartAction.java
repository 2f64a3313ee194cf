/*
 * Base for actions that answer linked-chart requests. Given a chart painter, it refreshes any
 * painter already cached for the session under the same id. It then rebuilds the web data of each
 * glyph that already has a cached source and writes a JSON object with a relateChartList array to
 * the response. Subclasses call writeOutChartRelateJS once they hold a painter.
 */
package com.fr.web.core.service;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public abstract class ReportRelateChartAction {

    protected void writeOutChartRelateJS(HttpServletResponse res, Repository repo, BaseChartPainter painter) throws JSONException, IOException {
        // A null painter returns at once, and nothing is written to the response.
        if (painter == null) return;
        // Cached painters are keyed by ChartPainter__ plus the painter id. An old painter found
        // there is refreshed from the new one, so later lookups in this session see the new
        // drawing.
        if (ChartWebSource.containsChartSource(repo.getSessionID(), "ChartPainter__" + painter.getID())) {
            Object obj = ChartWebSource.getChartPainter(repo.getSessionID(), "ChartPainter__" + painter.getID());
            if (obj instanceof BaseChartPainter) {
                BaseChartPainter oldPainter = (BaseChartPainter) obj;
                oldPainter.refreshWithNewPaint(painter);
            }
        }
        List jsList = new ArrayList();
        for (int i = 0; i < painter.getGlyphCount(); i++) {
            if (painter.getGlyph(i) instanceof BaseChartGlyph) {
                BaseChartGlyph baseGlyph = (BaseChartGlyph) painter.getGlyph(i);
                // Glyph keys join the painter id, __index__ and the glyph position; for example,
                // painter p1 with glyph 2 gives p1__index__2.
                String id = painter.getID() + "__index__" + i;
                // Only glyphs already registered for this session are rebuilt; the others are
                // skipped and left out of the reply.
                if (!ChartWebSource.containsChartSource(repo.getSessionID(), id)) continue;
                JSONObject js = new JSONObject();
                js.put("id", id);
                Map map = baseGlyph.toJSONMap(painter.getWidgetDependenced(), painter.getWidth(), painter.getHeight(), repo, painter.getSheetIndex());
                js.put("chartAttr", map.get("chartAttr"));
                js.put("actionModel", map.get("actionModel"));
                // The full map is cached under the glyph key, while the reply carries only its
                // chartAttr and actionModel entries.
                ChartWebSource.putChartSource(repo.getSessionID(), id, map);
                jsList.add(js);
            }
        }
        JSONObject chartRelateJS = new JSONObject();
        // An empty list still produces relateChartList as an empty array rather than omitting the
        // key.
        chartRelateJS.put("relateChartList", jsList.toArray());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(chartRelateJS);
        writer.flush();
        writer.close();
    }
}
