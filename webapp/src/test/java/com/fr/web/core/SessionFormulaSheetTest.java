package com.fr.web.core;

import com.fr.web.TestServer;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A formula of a report session (op=fr_base&cmd=evaluate_formula) reads the cells of a sheet named in it: the
 * session of WEB-INF/reportlets/base-formula.cpt has one sheet, "sheet1" (A1=5, A2=7).
 */
public class SessionFormulaSheetTest {

    @Test
    public void sheetReferenceReadsTheNamedSheetIgnoringCase() throws Exception {
        String answer = TestServer.get("reportlet=base-formula.cpt&isWriteOfflinePage=true");
        assertTrue(answer, answer.matches("\\{sessionID:\"\\d+\"\\}"));
        String q = "op=fr_base&cmd=evaluate_formula&sessionID=" + answer.replaceAll("\\D", "") + "&expression=";
        assertEquals("{\"result\":5}", TestServer.get(q + twice("Sheet1!A1")));
        assertEquals("{\"result\":12}", TestServer.get(q + twice("SUM(sheet1!A1:A2)")));
        // a sheet the book does not have gives an empty value
        assertEquals("{\"result\":\"\"}", TestServer.get(q + twice("Sheet9!A1")));
    }

    private static String twice(String formula) throws Exception {
        return URLEncoder.encode(URLEncoder.encode(formula, "UTF-8"), "UTF-8");
    }
}
