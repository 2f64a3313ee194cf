package com.fr.adhoc;

import com.fr.adhoc.report.core.DateAdhocGroup;
import com.fr.adhoc.web.core.service.ADHOCAnalysisService;
import com.fr.adhoc.web.core.service.ADHOCReportService;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.stable.CodeUtils;
import com.fr.view.DateAnalysisGroup;
import com.fr.web.TestServer;
import com.fr.web.core.service.ViewService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Ad hoc analysis behind its check (AdhocPlate.isSupport, BS_DESIGNER): the data set commands and pages of fr_adhoc,
 * simple and crossed ad hoc reports (reportlet=adhocreport) on the sample connection's SALES, and fr_analysis on them.
 */
public class AdhocTest {

    private static final String QUERY = "SELECT * FROM SALES";

    @BeforeClass
    public static void start() throws Exception {
        TestServer.url();
        // what the platform does for a supported plate: the ad hoc reportlets are generated
        new AdhocPlate().initData();
        assertEquals("success", adhoc("cmd=add_ac_data&namedata=" + enc(dataSet("adhoc_sales"))).trim());
    }

    @AfterClass
    public static void stop() throws Exception {
        adhoc("cmd=remove_ac_data&dataname=adhoc_sales");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String dataSet(String name) {
        return "{\"text\":\"" + name + "\",\"oldName\":\"" + name + "\",\"type\":0,\"dbName\":\"DataDemo\",\"query\":\"" + QUERY + "\"}";
    }

    private static String adhoc(String query) throws Exception {
        return TestServer.behind(ADHOCReportService.class, query);
    }

    private static String analysis(String query) throws Exception {
        return TestServer.behind(ADHOCAnalysisService.class, query);
    }

    /**
     * The session of an ad hoc report viewed for analysis, from the configuration the ad hoc pages send.
     */
    private static String report(String config) throws Exception {
        return TestServer.session(TestServer.get("reportlet=adhocreport&op=view&adhocconfig=" + enc(CodeUtils.cjkEncode(config))));
    }

    /**
     * The sheet's text as write_ac_content shows it, cell after cell.
     */
    private static String content(String sessionID) throws Exception {
        String html = analysis("cmd=write_ac_content&reportIndex=0&sessionID=" + sessionID);
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static String names() throws Exception {
        JSONArray ja = new JSONArray(adhoc("cmd=ac_get_data_name"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ja.length(); i++) {
            sb.append(ja.getJSONObject(i).optString("text")).append(';');
        }
        return sb.toString();
    }

    @Test
    public void dataSetCommandsAndPages() throws Exception {
        // an empty name is refused
        assertEquals("false", adhoc("cmd=add_ac_data&namedata=" + enc(dataSet(""))).trim());
        assertEquals("success", adhoc("cmd=add_ac_data&namedata=" + enc(dataSet("adhoc_ds"))).trim());
        assertTrue(names().contains("adhoc_ds;"));
        // a rename onto a name in use is refused and both data sets stay
        assertEquals("datasource name repeated", adhoc("cmd=edit_ac_data&oldname=adhoc_ds&newname=adhoc_sales").trim());
        assertTrue(names().contains("adhoc_ds;") && names().contains("adhoc_sales;"));
        JSONObject renamed = new JSONObject(adhoc("cmd=edit_ac_data&oldname=adhoc_ds&newname=adhoc_ds2"));
        assertEquals("adhoc_ds2", renamed.getString("text"));
        assertEquals(QUERY, renamed.getString("query"));
        assertFalse(names().contains("adhoc_ds;"));
        assertTrue(adhoc("cmd=ac_data_field&viewname=adhoc_ds2").replaceAll("\\s", "").matches(".*REGION.*PRODUCT.*AMOUNT.*"));

        String data = adhoc("cmd=data_ac_set&needTitle=false");
        assertTrue(data, data.contains("needTitle: false") && data.contains("/WebReport/ReportServer?op=fr_adhoc") && !data.contains("${"));
        String pane = adhoc("cmd=ac_init_analysispane&viewname=adhoc_ds2&needTitle=true");
        assertTrue(pane, pane.contains("<title>adhoc_ds2</title>") && pane.contains("needTitle: true") && pane.contains("popConfig: null") && !pane.contains("${"));
        JSONArray colnames = new JSONArray(pane.replaceAll("(?s).*colnames: (\\[.*?\\]), popConfig.*", "$1"));
        assertEquals(3, colnames.length());
        assertEquals("AMOUNT", colnames.getJSONObject(2).getString("value"));
        assertTrue(colnames.getJSONObject(2).getBoolean("isNumber"));
        assertFalse(colnames.getJSONObject(0).getBoolean("isNumber"));

        adhoc("cmd=remove_ac_data&dataname=adhoc_ds2");
        assertFalse(names().contains("adhoc_ds2;"));
    }

    @Test
    public void simpleReport() throws Exception {
        String grouped = report("{\"reporttype\":0,\"viewname\":\"adhoc_sales\",\"title\":\"Sales\","
                + "\"groupcolumns\":[{\"columnname\":\"REGION\",\"groupStyle\":0}],"
                + "\"displaycolumns\":[{\"columnname\":\"REGION\"},{\"columnname\":\"PRODUCT\"},{\"columnname\":\"AMOUNT\"}],"
                + "\"summaryColumn\":[{\"columnname\":\"AMOUNT\",\"funname\":\"sum\"}]}");
        assertEquals("Sales REGION PRODUCT AMOUNT East Apples 120 Pears 80 Summary 200 West Apples 50 Plums 70 Pears 30 Summary 150"
                + " North Plums 40 Summary 40 Summary 390", content(grouped));
        // without a summary column: the details only
        String details = report("{\"reporttype\":0,\"viewname\":\"adhoc_sales\","
                + "\"displaycolumns\":[{\"columnname\":\"PRODUCT\"},{\"columnname\":\"AMOUNT\"}]}");
        assertEquals("PRODUCT AMOUNT Apples 120 Pears 80 Apples 50 Plums 70 Pears 30 Plums 40", content(details));
        // an empty group list still filters the details
        String filtered = report("{\"reporttype\":0,\"viewname\":\"adhoc_sales\",\"groupcolumns\":[],"
                + "\"displaycolumns\":[{\"columnname\":\"PRODUCT\"},{\"columnname\":\"AMOUNT\"}],"
                + "\"condition\":{\"commonconditions\":[{\"columnname\":\"REGION\",\"compare\":{\"op\":0,\"type\":\"string\",\"value\":\"West\"}}]}}");
        assertEquals("PRODUCT AMOUNT Apples 50 Plums 70 Pears 30", content(filtered));
        // with a sort column the summary's header stands over the summary
        String sorted = report("{\"reporttype\":0,\"viewname\":\"adhoc_sales\","
                + "\"displaycolumns\":[{\"columnname\":\"PRODUCT\"}],\"sortcolumn\":{\"columnname\":\"REGION\",\"groupStyle\":0},"
                + "\"summaryColumn\":[{\"columnname\":\"AMOUNT\",\"funname\":\"sum\"}]}");
        assertEquals("PRODUCT AMOUNT Apples East 120 Pears East 80 Apples West 50 Plums West 70 Pears West 30 Plums North 40 Summary 390",
                content(sorted));
        String html = analysis("cmd=write_ac_content&reportIndex=0&sessionID=" + sorted);
        assertEquals("AMOUNT", html.replaceAll("(?s).*id=\"C1-[^\"]*\"[^>]*>(.*?)</td>.*", "$1").replaceAll("<[^>]*>", "").trim());
    }

    private static final String CROSSED = "{\"reporttype\":1,\"viewname\":\"adhoc_sales\","
            + "\"rows\":[{\"columnname\":\"REGION\",\"groupStyle\":0}],\"columns\":[{\"columnname\":\"PRODUCT\",\"groupStyle\":0}],"
            + "\"summaryColumn\":[{\"columnname\":\"AMOUNT\",\"funname\":\"sum\"}]}";

    @Test
    public void crossedReport() throws Exception {
        String sessionID = report(CROSSED);
        String text = content(sessionID);
        // the products across, each region's sum per product, the regions' and the products' totals
        assertTrue(text, text.endsWith("Apples Pears Plums Summary(AMOUNT:DataFunction-Sum)"
                + " East 120.00 80.00 0.00 200.00 West 50.00 30.00 70.00 150.00 North 0.00 0.00 40.00 40.00"
                + " Summary 170.00 110.00 110.00 390.00"));
        // the sum's cell (B4 of the report) names its column and category
        JSONArray names = new JSONArray(analysis("cmd=get_cal_colNames&sessionID=" + sessionID + "&cells=" + enc("[\"B4\"]")));
        assertEquals("AMOUNT-:-col", names.getJSONObject(0).getString("index"));
    }

    @Test
    public void sortOnCrossedReport() throws Exception {
        String sessionID = report(CROSSED);
        // the sum's cell B4 is led by the regions on the left and the products above
        JSONObject parents = new JSONObject(analysis("cmd=get_sort_parent&col=1&row=3&sessionID=" + sessionID));
        assertEquals("REGION", parents.getString("left"));
        assertEquals("PRODUCT", parents.getString("up"));
        // the regions ascending by their sum of Apples (the result's cell B4)
        assertEquals("success", TestServer.behind(ViewService.class,
                "cmd=view_sort&st=0&dir=0&col=1&row=3&reportIndex=0&sessionID=" + sessionID).trim());
        String text = content(sessionID);
        assertTrue(text, text.contains("North 0.00 0.00 40.00 40.00 West 50.00 30.00 70.00 150.00 East 120.00 80.00 0.00 200.00"));
    }

    /**
     * A date group by month from January 1 to March 1 has a group for each of the three months, the end's too,
     * in ad hoc analysis and in the analysis view.
     */
    @Test
    public void dateGroupHoldsItsEndDate() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject jo = new JSONObject().put("sCheckBox", true).put("dCheckBox", true)
                .put("sValue", f.parse("2024-01-01")).put("dValue", f.parse("2024-03-01"))
                .put("stepValue", new JSONObject().put("year", false).put("season", false).put("month", true).put("day", false).put("days", 0));
        StringBuilder sb = new StringBuilder();
        for (ConditionGroup g : new DateAdhocGroup(jo).parseGroup("D").getConditionGroups()) {
            sb.append(g.getDisplay()).append(';');
        }
        assertEquals("1\u6708\u4efd;2\u6708\u4efd;3\u6708\u4efd;", sb.toString());
        sb.setLength(0);
        for (Object g : new DateAnalysisGroup(jo).parseGroup("D").getConditionGroups()) {
            sb.append(((ConditionGroup) g).getDisplay()).append(';');
        }
        assertEquals("1\u6708\u4efd;2\u6708\u4efd;3\u6708\u4efd;", sb.toString());
    }
}
