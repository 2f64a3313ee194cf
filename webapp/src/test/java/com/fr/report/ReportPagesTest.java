package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.main.FormParameterUI;
import com.fr.form.parameter.FormSubmitButton;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalObj;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.web.Location;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.web.TestServer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.service.ViewService;
import org.junit.Test;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report page of each panel type: what the server hands the page's script (the type's main script, the toolbar,
 * the frame's data) and the content that script then asks for.
 */
public class ReportPagesTest {

    /**
     * report_sales.cpt with rows of 600 pixels, a row a page, a page toolbar (first, previous, the page navigator,
     * next, last) and a yellow browser background.
     */
    static void writePagedSales(String name) throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/report_sales.cpt")) {
            book.readStream(in);
        }
        for (int row = 0; row < 3; row++) {
            ((WorkSheet) book.getReport(0)).setRowHeight(row, FU.valueOfPix(600, 96));
        }
        ToolBarManager manager = new ToolBarManager();
        manager.setToolBarLocation(Location.createTopEmbedLocation());
        manager.setToolBar(new ToolBar(new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last()}));
        WebPage webPage = new WebPage();
        webPage.setToolBarManagers(new ToolBarManager[]{manager});
        ReportWebAttr attr = new ReportWebAttr();
        attr.setWebPage(webPage);
        attr.setBackground(ColorBackground.getInstance(Color.YELLOW));
        book.setReportWebAttr(attr);
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, name);
    }

    @Test
    public void pageCarriesItsScriptAndToolbarAndItsButtonsMoveThroughThePages() throws Exception {
        TestServer.url();
        writePagedSales("report_pages.cpt");
        String page = TestServer.get("reportlet=report_pages.cpt");
        assertTrue(page, page.contains("data-rtype=\"page\"") && page.contains("FR.Panes.page = {")
                && page.contains("this._loadContent({op: \"page_content\"")
                && page.contains("browserbg: [{\"backgroundType\":\"ColorBackground\",\"color\":\"rgba(255,255,0,1)\"}][0]"));
        // the toolbar joined into the frame, its buttons' click scripts on the content pane
        assertTrue(page, page.contains("contentPane.initPage([{") && page.contains("{\"type\":\"pagenavi\""));
        for (String move : new String[]{"gotoFirstPage", "gotoPreviousPage", "gotoNextPage", "gotoLastPage"}) {
            assertTrue(move, page.contains("try{_g()." + move + "();"));
        }
        // header, East, North, West and Total, a row a page: each page tells the pane its number and the count
        String sid = TestServer.session(page);
        for (int pn = 1; pn <= 5; pn++) {
            assertTrue(pn + "", TestServer.get("op=page_content&sessionID=" + sid + "&pn=" + pn)
                    .startsWith("<script>FR._p=_g();FR._p.currentPageIndex=" + pn + ";FR._p.reportTotalPage=5;"));
        }
        String past = TestServer.get("op=page_content&sessionID=" + sid + "&pn=6");
        assertTrue(past, past.contains("FR._p.currentPageIndex=5;") && past.contains(">Total<"));
        // op=preview, which no module registers, is the page panel too
        String preview = TestServer.get("reportlet=report_sales.cpt&op=preview");
        assertTrue(preview, preview.contains("FR.Panes.page = {")
                && TestServer.get("op=page_content&pn=1&sessionID=" + TestServer.session(preview)).contains(">West<"));
    }

    @Test
    public void viewAndAnalysisPagesShowReadVContent() throws Exception {
        for (String op : new String[]{"view", "analysis"}) {
            String page = TestServer.get("reportlet=report_sales.cpt&op=" + op);
            assertTrue(page, page.contains("data-rtype=\"" + op + "\"") && page.contains("FR.Panes." + op + " = {")
                    && page.contains("{op: \"fr_view\", cmd: \"read_v_content\", reportIndex: this.currentReportIndex}"));
            String content = TestServer.behind(ViewService.class, "cmd=read_v_content&reportIndex=0&sessionID=" + TestServer.session(page));
            assertTrue(content, content.contains(">West<") && content.contains(">150<") && content.contains(">Total<"));
        }
    }

    /** report_sales.cpt with the parameter UI ui, written in the test server's reportlets. */
    static void writeParamSales(String name, FormParameterUI ui) throws Exception {
        TestServer.url();
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/report_sales.cpt")) {
            book.readStream(in);
        }
        book.getReportParameterAttr().setParameterUI(ui);
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, name);
    }

    /**
     * The parameter panel of report_sales (a region box and a query button, read back from the template) as the
     * session's parameter UI gives it: the mobile app's answer, which asks it without the page's licence check. A panel
     * handed with delay leaves the content to that query: the pane's initPage loads none.
     */
    @Test
    public void parameterPanelCarriesTheTemplatesWidgetsAndItsQueryButtonCommits() throws Exception {
        FormParameterUI ui = new FormParameterUI();
        TextEditor region = new TextEditor();
        region.setWidgetName("region");
        ui.addWidget(region, new Rectangle(10, 5, 120, 24));
        ui.addWidget(new FormSubmitButton("Query"), new Rectangle(140, 5, 80, 24));
        writeParamSales("report_param.cpt", ui);

        String json = TestServer.get("reportlet=report_param.cpt&__mobileapp__=true");
        assertTrue(json, json.contains("{\"type\":\"text\",\"widgetName\":\"REGION\"") && json.contains("\"x\":10,\"y\":5,\"width\":120,\"height\":24"));
        assertTrue(json, json.contains("\"type\":\"button\"") && json.contains("\"text\":\"Query\"") && json.contains("cp.parameterCommit();"));
        assertTrue(TestServer.get("op=emb&resource=finereport.js").contains("if (config.param && config.param.delay) {\n"
                + "                $(\"#fr-loading\").hide();\n            } else {\n                this.loadContentPane();"));
    }

    /**
     * A combo of the panel (colour: SPLIT("r,g,b", ",") shown as "col-" and the value) asked by the widgetUrl the
     * mobile app's answer hands: op=widget without a location finds it in the session's parameter UI.
     */
    @Test
    public void parameterPanelWidgetUrlAnswersTheCombosDictionary() throws Exception {
        FormParameterUI ui = new FormParameterUI();
        ComboBox colour = new ComboBox();
        colour.setWidgetName("colour");
        FormulaDictionary dict = new FormulaDictionary();
        dict.setProduceFormula("=SPLIT(\"r,g,b\", \",\")");
        dict.setExcuteFormula("=CONCATENATE(\"col-\", $$$)");
        colour.setDictionary(dict);
        ui.addWidget(colour, new Rectangle(10, 5, 120, 24));
        writeParamSales("report_colour.cpt", ui);

        String json = TestServer.get("reportlet=report_colour.cpt&__mobileapp__=true");
        Matcher url = Pattern.compile("\"widgetUrl\":\"[^\"?]*\\?(op=widget&widgetname=colour&sessionID=\\d+)\"").matcher(json);
        assertTrue(json, url.find());
        assertEquals("[{\"value\":\"r\",\"text\":\"col-r\"},{\"value\":\"g\",\"text\":\"col-g\"},{\"value\":\"b\",\"text\":\"col-b\"}]",
                TestServer.get(url.group(1) + "&cmd=getdata"));
        assertEquals("{\"value\":\"col-b\"}", TestServer.get(url.group(1) + "&cmd=viewvalue&__value__=b"));
    }

    /** A session of a one-sheet book holding the given cells, written as reportlet NAME. */
    private static String sessionOf(String name, DefaultTemplateCellElement... cells) throws Exception {
        TestServer.url();
        WorkSheet sheet = new WorkSheet();
        for (DefaultTemplateCellElement cell : cells) {
            sheet.addCellElement(cell);
        }
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, name);
        return TestServer.session(TestServer.get("reportlet=" + name));
    }

    /** A1 spans two rows beside B1 and B2: a sum over the page's A1:B2 counts each of the three once. */
    @Test
    public void inPageSumCountsARowSpanningCellAndTheCellsBesideIt() throws Exception {
        String sid = sessionOf("report_inpage_sum.cpt", new DefaultTemplateCellElement(0, 0, 1, 2, Integer.valueOf(10)),
                new DefaultTemplateCellElement(1, 0, Integer.valueOf(1)), new DefaultTemplateCellElement(1, 1, Integer.valueOf(2)),
                new DefaultTemplateCellElement(2, 0, new PageCalObj("=SUM($$A1:B2)")));
        String page = TestServer.get("op=page_content&pn=1&sessionID=" + sid);
        assertTrue(page, page.contains(">13<"));
    }

    /** A cell of the given background that prints it or not and previews it or not. */
    private static DefaultTemplateCellElement coloured(int column, Color color, boolean print, boolean preview) {
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(column, 0, "cell");
        cell.setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(color)));
        CellGUIAttr attr = new CellGUIAttr();
        attr.setPrintBackground(print);
        attr.setPreviewBackground(preview);
        cell.setCellGUIAttr(attr);
        return cell;
    }

    /**
     * The image export is a preview: a red cell whose background is not printed keeps it there, a blue one whose
     * background is not previewed has none.
     */
    @Test
    public void imageExportPaintsTheBackgroundsThePreviewShows() throws Exception {
        String sid = sessionOf("report_preview_bg.cpt", coloured(0, Color.RED, false, true), coloured(1, Color.BLUE, true, false));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(TestServer.getBytes("op=export&format=image&sessionID=" + sid)));
        int red = 0;
        int blue = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                red += (image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
                blue += (image.getRGB(x, y) & 0xFFFFFF) == 0x0000FF ? 1 : 0;
            }
        }
        assertTrue(red + "", red > 500);
        assertEquals(0, blue);
    }
}
