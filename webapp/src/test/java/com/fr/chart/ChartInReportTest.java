/*
 * Checks one chart end to end. Two tests fetch a page or form through TestServer, pull the session
 * id out of its HTML by regex, then fetch the rendered chart and count the pixels that have the
 * first series' colour. Another test reads the template from disk and computes the chart's data
 * with a Calculator before inspecting the glyph and its JSON. The remaining tests build plots in
 * memory to check stock high-low lines, a generated right axis, a saved Gantt definition and a
 * saved date axis. Tests that build chart objects directly call TestServer.url() first.
 */
package com.fr.chart;

import com.fr.base.Formula;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.CategoryAxis;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.StockPlot;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint4Stock;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.data.TableDataSource;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart of WEB-INF/reportlets/chart-sales.cpt (cell A2) and chart-sales.frm (widget "sales"): read from the
 * template's XML, filled from its data definition (amount summed by region and product), drawn with Java2D and
 * written as the JSON the page reads.
 */
public class ChartInReportTest {

    /**
     * It is compared with the low 24 bits of each pixel, so alpha is ignored, and the match must
     * be exact, so blended edge pixels of the bars do not count.
     */
    private static final int BAR_RGB = 0x63B2EE; // the first series' colour

    @Test
    public void chartCellIsDrawnInTheViewedPage() throws Exception {
        // The cpt viewer page carries the id in a script variable; assertTrue on find() stops the
        // test before group(1) is read from a failed match.
        Matcher session = Pattern.compile("FR_SESSION_ID = \"(\\d+)\"").matcher(TestServer.get("reportlet=chart-sales.cpt"));
        assertTrue(session.find());
        String page = TestServer.get("op=page_content&pn=1&sessionID=" + session.group(1));
        // The lazy .*? takes the first PNG data URI after the element whose id starts with A2-, so
        // the image checked is cell A2's and not an earlier one on the page.
        Matcher img = Pattern.compile("id=\"A2-[^>]*>.*?data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(page);
        assertTrue(page, img.find());
        assertBarsDrawn(decode(img.group(1)));
    }

    @Test
    public void chartWidgetIsWrittenAsTheJSONTheFormPageReads() throws Exception {
        // The form page exposes the id as a sessionID= parameter rather than the FR_SESSION_ID
        // variable that the cpt page uses.
        Matcher session = Pattern.compile("sessionID=(\\d+)").matcher(TestServer.get("formlet=chart-sales.frm"));
        assertTrue(session.find());
        // The chart size is sent as URL-encoded JSON, and the width of 360 asserted below follows
        // from it.
        JSONObject chart = new JSONObject(TestServer.get("op=fr_form&cmd=form_getsource&__chartsourcename__=sales&sessionID="
                + session.group(1) + "&__chartsize__=" + URLEncoder.encode("{\"width\":360,\"height\":240}", "UTF-8")));
        assertEquals("simplechart", chart.getString("type"));
        JSONObject item = chart.getJSONArray("items").getJSONObject(0);
        assertEquals("Bar2DPlotGlyph", item.getString("chartImageType"));
        // The url field is a data URI, and cutting its fixed prefix leaves the Base64 PNG.
        BufferedImage image = decode(item.getString("url").substring("data:image/png;base64,".length()));
        assertEquals(360, image.getWidth());
        assertBarsDrawn(image);
    }

    /**
     * Uses the standard Base64 alphabet, as the regex above allows + and /, and reads the bytes as
     * an image; ImageIO.read gives null for bytes it can't read.
     */
    private static BufferedImage decode(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * Scans every pixel; more than 1000 exact-colour pixels counts as bars drawn, so a blank or
     * recoloured image fails, and the message gives the count found.
     */
    private static void assertBarsDrawn(BufferedImage image) {
        int bar = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                bar += (image.getRGB(x, y) & 0xFFFFFF) == BAR_RGB ? 1 : 0;
            }
        }
        assertTrue("bar pixels: " + bar, bar > 1000);
    }

    @Test
    public void dataIsSummedByCategoryAndSeriesAndWrittenAsJSON() throws Exception {
        TestServer.url(); // the modules are started: chart XML tags and value types are registered
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/chart-sales.cpt")) {
            book.readStream(in);
        }
        // Column 0 and row 1 are cell A2, whose value is the chart collection.
        ChartCollection cc = (ChartCollection) ((TemplateElementCase) book.getReport(0)).getCellElement(0, 1).getValue();
        Calculator calculator = Calculator.createCalculator();
        // Registering the workbook as the TableDataSource lets the chart's data definition find
        // the template's table data.
        calculator.setAttribute(TableDataSource.class, book);

        NormalChartData data = (NormalChartData) cc.getChart(0).createChartData(calculator);
        // The three categories are East, West and North, the same order the JSON check below
        // expects.
        assertEquals(3, data.getCategoryLabelCount());
        assertEquals("Apples", data.getSeriesOriginalLabel(0));
        assertEquals(130.0, ((Number) data.getValueAt(0, 0)).doubleValue(), 1e-9); // apples in the east: 120 + 10
        // A category that has no row for a series yields null, not zero.
        assertNull(data.getValueAt(1, 2)); // no pears in the north

        // The painter is laid out at 400 by 300, the same size then passed to toJSONMap.
        ChartPainter painter = (ChartPainter) cc.createChartPainterJustTableDataAndDealFormual(calculator, 400, 300);
        String json = ((ChartGlyph) painter.getGlyph(0)).toJSONMap(new String[0], 400, 300, null, 0).get("chartAttr").toString();
        assertTrue(json, json.contains("\"categoryLabels\":[\"East\",\"West\",\"North\"]"));
    }

    @Test
    public void ganttDefinitionKeepsItsTopSettingsWhenTheTemplateIsSavedAndRead() throws Exception {
        TestServer.url();
        GanttReportDefinition definition = new GanttReportDefinition();
        definition.setTopCate(3);
        definition.setItem("Task");
        Chart chart = new Chart();
        chart.setFilterDefinition(definition);

        // The collection is written to an XML string and read back, so the definition's item and
        // top setting must survive both the writer and the reader.
        ChartCollection read = (ChartCollection) GeneralXMLTools.readStringAsXMLable(
                GeneralXMLTools.writeXMLableAsString(new ChartCollection(chart)));
        GanttReportDefinition readDefinition = (GanttReportDefinition) read.getChart(0).getFilterDefinition();
        assertEquals("Task", readDefinition.getItem());
        assertEquals(3, readDefinition.getTopCate());
    }

    @Test
    public void stockChartDrawsTheHighLowLineInItsOwnColourAndStyle() throws Exception {
        TestServer.url();
        StockPlot plot = new StockPlot();
        plot.setHighLowLineColor(Color.red);
        plot.setHighLowLineStyle(5);
        // Mon's entry in the first value array is null and Tue's is 10, so the two points differ
        // in whether that value is present.
        ChartGlyph glyph = new Chart(plot).createGlyph(new StockChartData(new Object[]{"Mon", "Tue"}, new Object[]{null, 10},
                new Object[]{12, 14}, new Object[]{8, 9}, new Object[]{10, 11}, null));
        // The glyph is drawn at 400 by 300 and 96 dpi before its points are read, so the checks
        // see its state after painting.
        glyph.toImageWithoutDefaultTitle(400, 300, 96);

        DataPoint4Stock point = (DataPoint4Stock) glyph.getPlotGlyph().getSeries(0).getDataPoint(0);
        assertEquals(Color.red, point.getHighLowLine().getLineStyleInfo().getAttrLineColor().getSeriesColor());
        assertEquals(5, point.getHighLowLine().getLineStyleInfo().getAttrLineStyle().getLineStyle());
        // For Tue only the style is checked, since its line takes the bar's colour instead of red.
        point = (DataPoint4Stock) glyph.getPlotGlyph().getSeries(0).getDataPoint(1); // with an open: the bar's colour
        assertEquals(5, point.getHighLowLine().getLineStyleInfo().getAttrLineStyle().getLineStyle());
    }

    @Test
    public void generatedRightAxisTakesTheMainAxisScaleButItsOwnRange() throws Exception {
        TestServer.url();
        Bar2DPlot plot = new Bar2DPlot();
        // Log scale and a maximum of 5 are set on the main y axis; the right axis is expected to
        // copy the first but not the second.
        plot.getyAxis().setLog(true);
        plot.getyAxis().getAxisData().setMaxValue(new Formula("=5"));
        // Swapping the default axis position for RIGHT puts the series on a second axis, which the
        // plot glyph generates.
        plot.getConditionCollection().getDefaultAttr().remove(AttrAxisPosition.class);
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrAxisPosition("RIGHT"));
        ChartGlyph glyph = new Chart(plot).createGlyph(new NormalChartData(new Object[]{"East", "West"},
                new Object[]{"Apples"}, new Object[][]{{200, 1000}}));

        AxisGlyph right = ((RectanglePlotGlyph) glyph.getPlotGlyph()).getSecondAxisGlyph();
        assertTrue(right.isLog());
        assertFalse(right.isCustomMaxValue());
    }

    @Test
    public void axisSavedAsADateAxisIsReadAsOne() throws Exception {
        Bar2DPlot plot = new Bar2DPlot();
        // The xAxis element holds a DateAxis, and reading it must give a category axis marked as a
        // date axis.
        XMLableReader.createXMLableReader("<Plot><xAxis><DateAxis class=\"com.fr.chart.chartattr.DateAxis\"/></xAxis></Plot>").readXMLObject(plot);
        assertTrue(((CategoryAxis) plot.getxAxis()).isDate());
    }
}
