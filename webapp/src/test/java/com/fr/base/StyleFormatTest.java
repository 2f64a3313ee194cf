package com.fr.base;

import com.fr.web.TestServer;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The styles of WEB-INF/reportlets/base-style.cpt (a percent, a grouped decimal and a date format) and its formula
 * cell D1 (=A1*2), as the text of a CSV export shows them.
 */
public class StyleFormatTest {

    @Test
    public void cellTextsFollowTheirStyleFormats() throws Exception {
        assertEquals("25.6%,\"1,234.50\",2020-03-04,0.512", TestServer.get("reportlet=base-style.cpt&format=csv").trim());
    }
}
