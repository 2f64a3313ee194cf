/*
 * Calls chart services as an ordinary request, without TestServer.behind, and expects each
 * licensed one to answer with a page that names RegistEditionException and the missing function;
 * op=chart is checked with an unknown session.
 */
package com.fr.chart;

import com.fr.web.TestServer;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The chart services as ReportDispatcher reaches them: the three behind the chart licence refuse,
 * op=chart (Chart4BSService, registered by ChartModule) answers writer_out_html.
 */
public class ChartServiceTest {

    private static void assertRefused(String query, String function) throws Exception {
        String page = TestServer.get(query);
        // Both the exception name and the function must appear, so a refusal for another function
        // fails.
        assertTrue(page, page.contains("RegistEditionException") && page.contains(function));
    }

    @Test
    public void chartAutoRefreshRefusesAtTheLicenceCheck() throws Exception {
        assertRefused("op=chartauto&cmd=chart_auto_refresh", "DYNAMIC_CHART");
    }

    @Test
    public void relateDataRefreshRefusesAtTheLicenceCheck() throws Exception {
        assertRefused("op=chartlink&cmd=refresh_relate_data&chartID=Cells__A2__0__0", "INTERACTIVE_CHART");
    }

    @Test
    public void popChartAndMapLayerRefuseAtTheLicenceCheck() throws Exception {
        assertRefused("op=chartrelate&cmd=pop_chart&ChartHyperlink_ID=x", "INTERACTIVE_CHART");
        assertRefused("op=chartrelate&cmd=map_layerto&mapName=x", "INTERACTIVE_CHART");
    }

    @Test
    public void chartHtmlOfAnUnknownSessionIsTheTimeOutError() throws Exception {
        String page = TestServer.get("op=chart&cmd=writer_out_html&sessionID=123&chartID=c0");
        // The page HTML-escapes the session id, hence the &quot; entities.
        assertTrue(page, page.contains("SessionID: &quot;123&quot; time out."));
    }
}
