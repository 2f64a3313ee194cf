package com.fr.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.web.ChartHyperPoplink;
import com.fr.chart.web.ChartRelateService;
import com.fr.io.TemplateWorkBookIO;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.js.ParameterJavaScript;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.TestServer;
import com.fr.web.core.service.ExcelSubmitService;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs that run through the resources the code names: the scripts it renders from its own templates (a parameter
 * hyperlink's parameterScript.tpl, a chart pop link's chartHyperlinkJS.tpl), the error page that posts to a custom
 * error URL, the debug report page, the Excel submit page and the md5 script of the password widget.
 */
public class NamedResourcesTest {

    private static WorkBook book(String name) throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/" + name)) {
            book.readStream(in);
        }
        return book;
    }

    private static NameJavaScriptGroup links(String name, com.fr.js.JavaScript js) {
        return new NameJavaScriptGroup(new NameJavaScript[]{new NameJavaScript(name, js)});
    }

    @Test
    public void parameterHyperlinkPostsItsParametersToTheSessionWhoseContentThenShowsThem() throws Exception {
        TestServer.url();
        WorkBook book = book("report_sales.cpt");
        ParameterJavaScript js = new ParameterJavaScript();
        js.setParameters(new ParameterProvider[]{new Parameter("region", "East")});
        ((TemplateElementCase) book.getReport(0)).getCellElement(0, 0).setNameHyperlinkGroup(links("East", js));
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, "named_resources_param.cpt");

        String sid = TestServer.session(TestServer.get("reportlet=named_resources_param.cpt&region=West"));
        String content = TestServer.get("op=page_content&pn=1&sessionID=" + sid).replace("&quot;", "\"").replace("&amp;", "&");
        assertTrue(content, content.contains("url: \"/WebReport/ReportServer?op=fr_dialog&cmd=parameters_d&sessionID=" + sid + "\","));
        assertTrue(content, content.contains("data: {\"region\":\"East\"},"));
        assertTrue(content, content.contains("complete: function(res, status){_g().loadContentPane()}"));
        assertTrue(content.contains(">West<") && !content.contains(">East<"));

        // what the script posts, and the content it then reloads
        TestServer.post("op=fr_dialog&cmd=parameters_d&sessionID=" + sid, "region=East");
        content = TestServer.get("op=page_content&pn=1&sessionID=" + sid);
        assertTrue(content, content.contains(">East<") && content.contains(">200<") && !content.contains(">West<"));
    }

    @Test
    public void chartPopLinkAsksChartRelateForTheLinkItStoredInTheSession() throws Exception {
        String sid = TestServer.session(TestServer.get("reportlet=chart-sales.cpt"));
        ChartCollection chart = (ChartCollection) ((TemplateElementCase) book("chart-sales.cpt").getReport(0)).getCellElement(0, 1).getValue();
        ChartHyperPoplink inner = new ChartHyperPoplink();
        inner.setChartDigTitle("Inner");
        inner.setChartCollection((ChartCollection) chart.clone());
        // the popped chart's bars pop another chart: the dialog's image map carries that link's script
        ChartHyperPoplink outer = new ChartHyperPoplink();
        outer.setChartDigTitle("Outer");
        outer.setChartCollection(chart);
        chart.getSelectedChart().getPlot().setHotHyperLink(links("pop", inner));
        java.util.Map source = new java.util.HashMap();
        source.put("ChartHyperlink_Value", outer);
        com.fr.base.chart.ChartWebSource.putChartSource(sid, "ChartHyperlink__outer", source);

        JSONObject pop = new JSONObject(TestServer.behind(ChartRelateService.class, "cmd=pop_chart&ChartHyperlink_ID=ChartHyperlink__outer&sessionID=" + sid));
        assertEquals("Outer", pop.getString("title"));
        String map = pop.getJSONObject("widget").getJSONArray("items").getJSONObject(0).getString("mapHtml")
                .replace("&quot;", "\"").replace("&amp;", "&");
        Matcher script = Pattern.compile("url: FR.servletURL \\+ \"\\?op=chartrelate&cmd=pop_chart&ChartHyperlink_ID=(ChartHyperlink__\\w+)&sessionID=\" \\+ _g\\(\\).currentSessionID \\+ \"[^\"]*\",\\s*"
                + "success:function\\(popIframeJS\\)\\{\\(FR\\).showIframeDialog\\(popIframeJS\\)\\}").matcher(map);
        assertTrue(map, script.find());

        // the request the script makes answers the linked chart's dialog
        pop = new JSONObject(TestServer.behind(ChartRelateService.class, "cmd=pop_chart&ChartHyperlink_ID=" + script.group(1) + "&sessionID=" + sid));
        assertEquals("Inner", pop.getString("title"));
        assertEquals("simplechart", pop.getJSONObject("widget").getString("type"));
    }

    @Test
    public void anErrorIsPostedToTheConfiguredErrorURL() throws Exception {
        TestServer.url();
        StringWriter config = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(config);
        ConfigManager.getInstance().writeXML(writer);
        writer.flush();
        String xml = config.toString();
        try {
            ConfigManager.readInputStream(new ByteArrayInputStream(xml.replaceFirst("<ReportServerParameter",
                    "<ReportServerParameter errorTemplate=\"/err.jsp\"").getBytes(StandardCharsets.UTF_8)));
            // a parameter dialog of a session that timed out: the page posts the message to the URL at once
            String page = TestServer.get("op=fr_dialog&cmd=parameters_d&sessionID=1");
            assertTrue(page, page.contains("<body onload=\"document.getElementById('fr-error-form').submit();\">"));
            assertTrue(page, page.contains("<form id=\"fr-error-form\" method=\"post\" action=\"/WebReport/err.jsp\">"));
            assertTrue(page, page.contains("<input type=\"hidden\" name=\"message\" value=\"SessionID: &quot;1&quot; time out.\">"));
        } finally {
            ConfigManager.readInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void theDebugPageIsAReportPageOfItsSession() throws Exception {
        String page = TestServer.get("reportlet=report_sales.cpt&region=West&__isdebug__=true");
        assertTrue(page, page.contains("op=emb&resource=finereport.js"));
        String content = TestServer.get("op=page_content&pn=1&sessionID=" + TestServer.session(page));
        assertTrue(content, content.contains(">West<") && content.contains(">150<"));
    }

    @Test
    public void excelSubmitPageIsServedWithTheScriptOfItsCommands() throws Exception {
        // behind MUITI_EXCEL_IMPORT: the page excel_submit answers without a command
        String page = TestServer.behind(ExcelSubmitService.class, "cmd=init_es_html");
        assertTrue(page, page.contains("<script type=\"text/javascript\" src=\"?op=emb&resource=finereport.js\"></script>"));
        assertTrue(page, page.contains("<table id=\"es-tasks\""));
        for (String cmd : new String[]{"es_show", "es_add", "es_edit", "es_del", "es_get_report", "es_preload", "es_upload", "es_verify", "es_submit", "es_download"}) {
            assertTrue(cmd, page.contains("\"" + cmd));
        }
    }

    @Test
    public void passwordMd5ScriptIsServedAsAJQueryFunction() throws Exception {
        // what the md5 option of a password widget loads before it calls $.md5(passwd)
        String md5 = TestServer.get("op=resource&resource=/com/fr/web/core/js/jquery.md5.js");
        assertTrue(md5.contains("@version 0.7.3") && md5.contains("root.md5 = exports;"));
        assertTrue(md5.trim().endsWith("jQuery.md5 = window.md5;"));
    }
}
