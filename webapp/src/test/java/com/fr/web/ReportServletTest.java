package com.fr.web;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The start: the servlet is up in Jetty and ReportDispatcher hands each op to its service.
 */
public class ReportServletTest {

    @Test
    public void unknownOpGetsTheErrorAnswer() throws Exception {
        assertTrue(TestServer.get("op=no_such_op").contains("Cannot find the op"));
    }
}
