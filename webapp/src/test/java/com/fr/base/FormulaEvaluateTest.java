/*
 * Opens one report session before all tests and evaluates formulas in it through the
 * evaluate_formula command, comparing the exact JSON answers. The session id is cut out of the
 * offline-page answer, and eval double-encodes each expression before sending it. The cases cover
 * arithmetic, cell references, parameters, functions, error values, and a syntax error that yields
 * an empty object.
 */
package com.fr.base;

import com.fr.web.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_base, cmd=evaluate_formula: a formula evaluated in the session of WEB-INF/reportlets/base-formula.cpt
 * (A1=5, A2=7, B1="abc"; table data ds1 with the columns city and sales), opened with the parameters p=42 and
 * name=bob.
 */
public class FormulaEvaluateTest {

    private static String sessionID;

    @BeforeClass
    public static void openSession() throws Exception {
        String answer = TestServer.get("reportlet=base-formula.cpt&isWriteOfflinePage=true&p=42&name=bob");
        // The regex fixes the answer's shape, and stripping every non-digit then leaves only the
        // id, e.g. {sessionID:"123"} becomes 123.
        assertTrue(answer, answer.matches("\\{sessionID:\"\\d+\"\\}"));
        sessionID = answer.replaceAll("\\D", "");
    }

    /**
     * The client encodes the expression twice, and the server decodes it twice.
     */
    private static String eval(String formula) throws Exception {
        // Encoding twice turns + into %2B and then %252B, so a single decode on the server would
        // not restore the operator.
        String twice = URLEncoder.encode(URLEncoder.encode(formula, "UTF-8"), "UTF-8");
        return TestServer.get("op=fr_base&cmd=evaluate_formula&sessionID=" + sessionID + "&expression=" + twice);
    }

    @Test
    public void evaluatesOperatorsCellsParametersAndFunctions() throws Exception {
        assertEquals("{\"result\":7}", eval("1+2*3"));
        assertEquals("{\"result\":2.5}", eval("(4+6)/4"));
        assertEquals("{\"result\":true}", eval("2^10 >= 1000 && \"ab\"+\"cd\" = \"abcd\""));
        assertEquals("{\"result\":43}", eval("$p+1"));
        assertEquals("{\"result\":\"bob!\"}", eval("CONCATENATE($name, \"!\")"));
        assertEquals("{\"result\":false}", eval("A1 > A2"));
        // A1=5 and A2=7 give a SUM of 12, doubled to 24.
        assertEquals("{\"result\":24}", eval("SUM(A1:A2)*2"));
        assertEquals("{\"result\":\"n\"}", eval("IF(LEN(B1) > 3, \"y\", \"n\")"));
        assertEquals("{\"result\":3.14}", eval("ROUND(3.14159, 2)"));
        assertEquals("{\"result\":\"Rome\"}", eval("VALUE(\"ds1\", \"city\", \"sales\", SUM(VALUE(\"ds1\", 2)) / 3)"));
    }

    @Test
    public void rangeOverEmptyCellsSkipsThem() throws Exception {
        // A3 is empty in the template, so the range sums only 5 and 7, giving 12.
        assertEquals("{\"result\":12}", eval("SUM(A1:A3)"));
    }

    @Test
    public void valueWithATextRowNumberIsEmpty() throws Exception {
        assertEquals("{\"result\":\"\"}", eval("VALUE(\"ds1\", \"city\", \"x\")"));
    }

    @Test
    public void filesizeOfTextIsAnError() throws Exception {
        assertEquals("{\"result\":\"#NAME?\"}", eval("FILESIZE(\"abc\")"));
    }

    @Test
    public void unknownFunctionIsANameErrorAndBadSyntaxHasNoResult() throws Exception {
        assertEquals("{\"result\":\"#NAME?\"}", eval("NOSUCH(1)"));
        // A parse failure gives an object with no result key, unlike an unknown function name,
        // which evaluates to the #NAME? error value.
        assertEquals("{}", eval("1+*2"));
    }

    @Test
    public void aTinyQuotientIsNotRoundedToZero() throws Exception {
        assertEquals("{\"result\":1.0E-16}", eval("1/10000000000000000"));
    }

    @Test
    public void fieldsNamesTheColumnsOfATableOnlyAndRunsNoOtherText() throws Exception {
        assertEquals("{\"result\":\"REGION,PRODUCT,AMOUNT\"}", eval("FIELDS(\"DataDemo\", \"SALES\")"));
        assertEquals("{\"result\":\"\"}", eval("FIELDS(\"DataDemo\", \"(SELECT REGION FROM SALES)\")"));
    }
}
