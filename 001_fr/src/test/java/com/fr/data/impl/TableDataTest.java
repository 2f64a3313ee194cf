/*
 * Runs table data against an in-memory HSQLDB database whose tables and procedure are built once
 * before any test. Each test only reads them, so the tests do not depend on one another's order.
 * Query and procedure parameters come either from their declared defaults, when the calculator is
 * null, or from a calculator made by the helper, which binds one name to one value.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Table data on a real database (in-process HSQLDB): a query with a parameter, a stored procedure with an input
 * parameter and a result set, and a tree built from the rows' id and parent id.
 */
public class TableDataTest {

    /**
     * Every test and the setup open connections through this one static connection definition, so
     * they all see the same named in-memory database.
     */
    private static final JDBCDatabaseConnection DB = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver",
            "jdbc:hsqldb:mem:tabledatatest", "sa", "");

    @BeforeClass
    public static void createTables() throws Exception {
        java.sql.Connection conn = DB.createConnection();
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE SALES (REGION VARCHAR(20), AMOUNT INTEGER)");
        // Four rows chosen so that thresholds split them: AMOUNT >= 0 keeps all four, while >= 60
        // and >= 70 both keep only 80 and 120.
        st.execute("INSERT INTO SALES VALUES ('East', 120), ('East', 80), ('West', 50), ('North', 40)");
        // The procedure returns one result set: the SALES rows with AMOUNT >= M, in ascending
        // AMOUNT order.
        st.execute("CREATE PROCEDURE BIG_SALES(IN M INTEGER) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
                + "DECLARE R CURSOR WITH RETURN FOR SELECT REGION, AMOUNT FROM SALES WHERE AMOUNT >= M ORDER BY AMOUNT; "
                + "OPEN R; END");
        st.execute("CREATE TABLE DEPT (ID VARCHAR(10), PARENT VARCHAR(10), NAME VARCHAR(20))");
        // A three-level chain: 1 is the root with a NULL parent, 2 hangs under 1 and 3 hangs under
        // 2.
        st.execute("INSERT INTO DEPT VALUES ('1', NULL, 'All'), ('2', '1', 'Sales'), ('3', '2', 'East')");
        conn.close();
    }

    /**
     * The pushed namespace makes the single name resolve to the given value, overriding the
     * parameter's default.
     */
    private static Calculator calculator(String name, Object value) {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap(name, value)));
        return c;
    }

    @Test
    public void queryTakesItsParameterFromTheCalculatorOrItsDefault() throws Exception {
        DBTableData td = new DBTableData(DB, "SELECT REGION, AMOUNT FROM SALES WHERE AMOUNT >= ${min} ORDER BY AMOUNT");
        td.setParameters(new Parameter[]{new Parameter("min", new Integer(0))});
        // With no calculator the default min of 0 applies and all four rows come back; column
        // indexes start at 0, so index 1 is AMOUNT.
        DataModel all = td.createDataModel(null);
        assertEquals(4, all.getRowCount());
        assertEquals("AMOUNT", all.getColumnName(1));
        // A min of 60 leaves East/80 then East/120 in ascending order, so row 0 column 0 is East
        // and row 1 column 1 is 120.
        DataModel big = td.createDataModel(calculator("min", new Integer(60)));
        assertEquals(2, big.getRowCount());
        assertEquals("East", big.getValueAt(0, 0));
        assertEquals(120, ((Number) big.getValueAt(1, 1)).intValue());
    }

    @Test
    public void nullAndNotNullConditionsFilterTheRows() throws Exception {
        DataModel dept = new DBTableData(DB, "SELECT ID, PARENT, NAME FROM DEPT ORDER BY ID").createDataModel(null);
        CommonCondition noParent = new CommonCondition("PARENT", new Compare(Compare.NULL, null));
        // evalTableData yields the indexes of matching rows: only row 0 (ID 1) has a NULL parent,
        // while rows 1 and 2 have one.
        assertEquals("[0]", Arrays.toString(noParent.evalTableData(dept, null, 0, Calculator.createCalculator())));
        CommonCondition withParent = new CommonCondition("PARENT", new Compare(Compare.NOT_NULL, null));
        assertEquals("[1, 2]", Arrays.toString(withParent.evalTableData(dept, null, 0, Calculator.createCalculator())));
    }

    @Test
    public void storedProcedureGivesItsResultSet() throws Exception {
        StoreProcedure sp = new StoreProcedure();
        sp.setDatabaseConnection(DB);
        sp.setQuery("BIG_SALES");
        sp.setParameters(new StoreProcedureParameter[]{new StoreProcedureParameter("m", new Integer(0), 2147483646, Types.INTEGER)});
        // The calculator's m of 70 replaces the default 0, leaving amounts 80 and 120, so the
        // first row's amount is 80.
        ProcedureDataModel[] models = sp.creatDataModel(calculator("m", new Integer(70)));
        assertEquals(1, models.length);
        assertEquals(2, models[0].getRowCount());
        assertEquals(80, ((Number) models[0].getValueAt(0, 1)).intValue());
    }

    @Test
    public void treeRowsGetThePathFromTheirRoot() throws Exception {
        // Column 0 is taken as the id and column 1 as the parent. The model adds three columns to
        // the three selected ones, holding each row's path from the root, padded with null for
        // shallower rows.
        RecursionDataModel tree = new RecursionDataModel(
                new DBTableData(DB, "SELECT ID, PARENT, NAME FROM DEPT ORDER BY ID").createDataModel(null), 0, 1);
        assertEquals(6, tree.getColumnCount());
        assertEquals("FR_GEN_0", tree.getColumnName(3));
        assertEquals("[1, 2, 3]", java.util.Arrays.asList(tree.getValueAt(2, 3), tree.getValueAt(2, 4), tree.getValueAt(2, 5)).toString());
        assertEquals("[1, null, null]", java.util.Arrays.asList(tree.getValueAt(0, 3), tree.getValueAt(0, 4), tree.getValueAt(0, 5)).toString());
        assertEquals(true, tree.hasChildren(0));
        assertEquals(false, tree.hasChildren(2));
    }
}
