package com.fr.web;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start: the servlet is up in Jetty and ReportDispatcher hands each op to its service.
 */
public class ReportServletTest {

    @Test
    public void unknownOpGetsTheErrorAnswer() throws Exception {
        assertTrue(TestServer.get("op=no_such_op").contains("Cannot find the op"));
    }

    @Test
    public void registeredOpReachesItsService() throws Exception {
        // op=resource is the resource service: it sends the named classpath file, here the error page itself
        String page = TestServer.get("op=resource&resource=/com/fr/web/core/errorIframe.html");
        assertTrue(page.contains("id=\"fr-error-message\"><"));
        assertFalse(page.contains("Cannot find the op"));
    }

    /**
     * An error asked for as a script (frload) whose message has a line break: the alert keeps it as \n in its string.
     */
    @Test
    public void scriptErrorKeepsALineBreakOfItsMessageInItsString() throws Exception {
        assertEquals("alert(\"Cannot find the op \\\"no\\nop\\\".\")", TestServer.get("op=no%0Aop&frload=true").trim());
    }

    /**
     * A report page asked for without its toolbar, with a process task id that is no number: the page is shown.
     */
    @Test
    public void pageWithoutToolbarAndAProcessTaskIdThatIsNoNumberIsShown() throws Exception {
        String page = TestServer.get("reportlet=base-formula.cpt&__showtoolbar__=false&__processtaskid__=none");
        assertTrue(page, page.contains("data-session-id=\""));
    }

    /**
     * A page centred from top to bottom is centred in the room between its header and its footer: a footer 40 pixels
     * higher leaves 40 pixels less room, so the middle of the content is 20 pixels higher.
     */
    @Test
    public void pageCentredFromTopToBottomLeavesRoomForItsFooter() throws Exception {
        assertEquals(centredContentMiddle(0) - 20, centredContentMiddle(40), 0.01);
    }

    /**
     * The middle (from the top) of the content of report_sales.cpt, centred from top to bottom, with a footer footer
     * pixels high.
     */
    private static double centredContentMiddle(int footer) throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/report_sales.cpt")) {
            book.readStream(in);
        }
        WorkSheet sheet = (WorkSheet) book.getReport(0);
        ReportSettings settings = sheet.getReportSettings() instanceof ReportSettings
                ? (ReportSettings) sheet.getReportSettings() : new ReportSettings();
        settings.setVerticalCenterOnPage(true);
        settings.setFooterHeight(FU.valueOfPix(footer, 96));
        sheet.setReportSettings(settings);
        TestServer.url();
        String name = "report_centred_" + footer + ".cpt";
        TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), book, name);
        String content = TestServer.get("op=page_content&pn=1&sessionID=" + TestServer.session(TestServer.get("reportlet=" + name)));
        Matcher m = Pattern.compile("class=\"report-background\"[^>]*top:(-?[\\d.]+)px;\"><div class=\"page-block\"[^>]*height:(\\d+)px")
                .matcher(content);
        assertTrue(content, m.find());
        return Double.parseDouble(m.group(1)) + Integer.parseInt(m.group(2)) / 2.0;
    }
}
