/*
 * Once for all tests, sets up an in-memory HSQLDB with related tables, registers it as a data
 * connection, loads a package definition, imports the table relation, and has BIPlate build the
 * cube, then waits until the cube thread is idle. The tests query the result through fbi commands:
 * package tables, fields, values and relations, the main page, the cube files after a single-table
 * update, a date filter carried across the relation, and an incremental update of an added table.
 * waitFor is the only synchronization with the cube thread, and each test that queues a task calls
 * it before reading values.
 */
package com.fr.bi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.fieldrelation.BIAddedColumns;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldIsometricUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.CubeTask;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.SingleTableGroupTask;
import com.fr.bi.cube.engine.SingleTableTask;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.target.filter.DateFilter;
import com.fr.bi.web.actions.FBIEntryService;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.FSContext;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * BI behind its licence check: the fbi commands through FBIEntryService's own command list, and the cube that
 * BIPlate's initData builds, on an HSQLDB in memory with CUSTOMER and ORDERS (ORDERS.CUST_ID refers to CUSTOMER.ID)
 * and a package holding both.
 */
public class BICubeTest {

    /**
     * The package XML, the relation import, the cube folder paths and the link index's folder name
     * all use this connection name.
     */
    private static final String DB = "BICubeDB";

    @BeforeClass
    public static void buildCube() throws Exception {
        // Only the call's side effects matter; its return value is unused, and it runs before the
        // environment path is used.
        TestServer.url();
        // what an earlier run of the tests left in the test web application
        new File(FRContext.getCurrentEnv().getPath(), "resources/bi_connections.xml").delete();
        new File(FRContext.getCurrentEnv().getPath(), "resources/bi_packages.xml").delete();
        // Deleting the cube folder as well makes the build start from no cube, so the file checks
        // later see only files this run wrote.
        IndexUtils.deleteRecursively(new File(IndexUtils.getCubePath2()));
        // An in-memory HSQLDB database lives on within the JVM, so later connections with the same
        // URL see these tables and rows.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:bicube", "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(20), CITY VARCHAR(20), SINCE DATE)");
            s.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUST_ID INT, AMOUNT INT, FOREIGN KEY (CUST_ID) REFERENCES CUSTOMER (ID))");
            // The second customer has a NULL SINCE and the first and third share a city, which the
            // CITY values and the date filter test rely on.
            s.execute("INSERT INTO CUSTOMER VALUES (1, 'Ann', 'Paris', '2020-01-01'), (2, 'Bob', 'Rome', NULL), (3, 'Cid', 'Paris', '2020-02-01')");
            // The orders belong to customers 1, 1 and 2, so customer 3 starts with none; the
            // single-table update test later gives customer 3 order 13.
            s.execute("INSERT INTO ORDERS VALUES (10, 1, 100), (11, 1, 50), (12, 2, 70)");
        }
        // Registered under DB with the same URL as the JDBC setup above, so the cube reads the
        // tables just created.
        DatasourceManager.getInstance().putConnection(DB, new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:bicube", "sa", ""));
        // no fbi command makes a package: it is read as bi_packages.xml holds it
        XMLableReader.createXMLableReader("<BIBusiPackManager><Latest><BIBusiPack name=\"Sales\" authority=\"\">"
                + "<BIBusiTable connection_name=\"" + DB + "\" table_name=\"CUSTOMER\" schema_name=\"PUBLIC\"/>"
                + "<BIBusiTable connection_name=\"" + DB + "\" table_name=\"ORDERS\" schema_name=\"PUBLIC\"/>"
                + "</BIBusiPack></Latest></BIBusiPackManager>").readXMLObject(BIBusiPackManager.getInstance());
        // Sets the system manager's credentials so that the login that follows can succeed.
        TestServer.post("op=fs_load&cmd=setsystem_manager_pw", "userName=admin&pw=admin");
        // A successful login answers JSON that contains a url key.
        assertTrue(fbi("cmd=login&fsusername=admin&fspassword=admin").contains("\"url\""));
        // the foreign key of ORDERS becomes the relation CUSTOMER.ID -> ORDERS.CUST_ID
        assertEquals("{\"import_table_relation_count\":1}", fbi("cmd=import_db_table_connection&tables="
                + enc("[{\"table_name\":\"ORDERS\",\"connection_name\":\"" + DB + "\",\"schema_name\":\"PUBLIC\"}]")));
        // The build runs on the cube thread, so no test starts before waitFor(null) sees a
        // finished task and an idle thread.
        new BIPlate().initData();
        waitFor(null);
    }

    @AfterClass
    public static void dropConnection() {
        // Only the connection is removed; the cube folder and the resource files are deleted by
        // the next run's setup.
        DatasourceManager.getInstance().removeConnection(DB);
    }

    private static String fbi(String query) throws Exception {
        return TestServer.behind(FBIEntryService.class, query);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Waits until the cube thread has run a task of the type (any, for null) and is idle.
     */
    private static void waitFor(Class<?> type) throws Exception {
        SingleCubeManager m = SingleCubeManager.getInstance();
        // 600 polls of 100 ms give the cube about a minute before the AssertionError.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(100);
            // A null type accepts whatever task finished last; otherwise the last finished task
            // must be an instance of the given type, and nothing may be running or waiting.
            CubeTask done = m.getGeneratedTask();
            if (done != null && (type == null || type.isInstance(done)) && m.getGeneratingTask() == null
                    && !m.getWaitingTaskIterator().hasNext() && m.getStatue() == 2) {
                return;
            }
        }
        throw new AssertionError("the cube was not built in time");
    }

    private static String values(String table, String field) throws Exception {
        // The field JSON is built by concatenation and then URL-encoded; the answer is a JSON
        // array of values such as ["Paris","Rome"] for CITY.
        return fbi("cmd=get_accessable_values_of_a_field&field_ob=" + enc("{\"connection_name\":\"" + DB
                + "\",\"schema_name\":\"PUBLIC\",\"table_name\":\"" + table + "\",\"field_name\":\"" + field + "\"}"));
    }

    @Test
    public void fbiCommandsReadPackagesFieldsValuesAndRelations() throws Exception {
        // The sign-in page must post its form to the login command of op fbi.
        assertTrue(fbi("cmd=signin").contains("<form id=\"bi-login-form\" method=\"post\" action=\"/WebReport/ReportServer?op=fbi&cmd=login\">"));
        JSONArray tables = new JSONObject(fbi("cmd=get_brief_tables_of_one_package&package_name=Sales")).getJSONArray("tables");
        // The tables come in the order the package XML lists them: CUSTOMER, then ORDERS.
        assertEquals("CUSTOMER ORDERS", tables.getJSONObject(0).getString("table_name") + " " + tables.getJSONObject(1).getString("table_name"));
        JSONArray fields = new JSONObject(fbi("cmd=get_fields_in_table&package_name=Sales&connection_name=" + DB
                + "&schema_name=PUBLIC&table_name=CUSTOMER")).getJSONArray("fields");
        assertEquals("ID NAME CITY", fields.getJSONObject(0).getString("field_name") + " " + fields.getJSONObject(1).getString("field_name")
                + " " + fields.getJSONObject(2).getString("field_name"));
        // The primary_key list of the ID field names the field that refers to it, which comes from
        // the imported foreign key.
        assertEquals("ORDERS.CUST_ID", relationEnd(fields.getJSONObject(0).getJSONArray("primary_key").getJSONObject(0)));
        // Three customers give two values, because the two rows with the same city collapse into
        // one.
        assertEquals("[\"Paris\",\"Rome\"]", values("CUSTOMER", "CITY"));
        // the relation as the package's cards show it, and the numeric fields of ORDERS for relations
        JSONObject orders = new JSONObject(fbi("cmd=get_brief_tables_of_one_package&package_name=Sales&is_card_show=true")).getJSONArray("tables").getJSONObject(1);
        // In card view, ORDERS, the second table, carries the relation in foreign_array with both
        // of its ends.
        JSONObject relation = orders.getJSONArray("foreign_array").getJSONObject(0);
        assertEquals("CUSTOMER.ID -> ORDERS.CUST_ID", relationEnd(relation.getJSONObject("primary")) + " -> " + relationEnd(relation.getJSONObject("foreign")));
        JSONArray numbers = new JSONObject(fbi("cmd=get_fields_4_relation_in_table&package_name=Sales&connection_name=" + DB
                + "&schema_name=PUBLIC&table_name=ORDERS")).getJSONObject("fields").getJSONArray("0");
        // All three ORDERS columns are integers, and all three are in the group under key "0",
        // with CUST_ID second.
        assertEquals(3, numbers.length());
        assertEquals("CUST_ID", numbers.getJSONObject(1).getString("field_name"));
    }

    /** op fbi without a cmd, as FBIEntryService.process goes on for a signed-in user once its FS_BI check has passed. */
    public static class MainPageBehindItsCheck extends FBIEntryService {
        @Override
        public void process(HttpServletRequest req, HttpServletResponse res, String path) throws Exception {
            FSContext.initData();
            if (getFSVote(req, res).isPermitted()) {
                // init renders the main page only once the vote permits it; a refused vote leaves
                // the response untouched by this override.
                init(req, res, path);
            }
        }
    }

    @Test
    public void mainPageOfASignedInUser() throws Exception {
        // JUnit fixes no order among the tests, so this one signs in itself before the page's vote
        // is checked.
        fbi("cmd=login&fsusername=admin&fspassword=admin");
        String page = TestServer.behind(MainPageBehindItsCheck.class, "");
        // The absence of any ${ shows that every placeholder in the main page template was filled.
        assertTrue(page, page.contains("<body id=\"bi-main\"") && page.contains("href=\"/WebReport/ReportServer?op=fbi&cmd=init_configure_pane\"")
                && page.contains("isRegiste: false") && !page.contains("${"));
    }

    private static String relationEnd(JSONObject field) throws Exception {
        return field.getString("table_name") + "." + field.getString("field_name");
    }

    @Test
    public void cubeBuildsAndOneTableUpdateKeepsTheOtherTables() throws Exception {
        // The cube folder of each table is derived from the connection, schema and table names,
        // with null as the fourth part, as in the BITableKey calls below.
        File customer = new File(IndexUtils.getCubeTablePath(DB, "PUBLIC", "CUSTOMER", null));
        File orders = new File(IndexUtils.getCubeTablePath(DB, "PUBLIC", "ORDERS", null));
        // The link folder's name joins connection, schema, table and field for both ends of the
        // relation, and it lies under the folder of the primary side, CUSTOMER.
        File link = new File(customer, "linkedindex/linkedindexBICubeDB_PUBLIC_CUSTOMER_ID_TO_BICubeDB_PUBLIC_ORDERS_CUST_ID");
        assertTrue(new File(customer, "main.fcube").isFile() && new File(orders, "main.fcube").isFile() && link.isDirectory());
        assertEquals(2, CubeQueryEngine.getInstance().getState());
        assertEquals("[50,70,100]", values("ORDERS", "AMOUNT"));
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:bicube", "sa", ""); Statement s = c.createStatement()) {
            s.execute("INSERT INTO ORDERS VALUES (13, 3, 90)");
        }
        // Only ORDERS is queued for rebuilding; afterwards its values must include the added 90,
        // between 70 and 100.
        CubeManager.getCubeManager().addTask(new SingleTableTask(new BITableKey(DB, "PUBLIC", "ORDERS", null)));
        waitFor(SingleTableGroupTask.class);
        assertEquals("[50,70,90,100]", values("ORDERS", "AMOUNT"));
        // CUSTOMER's cube and its relation index stay as they were
        assertTrue(new File(customer, "main.fcube").isFile() && link.isDirectory());
        assertEquals("[\"Paris\",\"Rome\"]", values("CUSTOMER", "CITY"));
    }

    @Test
    public void dateNullFilterOnCustomersGivesTheOrdersOfThoseCustomers() throws Exception {
        DateFilter filter = new DateFilter();
        // The filter's field is CUSTOMER.SINCE, but its index is requested for the ORDERS table
        // key, so the matching rows are the customers' orders reached through the relation.
        filter.parseJSON(new JSONObject("{\"filter_value\":{\"type\":2},\"statistics_element\":{\"connection_name\":\"" + DB
                + "\",\"schema_name\":\"PUBLIC\",\"table_name\":\"CUSTOMER\",\"field_name\":\"SINCE\"}}"), 0);
        BIDataColumn id = new BIDataColumn();
        id.parseJSON(new JSONObject("{\"connection_name\":\"" + DB + "\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\",\"field_name\":\"ID\"}"));
        // The column index of this key picks the ID out of each matching ORDERS row in the table
        // index.
        final ColumnKey key = id.createColumnKey();
        final TableIndex index = CubeQueryEngine.getInstance().getTableIndex(key);
        // A TreeSet sorts the IDs and drops duplicates, so the printed set does not depend on
        // traversal order.
        final TreeSet<Object> ids = new TreeSet<Object>();
        // Bob has no date: his order 12, in the rows of ORDERS
        filter.createFilterIndex(new BITableKey(DB, "PUBLIC", "ORDERS", null)).Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                // The stored ID is read as a Number and turned into an int, so the set prints [12]
                // whatever numeric type the cube stores.
                ids.add(((Number) index.getRow(key.getColumnIndex(), row)).intValue());
            }
        });
        assertEquals("[12]", ids.toString());
    }

    @Test
    public void incrementalUpdateTakesRemovedAndInsertedRowsByTheirKey() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:bicube", "sa", ""); Statement s = c.createStatement()) {
            // ID comes second in ITEMS, and ITEMS_GONE holds the keys of rows removed from ITEMS.
            s.execute("CREATE TABLE ITEMS (NAME VARCHAR(20), ID INT PRIMARY KEY)");
            s.execute("CREATE TABLE ITEMS_GONE (ID INT)");
            s.execute("INSERT INTO ITEMS VALUES ('Pen', 1), ('Ink', 2), ('Cup', 3)");
        }
        // The package is read again with ITEMS added and with CUSTOMER and ORDERS restated beside
        // it.
        XMLableReader.createXMLableReader("<BIBusiPackManager><Latest><BIBusiPack name=\"Sales\" authority=\"\">"
                + "<BIBusiTable connection_name=\"" + DB + "\" table_name=\"CUSTOMER\" schema_name=\"PUBLIC\"/>"
                + "<BIBusiTable connection_name=\"" + DB + "\" table_name=\"ORDERS\" schema_name=\"PUBLIC\"/>"
                + "<BIBusiTable connection_name=\"" + DB + "\" table_name=\"ITEMS\" schema_name=\"PUBLIC\"/>"
                + "</BIBusiPack></Latest></BIBusiPackManager>").readXMLObject(BIBusiPackManager.getInstance());
        BITableKey items = new BITableKey(DB, "PUBLIC", "ITEMS", null);
        CubeManager.getCubeManager().addTask(new SingleTableTask(items));
        waitFor(SingleTableGroupTask.class);
        assertEquals("[\"Cup\",\"Ink\",\"Pen\"]", values("ITEMS", "NAME"));
        // incremental: rows go by the key ID, the second column; only the rows the insert SQL selects come in
        XMLableReader.createXMLableReader("<BIBusiPackManager><SingleTableUpdateAction connection_name=\"" + DB
                + "\" schema_name=\"PUBLIC\" table_name=\"ITEMS\" update_type=\"1\"><Remove>SELECT ID FROM ITEMS_GONE</Remove>"
                + "<Insert>SELECT * FROM ITEMS WHERE ID = 4</Insert></SingleTableUpdateAction></BIBusiPackManager>").readXMLObject(BIBusiPackManager.getInstance());
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:bicube", "sa", ""); Statement s = c.createStatement()) {
            s.execute("DELETE FROM ITEMS WHERE ID = 2");
            // Key 2 goes into ITEMS_GONE, which the Remove SQL selects, while 5 is only inserted
            // into ITEMS, outside the Insert SQL's ID = 4.
            s.execute("INSERT INTO ITEMS_GONE VALUES (2)");
            s.execute("INSERT INTO ITEMS VALUES ('Mug', 4), ('Box', 5)");
        }
        // ITEMS now holds Pen, Cup, Mug and Box, but the update should remove only Ink (key 2) and
        // add only Mug (key 4), leaving Cup, Mug and Pen.
        CubeManager.getCubeManager().addTask(new SingleTableTask(items));
        waitFor(SingleTableGroupTask.class);
        assertEquals("[\"Cup\",\"Mug\",\"Pen\"]", values("ITEMS", "NAME"));
    }

    @Test
    public void aHierarchyFieldWithAnotherSeparatorOrLevelWidthCountsAsAChange() throws Exception {
        // Both hierarchy definitions on ITEMS start with this shared JSON prefix, and each variant
        // closes it with only its separator or level width.
        String union = "{\"connection_name\":\"" + DB + "\",\"table_name\":\"ITEMS\",\"id_field_name\":\"CODE\",\"field_names\":[\"L1\",\"L2\"],";
        BIAddedColumns dot = new BIAddedColumns(), dash = new BIAddedColumns(), two = new BIAddedColumns(), three = new BIAddedColumns();
        dot.pushFieldUnionRelation(BIOneFieldUnionRelation.parseJson(new JSONObject(union + "\"separator\":\".\"}")));
        dash.pushFieldUnionRelation(BIOneFieldUnionRelation.parseJson(new JSONObject(union + "\"separator\":\"-\"}")));
        two.pushFieldUnionRelation(BIOneFieldIsometricUnionRelation.parseJSON(new JSONObject(union + "\"field_length\":2}")));
        three.pushFieldUnionRelation(BIOneFieldIsometricUnionRelation.parseJSON(new JSONObject(union + "\"field_length\":3}")));
        // A single differing setting between two column sets counts as 2, and it does so for both
        // kinds of relation.
        assertEquals(2, dot.countChanges(dash));
        assertEquals(2, two.countChanges(three));
    }
}
