/*
 * Runs the write (fill-in) web flow of one template end to end against a real HSQLDB table.
 * template() writes write_orders.cpt and registers its connection once, table() resets ORDERS
 * before each test, and each test opens a write session, edits cells through cal_write_cell,
 * appends or deletes rows, verifies and submits, then reads the table back with rows(). Requests
 * go through TestServer, mostly to WriteService, WriteOfflineService or ExcelSubmitService; the
 * offline test also builds its own request proxy so it can call the exporter directly. All tests
 * share the WriteOrders connection and the in-memory database, so each relies on table() restoring
 * the two seed rows.
 */
package com.fr.report;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.WriteOfflineService;
import com.fr.web.core.service.WriteService;
import com.fr.write.io.exporter.WriteHTMLExporter;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Write jobs behind their licence checks on write_orders.cpt, a template made here: the table ORDERS of an in-memory
 * HSQLDB (1 pen 5, 2 ink 7) expanded down from A2:C2 with a page after each record, D2 =C2*2, the total C3 =SUM(C2), a
 * built-in submit that updates or inserts keyed on ID, the rule SUM(C2)<=100, and a write toolbar holding Submit.
 */
public class WriteSubmitTest {

    /**
     * The template's named connection and the test's own DriverManager calls both open this URL,
     * so the server's queries and submits and the assertions in rows() see the same in-memory
     * tables within the JVM.
     */
    private static final String DB = "jdbc:hsqldb:mem:writesubmit";
    /**
     * Query suffix shared by every cal_write_cell request: report 0 is the one edited, and the
     * loadidxs value that follows is appended, doubly encoded, by edit().
     */
    private static final String LOAD = "&editReportIndex=0&loadidxs=";

    /**
     * Builds the data cell at column c of row 1 (A2, B2 or C2) bound to a column of the orders
     * dataset and expanding with dir 0. Only column 0 carries pageAfterRow, so each ID record ends
     * its page. number picks a NumberEditor over a TextEditor, and that widget is what lets the
     * write page type into the cell.
     */
    private static String column(int c, String name, boolean number) {
        return "<C c=\"" + c + "\" r=\"1\"><O t=\"DSColumn\"><Attributes dsName=\"orders\" columnName=\"" + name + "\"/>"
                + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"0\"/></O>"
                + (c == 0 ? "<CellPageAttr pageAfterRow=\"true\"/>" : "") + "<Expand dir=\"0\"/>"
                + "<Widget class=\"com.fr.form.ui." + (number ? "NumberEditor" : "TextEditor") + "\"/></C>";
    }

    /**
     * Maps a table column to the cell at column c of row 1; the one with key true (ID) is what the
     * submit matches rows on to update or insert, and skipUnmodified false has every column
     * written.
     */
    private static String config(String name, int c, boolean key) {
        return "<ColumnConfig name=\"" + name + "\" isKey=\"" + key + "\" skipUnmodified=\"false\"><ColumnRow column=\"" + c
                + "\" row=\"1\"/></ColumnConfig>";
    }

    /** The DBManipulation of the built-in submit (and of a dbcommit). */
    private static final String DBM = "<Attributes dsName=\"WriteOrders\" name=\"orders\"/><DMLConfig class=\"com.fr.write.config.IntelliDMLConfig\">"
            + "<Table name=\"ORDERS\"/>" + config("ID", 0, true) + config("NAME", 1, false) + config("QTY", 2, false) + "</DMLConfig>";

    /**
     * Runs once before any test: the connection must be registered under WriteOrders before a
     * session queries the dataset, and the file must exist before any request names
     * write_orders.cpt.
     */
    @BeforeClass
    public static void template() throws Exception {
        TestServer.url();
        // The name WriteOrders has to match both the DatabaseName of the dataset's connection and
        // the dsName in DBM; dropConnection removes it after the class.
        DatasourceManager.getInstance().putConnection("WriteOrders", new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", DB, "sa", ""));
        // Row 0 holds headers, row 1 the three expanding cells plus D2 =C2*2, and row 2 the total
        // C3 =SUM(C2). Once the two records expand, the total moves down to row 3, which is why
        // the answers below report it there.
        String cpt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"20141222\" releaseVersion=\"7.0.5\"><TableDataMap>"
                + "<TableData name=\"orders\" class=\"com.fr.data.impl.DBTableData\"><Attributes maxMemRowCount=\"-1\"/>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>WriteOrders</DatabaseName></Connection>"
                + "<Query>SELECT ID, NAME, QTY FROM ORDERS ORDER BY ID</Query></TableData></TableDataMap>"
                + "<ReportWebAttr><WebWriteContent><ToolBars><ToolBarManager><ToolBar><Widget class=\"com.fr.report.web.button.write.Submit\">"
                + "<WidgetAttr/><Text><![CDATA[Submit]]></Text></Widget></ToolBar></ToolBarManager></ToolBars></WebWriteContent></ReportWebAttr>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O>ID</O></C><C c=\"1\" r=\"0\"><O>Name</O></C><C c=\"2\" r=\"0\"><O>Qty</O></C>"
                + column(0, "ID", true) + column(1, "NAME", false) + column(2, "QTY", true)
                + "<C c=\"3\" r=\"1\"><O t=\"Formula\"><Attributes><![CDATA[=C2*2]]></Attributes></O></C>"
                + "<C c=\"2\" r=\"2\"><O t=\"Formula\"><Attributes><![CDATA[=SUM(C2)]]></Attributes></O></C>"
                + "</CellElementList><ReportWriteAttr><Submiter class=\"com.fr.report.write.BuiltInSQLSubmiter\" name=\"orders\">"
                + "<DBManipulation>" + DBM + "</DBManipulation></Submiter>"
                + "<Verifier class=\"com.fr.report.write.ValueVerifier\"><Formula><![CDATA[SUM(C2)<=100]]></Formula>"
                + "<Message><![CDATA[too much]]></Message></Verifier></ReportWriteAttr></Report></WorkBook>";
        // Files.write creates or truncates the file but not its folders, so
        // target/test-webapp/WEB-INF/reportlets must already exist; that folder is where
        // reportlet=write_orders.cpt is looked up.
        Files.write(Paths.get("target/test-webapp/WEB-INF/reportlets/write_orders.cpt"), cpt.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void dropConnection() {
        // Removed after the class so the named connection does not outlive these tests in the
        // shared DatasourceManager.
        DatasourceManager.getInstance().removeConnection("WriteOrders");
    }

    /**
     * Runs before each test so every test starts from exactly "1 pen 5;2 ink 7;", whatever an
     * earlier submit wrote.
     */
    @Before
    public void table() throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "sa", ""); Statement s = c.createStatement()) {
            // IF EXISTS lets the first run, when no table exists yet, pass too.
            s.execute("DROP TABLE ORDERS IF EXISTS");
            s.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
            s.execute("INSERT INTO ORDERS VALUES (1, 'pen', 5)");
            s.execute("INSERT INTO ORDERS VALUES (2, 'ink', 7)");
        }
    }

    /**
     * Renders the table as "ID NAME QTY;" per row in ID order, e.g. "1 pen 5;2 ink 7;", so each
     * test can compare the whole table in one assertion.
     */
    private static String rows() throws Exception {
        StringBuilder b = new StringBuilder();
        try (Connection c = DriverManager.getConnection(DB, "sa", ""); Statement s = c.createStatement();
             ResultSet r = s.executeQuery("SELECT ID, NAME, QTY FROM ORDERS ORDER BY ID")) {
            while (r.next()) {
                // getInt gives 0 for a SQL NULL and a null NAME is appended as "null", so empty
                // columns still show up in the string.
                b.append(r.getInt(1)).append(' ').append(r.getString(2)).append(' ').append(r.getInt(3)).append(';');
            }
        }
        return b.toString();
    }

    private static String enc(String s) throws Exception {
        // Form-encodes once in UTF-8, so spaces become '+' and brackets and quotes become
        // %-escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }

    private static String session() throws Exception {
        // Each call opens a new write page and so a new session; tests that need one session for
        // several requests call it once and reuse the suffix.
        return "&sessionID=" + TestServer.session(TestServer.get("reportlet=write_orders.cpt&op=write"));
    }

    /** cal_write_cell as write.js sends an edit (its values URI-encoded once more): the changed cells (column, row, value ...) of report 0. */
    private static String edit(String session, int row, int col, Object... cells) throws Exception {
        // cells is read in triples (column, row, value); a length that is not a multiple of 3
        // fails with an index exception. For example edit(s, 1, 2, 2, 1, 9) yields one cell, c=2
        // r=1 holding 9.
        StringBuilder xml = new StringBuilder("<WorkBook><Report name=\"0\"><CellElementList>");
        for (int i = 0; i < cells.length; i += 3) {
            Object v = cells[i + 2];
            // Integer values get t="I" so the server takes them as numbers; any other value is
            // written as text inside O.
            xml.append("<C c=\"").append(cells[i]).append("\" r=\"").append(cells[i + 1]).append("\"><O")
                    .append(v instanceof Integer ? " t=\"I\">" : ">").append(v).append("</O></C>");
        }
        xml.append("</CellElementList></Report></WorkBook>");
        // editrow and editcol name the edited cell, while the XML carries every changed value. The
        // answer lists the formula cells recomputed from them, each with its report idx, column,
        // row and new value cv.
        return TestServer.behind(WriteService.class, "cmd=cal_write_cell&editrow=" + row + "&editcol=" + col + LOAD
                + enc(enc("[0]")) + "&reportXML=" + enc(enc(xml.toString())) + session);
    }

    /**
     * The write page: the toolbar's Submit runs writeReport on the pane, which the write type's main script (write.js)
     * gives it; the content's cells with an editor take a typed value, and verify and submit answer as the script reads them.
     * Asked by page (__cutpage__), the pane asks its content with __cutpage__ and its page, which page 2 (ink) answers.
     */
    @Test
    public void writePageJoinsSubmitAndTheWriteScript() throws Exception {
        // __cutpage__=v asks for the page split by the template's page breaks, which is what makes
        // the page navigator and the by-page content request appear.
        String page = TestServer.get("reportlet=write_orders.cpt&op=write&__cutpage__=v");
        // One assertTrue with the page as its message, so a failure prints the whole page.
        assertTrue(page, page.contains("\"text\":\"Submit\"") && page.contains("_g().writeReport();") && page.contains("FR.Panes.write = {")
                && page.contains("joinCellEditors(\"td[editor]\", \"fr_write\", \"cal_write_cell\")") && page.contains("\"type\":\"pagenavi\"")
                && page.contains("cmd: \"read_w_content\", reportIndex: this.currentReportIndex}, this._byPage(pn))")
                && page.contains("{__cutpage__: decodeURIComponent(cut[1]), pn: pn || this.currentPageIndex}"));
        String s = "&sessionID=" + TestServer.session(page);
        // Page 2 is ink's record alone: the page break after each record keeps pen off it, and the
        // server reports 3 pages in all.
        String page2 = TestServer.behind(WriteService.class, "cmd=read_w_content&reportIndex=0&__cutpage__=v&pn=2" + s);
        assertTrue(page2, page2.contains("FR._p.currentPageIndex=2;FR._p.reportTotalPage=3;") && page2.contains(">ink<") && !page2.contains(">pen<"));
        // Unpaged content: the td of C2 (row 1, col 2) carries an editor attribute; (?s) lets .
        // match across lines.
        assertTrue(TestServer.behind(WriteService.class, "cmd=read_w_content&reportIndex=0" + s).matches("(?s).*<td [^>]*row=\"1\" col=\"2\"[^>]* editor=.*"));
        // C2 is set to 9, so D2 = 9*2 = 18 and the total, now in row 3, is 9+7 = 16.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":1,\"cv\":18},{\"idx\":0,\"col\":2,\"row\":3,\"cv\":16}]}",
                edit(s, 1, 2, 2, 1, 9));
        // 16 is within SUM(C2)<=100, so verification passes.
        assertEquals("[{\"fr_verifyinfo\":{\"success\":true,\"info\":\"Verify Successfully!\"}}]", TestServer.behind(WriteService.class, "cmd=write_verify" + s));
        assertEquals("[{\"fr_submitinfo\":{\"success\":true,\"failinfo\":\"\"},\"builtinFail\":false}]",
                TestServer.behind(WriteService.class, "cmd=submit_w_report" + s));
        // Only pen's QTY changed; ink's row is written back with its unchanged 7.
        assertEquals("1 pen 9;2 ink 7;", rows());
    }

    @Test
    public void submitWritesEachRowAndTheAppendedOne() throws Exception {
        String s = session();
        // Row 1 becomes pen2 and 6, so D2 = 12 and the total = 6+7 = 13.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":1,\"cv\":12},{\"idx\":0,\"col\":2,\"row\":3,\"cv\":13}]}",
                edit(s, 1, 2, 1, 1, "pen2", 2, 1, 6));
        // Ink's row becomes ink2 and 70; the answer is not checked here, and the refresh below
        // confirms D = 140.
        edit(s, 2, 2, 1, 2, "ink2", 2, 2, 70);
        // One row after row 2 (beforePoint=false): the new row is index 3, and the answer names
        // sheet 0 to refresh and carries its tr r-3-0.
        String append = TestServer.behind(WriteService.class, "cmd=append_w_data&ccolumn=0&crow=2&beforePoint=false&count=1&reportIndex=0&tableId=0" + s);
        assertTrue(append, append.contains("\"refreshSheetList\":[0]") && append.contains("\"startIndex\":3")
                && append.contains("<tr id=\\\"r-3-0\\\" tridx=\\\"3\\\""));
        // the appended row 3 is counted by the total, now in row 5
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":3,\"cv\":8},{\"idx\":0,\"col\":2,\"row\":4,\"cv\":80}]}",
                edit(s, 3, 2, 0, 3, 3, 1, 3, "cap", 2, 3, 4));
        // refresh_w_data recomputes every formula of the sheet: D2 12, D3 140, D4 8 and the total
        // in row 4, 6+70+4 = 80. Unlike cal_write_cell, its entries carry no idx.
        assertEquals("{\"success\":true,\"array\":[{\"col\":3,\"row\":1,\"cv\":12},{\"col\":3,\"row\":2,\"cv\":140},{\"col\":3,\"row\":3,\"cv\":8},"
                + "{\"col\":2,\"row\":4,\"cv\":80}]}",
                TestServer.behind(WriteService.class, "cmd=refresh_w_data&reportIndex=0" + s));
        // IDs 1 and 2 match existing rows and are updated; ID 3 matches none and is inserted.
        assertEquals("[{\"fr_submitinfo\":{\"success\":true,\"failinfo\":\"\"},\"builtinFail\":false}]",
                TestServer.behind(WriteService.class, "cmd=submit_w_report" + s));
        assertEquals("1 pen2 6;2 ink2 70;3 cap 4;", rows());
        // a template without web attributes of its own: the global default's sheet position
        assertEquals("0", TestServer.behind(WriteService.class, "cmd=sheet_position" + s));
    }

    /**
     * Two rows appended after the first record (an Add button's count): the record pushed down keeps its formula
     * (D =C*2), each new D keeps =C*2 of its own row, and the total counts them.
     */
    @Test
    public void appendBetweenRecordsKeepsEachRowsReferences() throws Exception {
        String s = session();
        // Two rows after row 1 with beforePoint left out: the new rows are 2 and 3, ink moves to
        // row 4 and the total to row 5.
        TestServer.behind(WriteService.class, "cmd=append_w_data&ccolumn=0&crow=1&count=2&reportIndex=0&tableId=0" + s);
        // Ink's quantity, now in row 4, set to 8: its D = 16 still doubles its own row, and the
        // total is 5+8 = 13, the empty new rows adding nothing.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":4,\"cv\":16},{\"idx\":0,\"col\":2,\"row\":5,\"cv\":13}]}",
                edit(s, 4, 2, 2, 4, 8));
        // Second new row set to 3: D3 = 6 and the total = 5+3+8 = 16, so each new row is in the
        // sum.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":3,\"cv\":6},{\"idx\":0,\"col\":2,\"row\":5,\"cv\":16}]}",
                edit(s, 3, 2, 2, 3, 3));
    }

    /** A row added before the first record gets the record's cells: its D keeps =C*2 of its own row, and the total counts it. */
    @Test
    public void appendBeforeARecordCopiesItsRow() throws Exception {
        String s = session();
        // beforePoint=true puts the new row at index 1, pushing pen to 2, ink to 3 and the total
        // to 4.
        TestServer.behind(WriteService.class, "cmd=append_w_data&ccolumn=0&crow=1&beforePoint=true&count=1&reportIndex=0&tableId=0" + s);
        // New row set to 8: its D = 16 and the total = 8+5+7 = 20.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":1,\"cv\":16},{\"idx\":0,\"col\":2,\"row\":4,\"cv\":20}]}",
                edit(s, 1, 2, 2, 1, 8));
    }

    /**
     * Del in ink's row posts delete_w_data (ccolumn, crow of the button's cell): the total leaves ink out, and Submit
     * deletes it by its key; an appended row deleted again (its ID typed as pen's) was never in the table and deletes nothing.
     */
    @Test
    public void deletedRecordLeavesTheTotalAndTheTable() throws Exception {
        String s = session();
        TestServer.behind(WriteService.class, "cmd=append_w_data&ccolumn=0&crow=2&beforePoint=false&count=1&reportIndex=0&tableId=0" + s);
        // Column 0 of the appended row (ID) is typed as 1, the same key as pen's row.
        edit(s, 3, 0, 0, 3, 1);
        // The appended row is deleted first, then ink's row, each by the cell its delete button
        // sits in.
        TestServer.behind(WriteService.class, "cmd=delete_w_data&reportIndex=0&ccolumn=0&crow=3" + s);
        TestServer.behind(WriteService.class, "cmd=delete_w_data&reportIndex=0&ccolumn=0&crow=2" + s);
        // C5 is the total's cell after the append; its cv 5 is pen's quantity alone, so neither
        // deleted row is counted.
        Matcher total = Pattern.compile("id=\"C5-0-0\"[^>]* cv=\"(\\d+)\"").matcher(
                TestServer.behind(WriteService.class, "cmd=read_w_content&reportIndex=0" + s));
        assertTrue(total.find());
        assertEquals("5", total.group(1));
        // Submit deletes ink by ID 2; pen's row survives, so the deleted appended row, though
        // keyed 1, removed nothing.
        assertEquals("[{\"fr_submitinfo\":{\"success\":true,\"failinfo\":\"\"},\"builtinFail\":false}]",
                TestServer.behind(WriteService.class, "cmd=submit_w_report" + s));
        assertEquals("1 pen 5;", rows());
    }

    @Test
    public void ruleOverTheExpandedColumnRefusesTheSubmit() throws Exception {
        String s = session();
        // Pen at 60 gives 60+7 = 67, still within the rule.
        edit(s, 1, 2, 2, 1, 60);
        // Ink at 60 as well: D3 = 120 and the total = 120, over 100.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":3,\"row\":2,\"cv\":120},{\"idx\":0,\"col\":2,\"row\":3,\"cv\":120}]}",
                edit(s, 2, 2, 2, 2, 60));
        // The rule is reported against C2, the column it sums, with the message the verifier
        // carries.
        assertEquals("[{\"message\":\"too much\",\"columnrows\":[\"C2\"],\"reportIndex\":0},{\"fr_verifyinfo\":{\"success\":false,\"info\":[\"C2:too much\"]}}]",
                TestServer.behind(WriteService.class, "cmd=write_verify&reportIndex=0" + s));
        assertEquals("[{\"fr_submitinfo\":{\"success\":false,\"failinfo\":\"too much\"},\"builtinFail\":false}]",
                TestServer.behind(WriteService.class, "cmd=submit_w_report" + s));
        // A refused submit writes nothing; both seed rows are unchanged.
        assertEquals("1 pen 5;2 ink 7;", rows());
    }

    @Test
    public void dbcommitWritesTheSessionsValues() throws Exception {
        String s = session();
        // The two edits bring the total to 50+60 = 110, which the verifier would refuse; dbcommit
        // below writes anyway, so this path does not run the rule.
        edit(s, 1, 2, 2, 1, 50);
        edit(s, 2, 2, 2, 2, 60);
        // The same DBManipulation as the built-in submit, wrapped as an XMLable and encoded only
        // once because it goes through get rather than cal_write_cell.
        String xmlconf = "<XMLable class=\"com.fr.write.DBManipulation\">" + DBM + "</XMLable>";
        assertEquals("{\"success\":true}", TestServer.get("op=dbcommit&sheetNum=0&xmlconf=" + enc(xmlconf) + s));
        assertEquals("1 pen 50;2 ink 60;", rows());
    }

    /**
     * Offline write (behind OFFLINE_WRITE): the exporter of format=write_html on the session, with a request like the
     * export's, zips a page that carries the report's values; the page's call back (reportlet, isWriteOfflinePage)
     * gives a write session, into which fr_off_write imports the filled cells and submits each row's own values.
     */
    @Test
    public void offlinePageAndSubmit() throws Exception {
        // The raw session id is kept because the exporter's request and the session lookup both
        // take it without the &sessionID= prefix.
        String sid = TestServer.session(TestServer.get("reportlet=write_orders.cpt&op=write"));
        // C3 is set to 70 in the session before export, so the offline page must carry cv 70 on
        // C3-0-0.
        edit("&sessionID=" + sid, 2, 2, 2, 2, 70);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sessionID", sid);
        parameters.put("format", "write_html");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The proxy request stands in for the export's own request; the output is a zip.
        new WriteHTMLExporter().export(out, request(parameters), (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sid));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("write_orders.html", zip.getNextEntry().getName());
        // ZipInputStream reads only up to the end of the current entry, so page holds just
        // write_orders.html.
        String page = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        // The page marks itself offline, holds the edited value, names the template for its call
        // back, and does not fetch content by op=page_content.
        assertTrue(page, page.contains("data-offline=\"true\"") && page.matches("(?s).*id=\"C3-0-0\"[^>]* cv=\"70\".*")
                && page.contains("reportlet: \"/write_orders.cpt\"") && !page.contains("op=page_content"));

        // The call back is answered as JSONP, cb({sessionID:"…"}), from which the new write
        // session's id is taken.
        Matcher back = Pattern.compile("cb\\(\\{sessionID:\"(\\d+)\"\\}\\)").matcher(
                TestServer.get("reportlet=" + enc("/write_orders.cpt") + "&op=write&isWriteOfflinePage=true&callback=cb"));
        assertTrue(back.find());
        // callback=cb goes on every later request, so each answer comes wrapped in cb(...).
        String s = "&callback=cb&sessionID=" + back.group(1);
        // Cells are keyed by name: B3 to ink2, C3 to 70, and C2 given as an object with value 9;
        // insRowArray is empty since no rows were added offline.
        String config = "[{\"insRowArray\":[],\"resultCells\":{\"B3\":\"ink2\",\"C3\":70,\"C2\":{\"value\":9}}}]";
        assertEquals("cb({\"status\":\"success\"})", TestServer.behind(WriteOfflineService.class, "cmd=write_offline_import&config=" + enc(config) + s));
        assertEquals("cb([{\"fr_submitinfo\":{\"success\":true,\"failinfo\":\"\"}}])",
                TestServer.behind(WriteOfflineService.class, "cmd=write_offline_submit" + s));
        // Each row keeps its own imported values: pen 9, ink2 70.
        assertEquals("1 pen 9;2 ink2 70;", rows());
    }

    /**
     * Excel submit (behind MUITI_EXCEL_IMPORT): a task on the template, an Excel file of two edited rows uploaded into
     * the process, verified and submitted; each row is written with its own values.
     */
    @Test
    public void excelSubmitWritesEachRow() throws Exception {
        // es_add creates a task on the template; its numeric id feeds es_preload, whose processid
        // then keys every later step.
        String task = TestServer.behind(ExcelSubmitService.class, "cmd=es_add&task_name=orders&report_path=write_orders.cpt");
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(task);
        assertTrue(task, id.find());
        Matcher process = Pattern.compile("\"processid\":\"([^\"]+)\"").matcher(
                TestServer.behind(ExcelSubmitService.class, "cmd=es_preload&id=" + id.group(1)));
        assertTrue(process.find());
        String p = "&processid=" + process.group(1);
        // A header row then two data rows in the template's column order; Integer values become
        // numeric cells and others text cells.
        HSSFWorkbook excel = new HSSFWorkbook();
        HSSFSheet sheet = excel.createSheet("sheet1");
        Object[][] values = {{"ID", "Name", "Qty"}, {1, "pen", 6}, {2, "ink2", 70}};
        for (int r = 0; r < values.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < 3; c++) {
                if (values[r][c] instanceof Integer) {
                    row.createCell(c).setCellValue((Integer) values[r][c]);
                } else {
                    row.createCell(c).setCellValue((String) values[r][c]);
                }
            }
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        excel.write(xls);
        // The workbook bytes go as the raw POST body to es_upload of this process.
        HttpURLConnection upload = (HttpURLConnection) new URL(TestServer.url() + "?op=test_behind&behind="
                + enc(ExcelSubmitService.class.getName()) + "&cmd=es_upload" + p).openConnection();
        upload.setRequestMethod("POST");
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream o = upload.getOutputStream()) {
            o.write(xls.toByteArray());
        }
        // getInputStream throws on an error status, so a failed upload fails the test here before
        // the answer is compared.
        assertEquals("{\"success\":true}", new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        String verify = TestServer.behind(ExcelSubmitService.class, "cmd=es_verify" + p);
        // Verification answers without any error for the two rows.
        assertTrue(verify, !verify.contains("error"));
        assertEquals("{\"success\":true}", TestServer.behind(ExcelSubmitService.class, "cmd=es_submit" + p));
        assertEquals("1 pen 6;2 ink2 70;", rows());
    }

    /** An upload into a process that is gone (ended, or swept after its time) is told so, as the other steps are. */
    @Test
    public void excelUploadToAGoneProcessIsTimedOut() throws Exception {
        // A process id that no preload ever gave is answered the same Timeout error as one that
        // has ended.
        assertEquals("{\"error\":\"Timeout!\"}", TestServer.behind(ExcelSubmitService.class, "cmd=es_upload&processid=gone"));
    }

    /**
     * A value typed into a cell shown through a dictionary (items named with a bracketed code) is presented by it,
     * though it holds brackets (sent encoded, as the page sends them) and is no array.
     */
    @Test
    public void presentTakesABracketedNameAsText() throws Exception {
        // One editable cell, A1, holding Box [B], shown through a formula dictionary whose items
        // come from SPLIT and whose display formula appends " in stock" to $$$.
        String cpt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"20141222\" releaseVersion=\"7.0.5\">"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><CellElementList><C c=\"0\" r=\"0\"><O>Box [B]</O>"
                + "<Widget class=\"com.fr.form.ui.TextEditor\"/><Present class=\"com.fr.base.present.DictPresent\">"
                + "<Dictionary class=\"com.fr.data.impl.FormulaDictionary\"><FormulaDict><![CDATA[=SPLIT(\"Box [A],Box [B]\", \",\")]]></FormulaDict>"
                + "<EFormulaDict><![CDATA[=CONCATENATE($$$, \" in stock\")]]></EFormulaDict></Dictionary></Present></C>"
                + "</CellElementList></Report></WorkBook>";
        // Written beside write_orders.cpt so reportlet=write_present.cpt resolves to it.
        Files.write(Paths.get("target/test-webapp/WEB-INF/reportlets/write_present.cpt"), cpt.getBytes(StandardCharsets.UTF_8));
        String s = "&sessionID=" + TestServer.session(TestServer.get("reportlet=write_present.cpt&op=write"));
        // The value is sent in the page's own bracket encoding, URL-encoded once; the answer is
        // the item Box [A] with the display suffix, as a JSON string.
        assertEquals("\"Box [A] in stock\"",
                TestServer.behind(WriteService.class, "cmd=write_present&rptIdx=0&col=0&row=0&value=" + enc("Box [5b]A[5d]") + s));
    }

    /** A request of the test's own, to the servlet, with these parameters. */
    private static HttpServletRequest request(final Map<String, String> parameters) throws Exception {
        // Port, host and scheme come from the running server's URL; getPort is -1 when the URL has
        // no explicit port.
        final URL url = new URL(TestServer.url());
        // Attributes set by the exporter are kept in this map, so later getAttribute calls see
        // them.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(WriteSubmitTest.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                new InvocationHandler() {
                    // Answers by method name; any other method returning boolean gives false, int
                    // gives 0, and the rest get null.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getParameter")) {
                            // A parameter not in the map gives null, as a real request does for a
                            // missing one.
                            return parameters.get(args[0]);
                        } else if (name.equals("getParameterNames")) {
                            return Collections.enumeration(parameters.keySet());
                        } else if (name.equals("getAttribute")) {
                            return attributes.get(args[0]);
                        } else if (name.equals("setAttribute")) {
                            attributes.put((String) args[0], args[1]);
                        } else if (name.equals("getAttributeNames")) {
                            return Collections.enumeration(attributes.keySet());
                        } else if (name.equals("getHeaderNames") || name.equals("getHeaders")) {
                            return Collections.emptyEnumeration();
                        } else if (name.equals("getScheme")) {
                            return url.getProtocol();
                        } else if (name.equals("getServerName") || name.equals("getRemoteAddr")) {
                            return url.getHost();
                        } else if (name.equals("getServerPort")) {
                            return url.getPort();
                        } else if (name.equals("getContextPath")) {
                            // Fixed context and servlet paths, not derived from url.
                            return "/WebReport";
                        } else if (name.equals("getServletPath")) {
                            return "/ReportServer";
                        } else if (name.equals("getRequestURI")) {
                            return url.getPath();
                        } else if (name.equals("getRequestURL")) {
                            return new StringBuffer(url.toString());
                        } else if (name.equals("getCharacterEncoding")) {
                            return "UTF-8";
                        } else if (name.equals("getLocale")) {
                            return Locale.getDefault();
                        } else if (method.getReturnType() == boolean.class) {
                            return false;
                        } else if (method.getReturnType() == int.class) {
                            return 0;
                        }
                        return null;
                    }
                });
    }
}
