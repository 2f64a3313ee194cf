/*
 * Opens report pages through templates and reads them back as plain text: page finds the session
 * id in the first reply, fetches page 1 of that session and strips the tags. The test turns on
 * logging, opens the sales report once to leave a record, polls until the record appears, then
 * checks each server page for it.
 */
package com.fr.fs;

import com.fr.web.TestServer;
import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The server manager's pages that fr_server shows through the templates under /com/fr/web/platform/cpt/server.
 */
public class ServerPagesTest {

    /** the first page of the template that the request shows */
    private static String page(String query) throws Exception {
        Matcher m = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get(query));
        // The query is the failure message when no report session was opened.
        assertTrue(query, m.find());
        // the cells' text, one space apart
        return TestServer.get("op=page_content&pn=1&sessionID=" + m.group(1)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    @Test
    public void serverPagesShowTheRecordsAndFunctions() throws Exception {
        TestServer.post("op=fr_log&cmd=fg_config", "exe=true&exp=false&prt=false&err=true");
        page("reportlet=report_sales.cpt");
        String q = "op=fr_server&cmd=";
        // the records are written every 5 s
        String detail = "";
        // Up to 30 polls 500 ms apart, about 15 s, which outlasts the 5 s write interval.
        for (int i = 0; i < 30 && !detail.contains("report_sales.cpt"); i++) {
            Thread.sleep(500);
            detail = page(q + "sc_report_op_detail&START_TIME=2000-01-01");
        }
        assertTrue(detail, detail.contains("report_sales.cpt"));
        // An end time in 2000 comes before the record, so the report must not appear.
        assertTrue(!page(q + "sc_report_op_detail&END_TIME=2000-01-01").contains("report_sales.cpt"));
        // The report's name must be followed by a count whose first digit is 1 to 9, i.e. at least
        // one visit.
        assertTrue(page(q + "sc_report_op_stateistics").matches(".*report_sales\\.cpt [1-9].*"));
        // The record is included for a chart time in 2099 and left out for one in 2000.
        assertTrue(page(q + "sc_report_op_timemap&chartTime=2099-01-01").contains("report_sales.cpt"));
        assertTrue(!page(q + "sc_report_op_timemap&chartTime=2000-01-01").contains("report_sales.cpt"));
        assertTrue(page(q + "sc_errorlog_detail").contains("Message"));
        assertTrue(page(q + "sc_visitstatehtml").contains("report_sales.cpt"));
        assertTrue(page(q + "sc_functionlisthtml").contains("WORK_BOOK"));
    }
}
