package com.fr.report;

import com.fr.form.ui.ToolBar;
import com.fr.fs.web.FSOutputWorkBook;
import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Next;
import com.fr.web.TestServer;
import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report part's jobs through the servlet, on the sample template WEB-INF/reportlets/report_sales.cpt
 * (sales embedded in the template, grouped by region with the sum of the amounts, a total, and the
 * parameter region that filters the rows).
 */
public class ReportJobsTest {

    private static final String SALES = "reportlet=report_sales.cpt";

    /** A changed amount as the browser sends it: a workbook whose reports are named by their index. */
    private static final String EAST_500 = "<WorkBook><Report name=\"0\"><CellElementList>"
            + "<C c=\"1\" r=\"1\"><O t=\"I\">500</O></C></CellElementList></Report></WorkBook>";

    private static String session(String page) {
        Matcher m = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** The texts of the cells of a page's content, in order. */
    private static List<String> cells(String content) {
        List<String> list = new ArrayList<String>();
        Matcher m = Pattern.compile("hv=\"true\"[^>]*>([^<]*)<").matcher(content);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }

    @Test
    public void viewExecutesTheTemplateWithItsParameter() throws Exception {
        String all = session(TestServer.get(SALES));
        assertEquals("[Region, Amount, East, 200, West, 150, North, 40, Total, 390]",
                cells(TestServer.get("op=page_content&pn=1&sessionID=" + all)).toString());
        String west = session(TestServer.get(SALES + "&region=West"));
        assertEquals("[Region, Amount, West, 150, Total, 150]",
                cells(TestServer.get("op=page_content&pn=1&sessionID=" + west)).toString());
    }

    /** ds1.select(result, condition) in a cell: the arguments are evaluated on each row of ds1 (report-dataset-function.cpt). */
    @Test
    public void datasetFunctionEvaluatesItsArgumentsRowByRow() throws Exception {
        String sid = session(TestServer.get("reportlet=report-dataset-function.cpt"));
        assertEquals("[Paris,Rome,Oslo, Rome,Oslo, 60]", cells(TestServer.get("op=page_content&pn=1&sessionID=" + sid)).toString());
    }

    @Test
    public void missingTemplateGetsTheErrorAnswer() throws Exception {
        String page = TestServer.get("reportlet=no_such_template.cpt");
        assertTrue(page, page.contains("fr-error-message") && page.contains("no_such_template.cpt"));
    }

    @Test
    public void licensedServicesRefuse() throws Exception {
        String sid = session(TestServer.get(SALES + "&op=write"));
        String[][] refused = {
                {"op=fr_view&cmd=view_sort", "DATA_ANALYSIS"},
                {"op=fr_write&cmd=read_w_content", "ONLINE_WRITE"},
                {"op=fr_off_write&cmd=write_offline_submit", "OFFLINE_WRITE"},
                {"op=excel_submit&cmd=es_show", "MUITI_EXCEL_IMPORT"}};
        for (String[] r : refused) {
            String answer = TestServer.get(r[0] + "&sessionID=" + sid);
            assertTrue(answer, answer.contains("Function-Not_Registered: " + r[1]));
        }
    }

    @Test
    public void editShowsTheResultAndRecalculatesAnEditedCell() throws Exception {
        String sid = session(TestServer.get(SALES + "&op=edit"));
        String content = TestServer.get("op=fr_edit&cmd=read_e_content&reportIndex=0&sessionID=" + sid);
        assertTrue(content, content.contains("cv=\"200\""));
        // loadidxs=[0], in the request's own encoding of brackets
        String answer = TestServer.post("op=fr_edit&cmd=cal_edit_cell&editrow=1&editcol=1&editReportIndex=0&sessionID=" + sid,
                "loadidxs=" + enc("[5b]0[5d]") + "&reportXML=" + enc(EAST_500));
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":1,\"row\":4,\"cv\":690}]}", answer);
        // savetype=1: the whole analysed result, as the report's web title, under WEB-INF/resultlets
        assertEquals("success", TestServer.get("op=fr_edit&cmd=save_e_report&savetype=1&sessionID=" + sid));
        Path cpr = Paths.get("target/test-webapp/WEB-INF/resultlets/report_sales.cpr");
        String saved = new String(Files.readAllBytes(cpr), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<VRWorkBook") && saved.contains("<BEBARRAY")
                && saved.contains("<O t=\"I\">500</O>") && saved.contains("<TransferContent>=SUM(B2:B4)</TransferContent>"));
        // no savetype: the common part only (cells, sizes, settings), as a result workbook is read back
        assertEquals("success", TestServer.get("op=fr_edit&cmd=save_e_report&sessionID=" + sid));
        saved = new String(Files.readAllBytes(cpr), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<RWorkBook") && !saved.contains("<BEBARRAY") && saved.contains("<O t=\"I\">500</O>"));
    }

    /** An edited number reaches a formula that reads it both directly and through a formula to its right (B1 =A1+C1, C1 =A1*2). */
    @Test
    public void editRecalculatesAFormulaAfterTheFormulaItReads() throws Exception {
        TestServer.url();
        String cpt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"20131022\" releaseVersion=\"7.0.5\">"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><CellElementList><C c=\"0\" r=\"0\"><O t=\"I\">1</O></C>"
                + "<C c=\"1\" r=\"0\"><O t=\"Formula\" class=\"Formula\"><Attributes>=A1+C1</Attributes></O></C>"
                + "<C c=\"2\" r=\"0\"><O t=\"Formula\" class=\"Formula\"><Attributes>=A1*2</Attributes></O></C>"
                + "</CellElementList></Report></WorkBook>";
        Files.write(Paths.get("target/test-webapp/WEB-INF/reportlets/report_chain.cpt"), cpt.getBytes(StandardCharsets.UTF_8));
        String sid = session(TestServer.get("reportlet=report_chain.cpt&op=edit"));
        String a1 = "<WorkBook><Report name=\"0\"><CellElementList><C c=\"0\" r=\"0\"><O t=\"I\">5</O></C></CellElementList></Report></WorkBook>";
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":1,\"row\":0,\"cv\":15},{\"idx\":0,\"col\":2,\"row\":0,\"cv\":10}]}",
                TestServer.post("op=fr_edit&cmd=cal_edit_cell&editrow=0&editcol=0&editReportIndex=0&sessionID=" + sid,
                        "loadidxs=" + enc("[5b]0[5d]") + "&reportXML=" + enc(a1)));
    }

    /** A total whose range takes in its own cell (B3 =SUM(B2:B3)) shows the sum of the amounts. */
    @Test
    public void totalOverARangeWithItsOwnCellShowsTheSum() throws Exception {
        TestServer.url();
        Path dir = Paths.get("target/test-webapp/WEB-INF/reportlets");
        String cpt = new String(Files.readAllBytes(dir.resolve("report_sales.cpt")), StandardCharsets.UTF_8);
        Files.write(dir.resolve("report_own_total.cpt"), cpt.replace("=SUM(B2)", "=SUM(B2:B3)").getBytes(StandardCharsets.UTF_8));
        String sid = session(TestServer.get("reportlet=report_own_total.cpt"));
        assertEquals("[Region, Amount, East, 200, West, 150, North, 40, Total, 390]",
                cells(TestServer.get("op=page_content&pn=1&sessionID=" + sid)).toString());
    }

    /** A report computed page by page (LayerAttr) whose columns are each wider than the paper: a page per column, the first once. */
    @Test
    public void layerReportPagesEachWideColumnOnce() throws Exception {
        TestServer.url();
        Path dir = Paths.get("target/test-webapp/WEB-INF/reportlets");
        String cpt = new String(Files.readAllBytes(dir.resolve("report_sales.cpt")), StandardCharsets.UTF_8);
        Files.write(dir.resolve("report_layer.cpt"), cpt.replace("<ColumnWidth defaultValue=\"2743200\">",
                "<LayerAttr>true</LayerAttr><ColumnWidth defaultValue=\"91440000\">").getBytes(StandardCharsets.UTF_8));
        String sid = session(TestServer.get("reportlet=report_layer.cpt"));
        String first = TestServer.get("op=page_content&pn=1&sessionID=" + sid);
        assertTrue(first, first.contains("FR._p.reportTotalPage=2;"));
        assertEquals("[Region, East, West, North, Total]", cells(first).toString());
        assertEquals("[Amount, 200, 150, 40, 390]", cells(TestServer.get("op=page_content&pn=2&sessionID=" + sid)).toString());
    }

    /** A template's page toolbar saved with save_e_report, and the .cpr opened again as the platform opens a saved result. */
    @Test
    public void savedResultKeepsItsToolbar() throws Exception {
        TestServer.url();
        Path dir = Paths.get("target/test-webapp/WEB-INF");
        String cpt = new String(Files.readAllBytes(dir.resolve("reportlets/report_sales.cpt")), StandardCharsets.UTF_8);
        Files.write(dir.resolve("reportlets/toolbar.cpt"), cpt.replaceFirst("<Report ", "<ReportWebAttr><WebPageContent><ToolBars>"
                + "<ToolBarManager><ToolBar><Widget class=\"com.fr.report.web.button.page.First\"/>"
                + "<Widget class=\"com.fr.report.web.button.page.Next\"/></ToolBar></ToolBarManager>"
                + "</ToolBars></WebPageContent></ReportWebAttr><Report ").getBytes(StandardCharsets.UTF_8));
        String sid = session(TestServer.get("reportlet=toolbar.cpt&op=edit"));
        assertEquals("success", TestServer.get("op=fr_edit&cmd=save_e_report&sessionID=" + sid));
        // written as templates carry it: one ToolBar tag holding the buttons
        Path cpr = dir.resolve("resultlets/toolbar.cpr");
        String saved = new String(Files.readAllBytes(cpr), StandardCharsets.UTF_8);
        assertTrue(saved, saved.matches("(?s).*<ToolBarManager>\\s*<Location [^>]*/>\\s*<ToolBar>\\s*<Widget .*"));
        ToolBar toolBar = new FSOutputWorkBook(cpr.toString()).execute(null, null)
                .getReportWebAttr().getWebPage().getToolBarManagers()[0].getToolBar();
        assertEquals(2, toolBar.getWidgetSize());
        assertTrue(toolBar.getWidget(0) instanceof First && toolBar.getWidget(1) instanceof Next);
    }

    /** The edit page's pane (BasePane) joins the shared cell editing; West's amount, sent as it sends it, changes the total. */
    @Test
    public void editPageTakesATypedAmount() throws Exception {
        String page = TestServer.get(SALES + "&op=edit");
        assertTrue(page, page.contains("op=emb&resource=finereport.js") && page.contains("FR.Panes.edit = {")
                && page.contains("joinCellEditors(\"td[row][col]:not([fm])\", \"fr_edit\", \"cal_edit_cell\")"));
        // the pane draws the sheets' tabs, the parameter panel and the background the page is handed
        assertTrue(page, page.contains("FR.pageConfig = {sheets: [{\"title\":\"sheet1\"}], param: [{}][0], browserbg: [][0]};")
                && page.contains("_g().initPage([]);"));
        assertTrue(TestServer.get("op=emb&resource=finereport.js").contains("joinCellEditors: function (selector, op, cmd)"));
        String west = "<WorkBook><Report name=\"0\"><CellElementList><C c=\"1\" r=\"2\"><O t=\"I\">1000</O></C></CellElementList></Report></WorkBook>";
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":1,\"row\":4,\"cv\":1240}]}",
                TestServer.post("op=fr_edit&cmd=cal_edit_cell&sessionID=" + session(page),
                        "editReportIndex=0&editrow=2&editcol=1&loadidxs=" + enc(enc("[0]")) + "&reportXML=" + enc(enc(west))));
    }

    /** The probe job of the custom events, as the page sends it back. */
    private static final String PROBE_JOB = "<Attributes class=\"" + CustomEventProbe.class.getName()
            + "\"/><Parameters><Parameter><Attributes name=\"cell\"/><O>1,1</O></Parameter></Parameters>";

    /** report_sales.cpt whose sheet holds the probe job as its custom submit. */
    private static String salesWithProbeJob() throws Exception {
        String cpt = new String(Files.readAllBytes(Paths.get("target/test-webapp/WEB-INF/reportlets/report_sales.cpt")), StandardCharsets.UTF_8);
        cpt = cpt.replace("</Report>", "<ReportWriteAttr><Submiter class=\"com.fr.report.write.WClassSubmiter\" name=\"probe\">"
                + "<ClassSubmitJob>" + PROBE_JOB + "</ClassSubmitJob></Submiter></ReportWriteAttr></Report>");
        Files.write(Paths.get("target/test-webapp/WEB-INF/reportlets/report_sales_event.cpt"), cpt.getBytes(StandardCharsets.UTF_8));
        return "reportlet=report_sales_event.cpt";
    }

    @Test
    public void customEventRunsTheJobOnTheValuesSent() throws Exception {
        TestServer.url();
        String sid = session(TestServer.get(salesWithProbeJob() + "&op=write"));
        String job = "<XMLable class=\"com.fr.data.ClassSubmitJob\">" + PROBE_JOB + "</XMLable>";
        CustomEventProbe.seen = null;
        TestServer.post("op=customevent&reportIndex=0&sessionID=" + sid, "reportXML=" + enc(EAST_500) + "&xmlconf=" + enc(job));
        assertEquals(500, ((Number) CustomEventProbe.seen).intValue());
    }

    @Test
    public void customEventRunsNoJobItsTemplateDoesNotHold() throws Exception {
        String sid = session(TestServer.get(SALES + "&op=write"));
        String job = "<XMLable class=\"com.fr.data.ClassSubmitJob\">" + PROBE_JOB + "</XMLable>";
        CustomEventProbe.seen = null;
        TestServer.post("op=customevent&reportIndex=0&sessionID=" + sid, "reportXML=" + enc(EAST_500) + "&xmlconf=" + enc(job));
        assertEquals(null, CustomEventProbe.seen);
    }

    /** A page the print applet fetches on its own carries the style list its cells' style indexes point into. */
    @Test
    public void appletPageKeepsItsStyles() throws Exception {
        String sid = session(TestServer.get("reportlet=base-style.cpt"));
        ReportPageProvider page = new PageXmlOperator().deXmlizable(
                TestServer.get("op=fr_applet&cmd=printIndexPage&pageIndex=0&sessionID=" + sid));
        CellElement a1 = (CellElement) page.getPages()[0].cellIterator().next();
        assertEquals("#0.0%", ((DecimalFormat) a1.getStyle().getFormat()).toPattern());
    }
}
