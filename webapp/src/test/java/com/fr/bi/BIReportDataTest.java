/*
 * Cube-backed tests of a saved analysis's filters and groups. Before any test, the setup builds a
 * cube from an in-memory HSQLDB table SALE and an embedded dataset FRUIT, then waits for the
 * build. The tests turn JSON into filters or groups and run them against that cube. The ids helper
 * reads each index back as a sorted list of SALE IDs, and groups joins bucket names with those
 * lists, so each check is a plain string compare. The registered connection and dataset are
 * removed after the class.
 */
package com.fr.bi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.detailtarget.BINumberDetailTarget;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.bi.report.data.target.filter.DateFilter;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/**
 * Filters, groups and date ranges of a saved analysis, read from their JSON and run through the cube that
 * BIPlate's initData builds, as BICubeTest builds it: an HSQLDB table SALE and a server dataset FRUIT that no
 * database query backs.
 */
public class BIReportDataTest {

    /**
     * One name serves as the registered connection, the connection_name in every field JSON, and
     * the first part of the SALE key.
     */
    private static final String DB = "BIReportDB";

    private static final String FRUIT = "BIReportFruit";

    private static final BITableKey SALE = new BITableKey(DB, "PUBLIC", "SALE", null);

    @BeforeClass
    public static void buildCube() throws Exception {
        TestServer.url();
        // The saved package file and the cube directory are removed so the build uses only the
        // packages read below, not leftovers from another run.
        new File(FRContext.getCurrentEnv().getPath(), "resources/bi_packages.xml").delete();
        IndexUtils.deleteRecursively(new File(IndexUtils.getCubePath2()));
        // The in-memory database keeps its rows after this connection closes, and the connection
        // registered below uses the same URL, so the cube reads these four rows.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:bireport", "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE SALE (ID INT PRIMARY KEY, CITY VARCHAR(20), AMOUNT INT, DAY DATE)");
            // The tests rely on these rows: January, March, April and February dates, and amounts
            // of 0, 500, 1100 and 300 for IDs 1 to 4.
            s.execute("INSERT INTO SALE VALUES (1, 'Paris', 0, '2020-01-15'), (2, 'Rome', 500, '2020-03-10'),"
                    + " (3, 'Paris', 1100, '2020-04-02'), (4, 'Oslo', 300, '2020-02-20')");
        }
        DatasourceManager.getInstance().putConnection(DB, new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:bireport", "sa", ""));
        // FRUIT is built in memory with no query behind it, which the first test needs.
        EmbeddedTableData fruit = new EmbeddedTableData();
        fruit.addColumn("NAME", String.class);
        fruit.addColumn("PICKED", Date.class);
        fruit.addRow(Arrays.asList(new Object[]{"apple", java.sql.Date.valueOf("2020-09-01")}));
        fruit.addRow(Arrays.asList(new Object[]{"pear", java.sql.Date.valueOf("2020-10-05")}));
        DatasourceManager.getInstance().putTableData(FRUIT, fruit);
        // The second table uses the connection name that marks a server dataset, the same name
        // used in the first test, so FRUIT joins the pack beside SALE.
        XMLableReader.createXMLableReader("<BIBusiPackManager><Latest><BIBusiPack name=\"Report\" authority=\"\">"
                + "<BIBusiTable connection_name=\"" + DB + "\" table_name=\"SALE\" schema_name=\"PUBLIC\"/>"
                + "<BIBusiTable connection_name=\"服务器数据集\" table_name=\"" + FRUIT + "\"/>"
                + "</BIBusiPack></Latest></BIBusiPackManager>").readXMLObject(BIBusiPackManager.getInstance());
        // initData starts the cube build without waiting for it, hence the polling loop below.
        new BIPlate().initData();
        SingleCubeManager m = SingleCubeManager.getInstance();
        // The loop polls at most 600 times with a 100 ms sleep, about 60 seconds. It stops once a
        // task has been generated, none is generating or waiting, and the status is 2. It ends on
        // timeout without failing, so a slow build shows up as failed assertions instead.
        for (int i = 0; i < 600 && !(m.getGeneratedTask() != null && m.getGeneratingTask() == null
                && !m.getWaitingTaskIterator().hasNext() && m.getStatue() == 2); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void dropSources() {
        DatasourceManager.getInstance().removeConnection(DB);
        DatasourceManager.getInstance().removeTableData(FRUIT);
    }

    private static JSONObject field(String table, String field) throws Exception {
        // Every field built here lies in DB's PUBLIC schema.
        return new JSONObject().put("connection_name", DB).put("schema_name", "PUBLIC").put("table_name", table).put("field_name", field);
    }

    /**
     * The IDs of SALE's rows in the index.
     */
    private static String ids(GroupValueIndex gvi) throws Exception {
        // The ID column's key locates SALE's table index, and each row number the traversal visits
        // is read back through that index.
        BIDataColumn id = new BIDataColumn();
        id.parseJSON(field("SALE", "ID"));
        final ColumnKey key = id.createColumnKey();
        final TableIndex index = CubeQueryEngine.getInstance().getTableIndex(key);
        // A TreeSet sorts and dedupes, so the result reads like [1, 2, 4] whatever order the
        // traversal visits rows in.
        final TreeSet<Integer> ids = new TreeSet<Integer>();
        gvi.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                ids.add(((Number) index.getRow(key.getColumnIndex(), row)).intValue());
            }
        });
        return ids.toString();
    }

    private static String groups(Iterator it) throws Exception {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String ids = ids((GroupValueIndex) e.getValue());
            // Buckets holding no SALE row are skipped; for example, the 600 to 900 amount bucket
            // is empty and drops out of the expected string.
            if (!"[]".equals(ids)) {
                // A space is added only between entries, never before the first.
                sb.append(sb.length() == 0 ? "" : " ").append(e.getKey()).append(ids);
            }
        }
        return sb.toString();
    }

    @Test
    public void serverDatasetNotFromADatabaseIsReadIntoTheCube() throws Exception {
        BIDataColumn name = new BIDataColumn();
        // The server-dataset connection name and FRUIT are given with no schema, unlike the SALE
        // fields.
        name.parseJSON(new JSONObject().put("connection_name", "服务器数据集").put("table_name", FRUIT).put("field_name", "NAME"));
        ColumnKey key = name.createColumnKey();
        // loadGroup2's keys are the column's distinct values, sorted here by the TreeSet.
        assertEquals("[apple, pear]", new TreeSet(CubeQueryEngine.getInstance().loadGroup2(key, key.createKey()).keySet()).toString());
        // the latest date, as an update of the table goes on from it
        BIDataColumn picked = new BIDataColumn();
        picked.parseJSON(new JSONObject().put("connection_name", "服务器数据集").put("table_name", FRUIT).put("field_name", "PICKED"));
        key = picked.createColumnKey();
        // The later of the two PICKED dates is compared as epoch milliseconds.
        assertEquals(java.sql.Date.valueOf("2020-10-05").getTime(), CubeQueryEngine.getInstance().getTableIndex(key).getMaxDate(key));
    }

    @Test
    public void dateFilterOnTheFirstQuarterKeepsJanuaryToMarch() throws Exception {
        DateFilter filter = new DateFilter();
        // Type 0 with year 2020 and other 1 must keep the rows dated 15 January, 10 March and 20
        // February, and drop ID 3, dated 2 April.
        filter.parseJSON(new JSONObject().put("statistics_element", field("SALE", "DAY"))
                .put("filter_value", new JSONObject("{\"type\":0,\"value\":{\"year\":2020,\"other\":1}}")), 0);
        assertEquals("[1, 2, 4]", ids(filter.createFilterIndex(SALE)));
    }

    @Test
    public void dateNotInRangeFilterWithNoRangeKeepsEveryRow() throws Exception {
        DateFilter filter = new DateFilter();
        // Type 1 carries no range value, so nothing is excluded and all four IDs remain.
        filter.parseJSON(new JSONObject().put("statistics_element", field("SALE", "DAY")).put("filter_value", new JSONObject("{\"type\":1}")), 0);
        assertEquals("[1, 2, 3, 4]", ids(filter.createFilterIndex(SALE)));
    }

    @Test
    public void automaticNumberGroupsCoverTheWholeRange() throws Exception {
        BINumberDetailTarget amount = new BINumberDetailTarget();
        // With min 0 and max 1100, buckets step by 300. Amount 0 (ID 1) lands in the first bucket.
        // Amounts 300 and 500 (IDs 4 and 2) share the next, so a lower bound is inclusive. Amount
        // 1100 (ID 3) falls in 900 to 1200.
        amount.parseJSON(new JSONObject().put("name", "amount").put("statistics_element", field("SALE", "AMOUNT"))
                .put("group", new JSONObject("{\"group_type\":1,\"min\":0,\"max\":1100}")), 0);
        assertEquals("0到300[1] 300到600[2, 4] 900到1200[3]", groups(((Map) amount.createGroupValueMapGetter(SALE)).entrySet().iterator()));
        // a start not on the step of 10 is moved down to 0, and the groups still reach 555
        NumberGroup group = new NumberGroup();
        group.parseJSON(new JSONObject("{\"group_type\":1,\"min\":5,\"max\":555}"));
        assertEquals("550到660", group.getGroups()[group.getGroups().length - 1].getName());
        // Calling createGroup with 555 then 5 must leave the same last bucket that parseJSON
        // produced.
        group.createGroup(555, 5);
        assertEquals("550到660", group.getGroups()[group.getGroups().length - 1].getName());
    }

    @Test
    public void otherBucketOfAStringGroupFiltersTheRowsItShows() throws Exception {
        BIDataColumn city = new BIDataColumn();
        city.parseJSON(field("SALE", "CITY"));
        StringGroup group = new StringGroup();
        // France is a default group: with ungroup2Other it folds into the other bucket
        group.parseJSON(new JSONObject("{\"ungroup2Other\":1,\"ungroup2OtherName\":\"Other\",\"details\":"
                + "[{\"group_name\":\"France\",\"group_details\":[\"Paris\"]}]}"));
        // The city key is wrapped with the group; the 0 and null are passed as they stand.
        StringColumnKey key = new StringColumnKey(city.createColumnKey(), 0, null, group);
        // All four rows, Paris among them, land in the single Other bucket.
        assertEquals("Other[1, 2, 3, 4]", groups(key.createValueMapIterator(SALE)));
        // the values that a click on the bucket filters by
        assertEquals("[Oslo, Paris, Rome]", new TreeSet(key.createFilterValueSet("Other")).toString());
    }
}
