/*
 * Drives the data features through TestServer requests and checks the text they answer. Tests that
 * read or change platform settings sign in as admin first. Tests of file-based table data write
 * their input files and a generated template into the server's copy of the web application, then
 * read the cell texts of the first page through cells. Changed settings, such as the connection
 * user and the cache, are set back at the end. One test talks to an in-memory HSQLDB database
 * directly to check the dialect's identity query.
 */
package com.fr.data;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.web.TestServer;
import org.junit.Test;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data part's jobs through the servlet: the data connections and server table data of
 * WEB-INF/resources/datasource.xml (the connection DataDemo to the sample HSQLDB database that 001_fr ships at
 * com/fr/data/sample, the query SalesByRegion), a template whose table data is a query with a parameter, and the
 * platform's own tables filled at the start.
 */
public class DataJobsTest {

    /**
     * This is the exact JSON that the connection list answers for DataDemo, with field order
     * included; the empty password is part of the expected text.
     */
    private static final String CONNECTION = "{\"name\":\"DataDemo\",\"driver\":\"org.hsqldb.jdbcDriver\","
            + "\"url\":\"jdbc:hsqldb:res:/com/fr/data/sample/datademo\",\"user\":\"sa\",\"password\":\"\"}";

    private static void signInRoot() throws Exception {
        // The admin password is set before logging in, and a login answer carrying a "url" field
        // is taken as success.
        TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=admin&pw=admin");
        assertTrue(TestServer.post("op=fs_load&cmd=login", "fsusername=admin&fspassword=admin").contains("\"url\""));
    }

    @Test
    public void connectionsAreListedAndChanged() throws Exception {
        signInRoot();
        assertEquals("[" + CONNECTION + "]", TestServer.get("op=fs_set&cmd=sc_getconnectioninfo"));
        // Only the user differs after the change, so replacing "sa" gives the list that is
        // expected back.
        String changed = CONNECTION.replace("\"sa\"", "\"SA\"");
        try {
            assertEquals("success", TestServer.post("op=fs_set&cmd=sc_connection_attrset",
                    "changedConName=" + URLEncoder.encode("[\"DataDemo\"]", "UTF-8") + "&DataDemo=" + URLEncoder.encode("{\"user\":\"SA\"}", "UTF-8")));
            assertEquals("[" + changed + "]", TestServer.get("op=fs_set&cmd=sc_getconnectioninfo"));
        } finally {
            // This runs in finally, so the user is set back to sa even if an assertion above
            // fails.
            TestServer.post("op=fs_set&cmd=sc_connection_attrset",
                    "changedConName=" + URLEncoder.encode("[\"DataDemo\"]", "UTF-8") + "&DataDemo=" + URLEncoder.encode("{\"user\":\"sa\"}", "UTF-8"));
        }
    }

    @Test
    public void serverTableDataRunsItsQuery() throws Exception {
        assertEquals("[{\"text\":\"SalesByRegion\",\"value\":\"SalesByRegion\"}]", TestServer.get("op=fr_utils&cmd=gs_tabledata_name"));
        assertEquals("[{\"text\":\"REGION\",\"value\":0},{\"text\":\"TOTAL\",\"value\":1}]",
                TestServer.get("op=fr_utils&cmd=gs_tabledata_column&name=SalesByRegion"));
        // An unknown table data name answers an empty list rather than an error.
        assertEquals("[]", TestServer.get("op=fr_utils&cmd=gs_tabledata_column&name=NoSuchData"));
    }

    @Test
    public void templateQueriesTheDatabaseWithItsParameter() throws Exception {
        // Cells are read in page order: the header pair, then one pair for each region; min=60
        // leaves North's 40 out.
        assertEquals("[Region, Amount, East, 200, West, 150, North, 40]", cells("reportlet=data_sales_db.cpt"));
        assertEquals("[Region, Amount, East, 200, West, 70]", cells("reportlet=data_sales_db.cpt&min=60"));
    }

    @Test
    public void platformModulesAreStoredAtStart() throws Exception {
        signInRoot();
        String modules = TestServer.get("op=fs_set&cmd=auth_getallmodules");
        assertTrue(modules, modules.startsWith("[{\"id\":") && modules.contains("\"text\":\"Platform_Module_Customer\""));
    }

    @Test
    public void cacheSettingsAreStoredAndRead() throws Exception {
        // The settings are sent as query parameters, and the info answer must end with the same
        // values.
        TestServer.get("op=fr_server&cmd=sc_cache_set&maximum=500&principle=LFU&idle=60&live=120&reload=true");
        String info = TestServer.get("op=fr_server&cmd=sc_get_cache_info");
        assertTrue(info, info.endsWith(",\"maxElementsInMemory\":500,\"memoryStoreEvictionPolicy\":\"LFU\","
                + "\"timeToIdleSeconds\":60,\"timeToLiveSeconds\":120,\"alwaysReloadTpl\":true}"));
        // The settings must also reach the cache.xml file in the server's copy of the web
        // application.
        String saved = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/test-webapp/WEB-INF/resources/cache.xml")), "UTF-8");
        assertTrue(saved, saved.contains("memoryStoreEvictionPolicy=\"LFU\""));
        TestServer.get("op=fr_server&cmd=sc_cache_set&maximum=10000&principle=LRU&idle=0&live=0&reload=false");
    }

    @Test
    public void textFileTableDataReadsItsFile() throws Exception {
        // a local file whose name holds "http", chosen by a parameter of its path
        Path reportlets = reportlets();
        // There is one file for each region, and the template's filePath picks one through
        // ${region}, whose default is East.
        Files.write(reportlets.resolve("http_sales_East.txt"), "REGION\nEast\nNorth\n".getBytes("UTF-8"));
        Files.write(reportlets.resolve("http_sales_West.txt"), "REGION\nWest\n".getBytes("UTF-8"));
        template("data_sales_text.cpt", "com.fr.data.impl.TextTableData", "<Parameters><Parameter><Attributes name=\"region\"/><O>East</O></Parameter></Parameters>"
                + "<TextTableDataAttr delimiter=\",\" needColumnName=\"true\" filePath=\"reportlets/http_sales_${region}.txt\"/>");
        // needColumnName makes the first line the header, so REGION is not listed as a row.
        assertEquals("[Region, East, North]", cells("reportlet=data_sales_text.cpt"));
        assertEquals("[Region, West]", cells("reportlet=data_sales_text.cpt&region=West"));
    }

    @Test
    public void excelTableDataReadsTheRowsAfterAnEmptyRow() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("sales");
        sheet.createRow(0).createCell(0).setCellValue("REGION");
        sheet.createRow(1).createCell(0).setCellValue("East");
        // Row 2 is never created, which leaves an empty row between East and West; the expected
        // list shows that West is still read.
        sheet.createRow(3).createCell(0).setCellValue("West");
        try (OutputStream out = new FileOutputStream(reportlets().resolve("sales_rows.xls").toFile())) {
            book.write(out);
        }
        template("data_sales_excel.cpt", "com.fr.data.impl.ExcelTableData", "<ExcelTableDataAttr needColumnName=\"true\" filePath=\"reportlets/sales_rows.xls\"/>");
        assertEquals("[Region, East, West]", cells("reportlet=data_sales_excel.cpt"));
    }

    /** The key that the dialect reads back after an insert is the one this session inserted, though another session inserted after it. */
    @Test
    public void theIdentityReadBackIsThisSessions() throws Exception {
        try (Connection a = DriverManager.getConnection("jdbc:hsqldb:mem:identity", "sa", "");
             Connection b = DriverManager.getConnection("jdbc:hsqldb:mem:identity", "sa", "")) {
            // Both connections open the same named in-memory database, so b sees the table that a
            // created.
            a.createStatement().execute("CREATE TABLE T (ID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, N VARCHAR(9))");
            a.createStatement().execute("INSERT INTO T (N) VALUES ('a')");
            b.createStatement().execute("INSERT INTO T (N) VALUES ('b')");
            Dialect dialect = DialectFactory.generateDialect(a);
            // Connection a inserted 'a' before b inserted 'b', so the identity read back on a must
            // be a's own key and not the later one from b.
            ResultSet id = a.createStatement().executeQuery(dialect.getIdentitySelectString(dialect.table2SQL(new Table("T")), "ID", Types.INTEGER));
            ResultSet row = a.createStatement().executeQuery("SELECT ID FROM T WHERE N = 'a'");
            assertTrue(id.next() && row.next());
            assertEquals(row.getInt(1), id.getInt(1));
        }
    }

    /** The reportlets folder of the server's copy of the web application. */
    private static Path reportlets() throws Exception {
        TestServer.url();
        // The server is started before the path is given; the path is relative to the working
        // directory.
        return Paths.get("target/test-webapp/WEB-INF/reportlets");
    }

    /** A template that lists the column REGION of its table data "sales" under the title Region. */
    private static void template(String name, String tableDataClass, String tableData) throws Exception {
        // A1 holds the title, and A2 is a data column over REGION of the table data "sales", so
        // each row's value shows as its own cell, as the expected lists show.
        String cpt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"20131022\" releaseVersion=\"7.0.5\">"
                + "<TableDataMap><TableData name=\"sales\" class=\"" + tableDataClass + "\">" + tableData + "</TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O>Region</O></C>"
                + "<C c=\"0\" r=\"1\"><O t=\"DSColumn\"><Attributes dsName=\"sales\" columnName=\"REGION\"/>"
                + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"0\"/></O><Expand dir=\"0\"/></C>"
                + "</CellElementList></Report></WorkBook>";
        Files.write(reportlets().resolve(name), cpt.getBytes("UTF-8"));
    }

    /** The texts of the cells of the template's first page. */
    private static String cells(String query) throws Exception {
        // The session id here is read from a data-session-id attribute in the page.
        Matcher sid = Pattern.compile("data-session-id=\"(\\d+)\"").matcher(TestServer.get(query));
        assertTrue(query, sid.find());
        String content = TestServer.get("op=page_content&pn=1&sessionID=" + sid.group(1));
        List<String> list = new ArrayList<String>();
        // Only elements marked hv="true" are taken, and the text up to the next tag is the cell's
        // text; an empty cell gives an empty string.
        Matcher m = Pattern.compile("hv=\"true\"[^>]*>([^<]*)<").matcher(content);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list.toString();
    }
}
