/*
 * Tests chart services that sit behind licence checks by calling them through TestServer.behind,
 * each on a session of chart-sales.cpt whose id is scraped from the viewer page. Before calling a
 * service, some tests store what a page would have stored through ChartWebSource.putChartSource
 * under that session. The relate and auto-refresh answers are compared with what op=chart serves
 * afterwards. Other tests draw radar and meter glyphs directly, and the last one prints
 * report_sales.cpt through the applet and PDF print commands.
 */
package com.fr.chart;

import com.fr.base.chart.ChartWebSource;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.MeterPlot;
import com.fr.chart.chartattr.RadarPlot;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.web.ChartHyperPoplink;
import com.fr.chart.web.ChartRelateService;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.web.TestServer;
import com.fr.web.core.service.ChartAutoRefreshService;
import com.fr.web.core.service.ReportRelateChartService;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart services behind their licence checks (INTERACTIVE_CHART, DYNAMIC_CHART), reached through their own
 * command lists on a session of chart-sales.cpt, and Chart4BSService serving what they stored.
 */
public class ChartJobsBehindTest {

    /**
     * This is the chart id of cell A2 on sheet 0; services address its glyph under this id
     * followed by __index__0.
     */
    private static final String ID = "Cells__A2__0__0";

    private static String chartSession() throws Exception {
        Matcher session = Pattern.compile("FR_SESSION_ID = \"(\\d+)\"").matcher(TestServer.get("reportlet=chart-sales.cpt"));
        assertTrue(session.find());
        return session.group(1);
    }

    /** As a page that shows cell A2's chart in a canvas keeps its glyph under the chart's id. */
    private static void shown(String sid) {
        // The map is empty, yet the services then answer with the chart of cell A2, as the test
        // below checks.
        ChartWebSource.putChartSource(sid, ID + "__index__0", new HashMap());
    }

    @Test
    public void relateAndAutoRefreshAnswerTheChartsDataWhichChart4BSServes() throws Exception {
        String sid = chartSession();
        shown(sid);
        // Both services take the same chart id, size, sheet and session; only cmd differs between
        // the two calls.
        String q = "chartID=" + ID + "&chartWidth=400&chartHeight=300&sheetIndex=0&sessionID=" + sid;
        for (String answer : new String[]{TestServer.behind(ReportRelateChartService.class, "cmd=refresh_relate_data&" + q),
                TestServer.behind(ChartAutoRefreshService.class, "cmd=chart_auto_refresh&" + q)}) {
            JSONObject chart = new JSONObject(answer).getJSONArray("relateChartList").getJSONObject(0);
            assertEquals(ID + "__index__0", chart.getString("id"));
            assertTrue(answer, chart.get("chartAttr").toString().contains("\"categoryLabels\":[\"East\",\"West\",\"North\"]"));
        }
        // This is read after both services have answered, so what Chart4BSService serves under the
        // indexed id is what they left there.
        String stored = TestServer.get("op=chart&cmd=writer_out_html&chartID=" + ID + "__index__0&sessionID=" + sid);
        assertTrue(stored, new JSONObject(stored).get("chartAttr").toString().contains("\"categoryLabels\":[\"East\",\"West\",\"North\"]"));
    }

    @Test
    public void popChartAnswersTheLinkedChartInADialog() throws Exception {
        String sid = chartSession();
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/chart-sales.cpt")) {
            book.readStream(in);
        }
        ChartHyperPoplink link = new ChartHyperPoplink();
        link.setChartDigTitle("Sales");
        link.setWidth(320);
        link.setHeight(200);
        link.setChartCollection((ChartCollection) ((TemplateElementCase) book.getReport(0)).getCellElement(0, 1).getValue());
        // The service finds the map by the id passed as ChartHyperlink_ID and the link inside it
        // under the key ChartHyperlink_Value.
        Map source = new HashMap();
        source.put("ChartHyperlink_Value", link);
        ChartWebSource.putChartSource(sid, "ChartHyperlink__pop", source);

        JSONObject pop = new JSONObject(TestServer.behind(ChartRelateService.class, "cmd=pop_chart&ChartHyperlink_ID=ChartHyperlink__pop&sessionID=" + sid));
        assertEquals("Sales", pop.getString("title"));
        // The dialog is 50 larger each way than the link's 320 by 200, while the widget keeps the
        // chart width of 320.
        assertEquals(370, pop.getInt("width"));
        assertEquals(250, pop.getInt("height"));
        JSONObject widget = pop.getJSONObject("widget");
        assertEquals("simplechart", widget.getString("type"));
        assertEquals(320, widget.getInt("chartWidth"));
        assertEquals("Bar2DPlotGlyph", widget.getJSONArray("items").getJSONObject(0).getString("chartImageType"));
    }

    /** As ChartCollection paints each chart it serves: its glyph made from the chart's data, then drawn. */
    private static ChartGlyph drawn(Chart chart, ChartData data) {
        ChartGlyph glyph = chart.createGlyph(data);
        // The glyph is drawn at 400 by 300 and 96 dpi; the tests read the points' draw
        // implementations only after this.
        glyph.toImage(400, 300, 96);
        return glyph;
    }

    @Test
    public void radarWhoseFirstValueIsEmptySkipsItAndDrawsTheOthers() {
        RadarPlot plot = new RadarPlot();
        // With null values not breaking the line, the empty first value is skipped; the other
        // values are strings ("150", "90"), and points 1 and 2 must still get a draw
        // implementation.
        plot.setNullValueBreak(false);
        DataSeries series = drawn(new Chart(plot), new NormalChartData(new Object[]{"East", "West", "North"},
                new Object[]{"Sales"}, new Object[][]{{null, "150", "90"}})).getPlotGlyph().getSeries(0);
        assertNotNull(series.getDataPoint(1).getDrawImpl());
        assertNotNull(series.getDataPoint(2).getDrawImpl());
    }

    @Test
    public void meterDrawsAFractionalValueWhereTheDecimalSeparatorIsAComma() {
        Locale old = Locale.getDefault(Locale.Category.FORMAT);
        // The German format locale uses a comma as its decimal separator, yet "37.5" must still be
        // read; the finally puts the earlier locale back for later tests.
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        try {
            assertNotNull(drawn(new Chart(new MeterPlot()), new MeterChartData(new Object[]{"Rate"}, new Object[]{"37.5"}))
                    .getPlotGlyph().getSeries(0).getDataPoint(0).getDrawImpl());
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, old);
        }
    }

    @Test
    public void appletPrintListsThePagesAndEachPageCarriesTheValues() throws Exception {
        // The report is opened with region=West so that only West's row is on the page.
        String sid = TestServer.session(TestServer.get("reportlet=report_sales.cpt&region=West"));
        String pages = TestServer.get("op=fr_applet&cmd=print&sessionID=" + sid);
        // With limit -1 trailing empty parts are kept, so the count of parts minus one is the
        // number of PaperSetting tags, here one page.
        assertEquals(1, pages.split("<PaperSetting>", -1).length - 1);
        String page = TestServer.get("op=fr_applet&cmd=printIndexPage&pageIndex=0&sessionID=" + sid);
        assertTrue(page, page.contains("West") && page.contains("150") && !page.contains("East"));
        assertEquals("ok", TestServer.get("op=fr_pdfprint&cmd=pt_check&sessionID=" + sid));
        // An unknown session id such as 1 answers error_1 instead of ok.
        assertEquals("error_1", TestServer.get("op=fr_pdfprint&cmd=pt_check&sessionID=1"));
    }
}
