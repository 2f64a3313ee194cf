/*
 * Opens the export-form formlet once for the whole class and keeps the session id found in its
 * page. The widget and form requests send that id, so they all run against the same opened form.
 * Each test compares the exact text of a response: the widget JSON in the page, a combo box's
 * dictionary and its value-text mapping, a text editor's value computed from a request parameter,
 * a report's content rendered in form mode, and the demo page.
 */
package com.fr.exportform;

import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forms: formlet=export-form.frm (FormModule's FormletCreator), the widgets' JSON, op=widget, op=fr_form and op=wd.
 * The form has a combo box "fruit" whose dictionary is SPLIT("1,2,3", ",") shown as "item N", and a text editor
 * "note" whose value is =CONCATENATE("hello ", $who).
 */
public class FormTest {

    /**
     * The formlet page's HTML, read by the tests that look into the page itself.
     */
    private static String page;
    /**
     * A ready query suffix "&sessionID=N", appended as-is to later requests; it is set only in
     * openForm, so every test that uses it relies on that method having run first.
     */
    private static String session;

    @BeforeClass
    public static void openForm() throws Exception {
        page = TestServer.get("formlet=export-form.frm");
        // The session id is the first run of digits after "sessionID=" in the page; if there is
        // none, the assertion fails and shows the whole page.
        Matcher m = Pattern.compile("sessionID=(\\d+)").matcher(page);
        assertTrue(page, m.find());
        session = "&sessionID=" + m.group(1);
    }

    @Test
    public void formletPageCarriesTheWidgetsJson() {
        assertTrue(page, page.contains("<title>export-form</title>"));
        // The widget name is matched upper-cased, FRUIT, even though the requests below address it
        // as fruit.
        assertTrue(page.contains("\"type\":\"combo\",\"widgetName\":\"FRUIT\""));
        assertTrue(page.contains("\"x\":10,\"y\":40,\"width\":120,\"height\":22"));
    }

    @Test
    public void formletThatIsNeitherAFormNorAFormletClassFindsNothing() throws Exception {
        assertTrue(TestServer.get("formlet=java.lang.String").contains("No op, reportlet or formlet is given."));
    }

    @Test
    public void widgetGetdataListsTheDictionary() throws Exception {
        assertEquals("[{\"value\":\"1\",\"text\":\"item 1\"},{\"value\":\"2\",\"text\":\"item 2\"},{\"value\":\"3\",\"text\":\"item 3\"}]",
                TestServer.get("op=widget&cmd=getdata&widgetname=fruit" + session));
        // no such widget: nothing is written
        assertEquals("", TestServer.get("op=widget&cmd=getdata&widgetname=nosuch" + session));
    }

    @Test
    public void widgetViewvalueMapsValueToTextAndBack() throws Exception {
        // The lookup works in both directions: value 2 gives its text "item 2", and text "item 3"
        // (its space encoded as %20) gives the value 3.
        assertEquals("{\"value\":\"item 2\"}", TestServer.get("op=widget&cmd=viewvalue&widgetname=fruit&__value__=2" + session));
        assertEquals("{\"value\":\"3\"}", TestServer.get("op=widget&cmd=viewvalue&widgetname=fruit&__text__=item%203" + session));
    }

    @Test
    public void formGetsourceComputesWidgetValuesFromTheRequest() throws Exception {
        // The widget list is the URL-encoded JSON array ["note"]; who=bob supplies $who, so the
        // formula yields "hello bob", and the result is keyed by the upper-cased name NOTE.
        String values = TestServer.get("op=fr_form&cmd=form_getsource&__widgetname__=%5B%22note%22%5D&who=bob" + session);
        assertEquals("{\"NOTE\":\"hello bob\"}", values);
    }

    @Test
    public void writeFContentWritesAReportOpenedInFormMode() throws Exception {
        // op=form is the report's form mode (FormActor, which FormModule registers)
        Matcher m = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get("reportlet=export-form.cpt&op=form&qty=5"));
        assertTrue(m.find());
        String content = TestServer.get("op=fr_form&cmd=write_f_content&reportIndex=0&sessionID=" + m.group(1));
        assertTrue(content, content.startsWith("<div class=\"formContentDIV\">"));
        assertTrue(content.contains(">10</td>"));
    }

    @Test
    public void wdIsTheWidgetDemoPage() throws Exception {
        String demo = TestServer.get("op=wd");
        assertTrue(demo, demo.contains("<a href=\"/WebReport/ReportServer?formlet=export-form.frm\">"));
    }
}
