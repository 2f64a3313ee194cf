/*
 * Opens reports and reads their HTML with regexes. view sends a ViewService command for report 0
 * of a session, shownCells collects the cell texts of visible rows, and items reads a filter's
 * item texts. writeTemplate saves a workbook with an embedded five-row sales table and the given
 * sheet XML under WEB-INF/reportlets, so a test can then open it by name. The tests check
 * filtering and sorting on report_sales.cpt, ROW() in expanded rows, and a chart drawn in a
 * floating element.
 */
package com.fr.report;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.TestServer;
import com.fr.web.core.service.ViewService;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data analysis view (op=fr_view, behind its DATA_ANALYSIS check) on WEB-INF/reportlets/report_sales.cpt,
 * ROW() in expanded cells, and a chart in a floating element.
 */
public class AnalysisViewTest {

    private static String view(String sid, String cmd, String more) throws Exception {
        // Every command targets report index 0 of the session; more carries any extra parameters
        // and must start with "&" or be empty.
        return TestServer.behind(ViewService.class, "cmd=" + cmd + "&reportIndex=0&sessionID=" + sid + more);
    }

    /** The texts of the cells of the rows a filter left shown. */
    private static List<String> shownCells(String content) {
        List<String> list = new ArrayList<String>();
        // Splitting on "<tr " leaves each row starting with its attributes, so only rows whose id
        // begins r- and that are not hidden by display:none count; rows a filter hid drop out.
        for (String row : content.split("<tr ")) {
            if (row.startsWith("id=\"r-") && !row.contains("display:none")) {
                // Texts are taken from cells marked hv="true", up to the next tag.
                Matcher m = Pattern.compile("hv=\"true\"[^>]*>([^<]*)<").matcher(row);
                while (m.find()) {
                    list.add(m.group(1));
                }
            }
        }
        return list;
    }

    private static List<Object> items(String filterInfo) throws Exception {
        JSONArray items = new JSONObject(filterInfo).getJSONArray("items");
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < items.length(); i++) {
            // get keeps each text's JSON type, so amounts print as numbers, e.g. [40, 150, 200].
            list.add(items.getJSONObject(i).get("text"));
        }
        return list;
    }

    private static void writeTemplate(String name, String report) throws Exception {
        TestServer.url();
        // The embedded table has five rows in this order: East Apples 120, East Pears 80, West
        // Apples 50, West Pears 30, North Plums 40.
        Files.write(Paths.get("target/test-webapp/WEB-INF/reportlets", name), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<WorkBook xmlVersion=\"20131022\" releaseVersion=\"7.0.5\"><TableDataMap>"
                + "<TableData name=\"sales\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>"
                + "<Column name=\"region\" class=\"java.lang.String\"/><Column name=\"product\" class=\"java.lang.String\"/>"
                + "<Column name=\"amount\" class=\"java.lang.Integer\"/></ColumnNames><RowData>"
                + "<Row><O>East</O><O>Apples</O><O t=\"I\">120</O></Row><Row><O>East</O><O>Pears</O><O t=\"I\">80</O></Row>"
                + "<Row><O>West</O><O>Apples</O><O t=\"I\">50</O></Row><Row><O>West</O><O>Pears</O><O t=\"I\">30</O></Row>"
                + "<Row><O>North</O><O>Plums</O><O t=\"I\">40</O></Row></RowData></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\">" + report + "</Report></WorkBook>")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void analysisViewFiltersAndSortsTheExpandedCells() throws Exception {
        String sid = TestServer.session(TestServer.get("reportlet=report_sales.cpt&op=view"));
        // The region filter lists the regions sorted; the amount column lists 40, 150 and 200,
        // which add up to the 390 total below.
        assertEquals("[East, North, West]", items(view(sid, "view_get_filter_info", "&col=0&row=1")).toString());
        assertEquals("[40, 150, 200]", items(view(sid, "view_get_filter_info", "&col=1&row=1")).toString());
        assertEquals("{\"type\":2}", view(sid, "view_group_gettype", "&col=0&row=1"));
        assertEquals("{\"type\":0}", view(sid, "view_group_gettype", "&col=1&row=1"));
        // the amounts ascending: each region moves with its amount
        assertEquals("success", view(sid, "view_sort", "&col=1&row=1&st=0&dir=0"));
        // Sorted by amount, the rows read North 40, West 150, East 200, and the total row keeps
        // its place at the end.
        assertEquals("[Region, Amount, North, 40, West, 150, East, 200, Total, 390]",
                shownCells(view(sid, "read_v_content", "")).toString());
        // the regions East (0) and West (2) left out, in the request's own encoding of brackets
        String info = URLEncoder.encode("[5b]0,2[5d]", "UTF-8");
        // The reply names the filtered column by sidxs [0].
        assertEquals("{\"success\":true,\"sidxs\":[0]}", view(sid, "view_dofilter", "&col=0&row=1&islist=true&info=" + info));
        // The filter keeps the left-out items 0 and 2 as fitems.
        assertEquals("[0,2]", new JSONObject(view(sid, "view_get_filter_item", "&col=0&row=1")).getJSONArray("fitems").toString());
        // Only North stays shown, yet the total still reads 390, so the filter hides rows without
        // recalculating the total.
        assertEquals("[Region, Amount, North, 40, Total, 390]", shownCells(view(sid, "read_v_content", "")).toString());
    }

    @Test
    public void rowGivesTheRowOfTheExpandedCell() throws Exception {
        // The product column expands down one row per data row, and ROW() sits beside it and in
        // the total row.
        writeTemplate("analysis-row.cpt", "<CellElementList>"
                + "<C c=\"0\" r=\"0\"><O>Product</O></C><C c=\"1\" r=\"0\"><O>Row</O></C>"
                + "<C c=\"0\" r=\"1\"><O t=\"DSColumn\"><Attributes dsName=\"sales\" columnName=\"product\"/>"
                + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand dir=\"0\"/></C>"
                + "<C c=\"1\" r=\"1\"><O t=\"Formula\" class=\"Formula\"><Attributes>=ROW()</Attributes></O></C>"
                + "<C c=\"0\" r=\"2\"><O>Total</O></C>"
                + "<C c=\"1\" r=\"2\"><O t=\"Formula\" class=\"Formula\"><Attributes>=ROW()</Attributes></O></C>"
                + "</CellElementList>");
        String sid = TestServer.session(TestServer.get("reportlet=analysis-row.cpt"));
        // The five products fill rows 2 to 6 in data order, Apples and Pears each appearing twice,
        // so ROW() there gives 2 to 6; the total row, third in the design, is pushed down four
        // rows and gives 7.
        assertEquals("[Product, Row, Apples, 2, Pears, 3, Apples, 4, Pears, 5, Plums, 6, Total, 7]",
                shownCells(TestServer.get("op=page_content&pn=1&sessionID=" + sid)).toString());
    }

    /** The chart of chart-sales.cpt in a floating element: drawn from its data (the first series' bars). */
    @Test
    public void floatingChartIsDrawnFromItsData() throws Exception {
        // the float lies over A2, so that the page's rows cover it
        writeTemplate("analysis-float-chart.cpt", "<RowHeight defaultValue=\"723900\">723900,9525000</RowHeight>"
                + "<ColumnWidth defaultValue=\"15240000\"></ColumnWidth><CellElementList><C c=\"0\" r=\"0\"><O>Sales</O></C>"
                + "<C c=\"0\" r=\"1\"><O>by region</O></C></CellElementList>"
                + "<FloatElementList><FloatElement><FloatElementName name=\"sales\"/>"
                + "<Location leftDistance=\"0\" topDistance=\"723900\" width=\"15240000\" height=\"9525000\"/>"
                + "<O t=\"CC\"><CC><CCAttr selectedIndex=\"0\"/><ChartName name=\"sales\"/><Chart>"
                + "<Plot class=\"com.fr.chart.chartattr.Bar2DPlot\"><Bar2DPlot/></Plot><ChartDefinition>"
                + "<TopDefinition class=\"com.fr.chart.chartdata.OneValueCDDefinition\"><OneValueCDDefinition>"
                + "<Category><O>region</O></Category><TableData><TableData class=\"com.fr.data.impl.NameTableData\">"
                + "<Name>sales</Name></TableData></TableData><Columns seriesColumnName=\"product\" valueColumnName=\"amount\"/>"
                + "</OneValueCDDefinition></TopDefinition></ChartDefinition></Chart></CC></O></FloatElement></FloatElementList>");
        String sid = TestServer.session(TestServer.get("reportlet=analysis-float-chart.cpt"));
        String page = TestServer.get("op=page_content&pn=1&sessionID=" + sid);
        // The first base64 PNG after the float chart table marker is the chart's image.
        Matcher img = Pattern.compile("x-float-chart-table.*?<img src=\"data:image/png;base64,([A-Za-z0-9+/=]+)").matcher(page);
        assertTrue(page, img.find());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(img.group(1))));
        // Pixels whose colour matches the one checked below exactly are counted; the mask drops
        // the alpha byte from getRGB.
        int bar = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                bar += (image.getRGB(x, y) & 0xFFFFFF) == 0x63B2EE ? 1 : 0;
            }
        }
        // More than 1000 matching pixels shows the bars were drawn from the data rather than left
        // blank.
        assertTrue("bar pixels: " + bar, bar > 1000);
    }
}
