package com.fr.web;

import org.junit.Test;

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
}
