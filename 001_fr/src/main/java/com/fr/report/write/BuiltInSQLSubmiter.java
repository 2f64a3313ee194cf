/*
 * Writes report data to databases through an ordered list of database operations. For each
 * operation, submit opens a connection from the named source with auto-commit off and finds one
 * record position per cell expanded from the first cell-valued column. It then fills every column
 * value for that position and deletes or submits the record. Each operation commits on its own or
 * rolls back on any error, so earlier operations stay committed when a later one fails.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;
import com.fr.write.WriteSubmitException;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 内置的数据库提交: 若干条数据库操作(DBManipulation). 列值来自格子时, 按第一个格子列扩展出的
 * 每个结果格子提交一条记录; 删除了的记录按主键列从表中删除(新插入后又删除的不提交).
 */
public class BuiltInSQLSubmiter implements SubmitVisitor, Serializable {
    private String name;
    private List dbManipulationList = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDBManipulationCount() {
        return dbManipulationList.size();
    }

    public DBManipulation getDBManipulation(int index) {
        return (DBManipulation) dbManipulationList.get(index);
    }

    public void addDBManipulation(DBManipulation dbManipulation) {
        dbManipulationList.add(dbManipulation);
    }

    public void submit(WriteECReport report, Calculator calculator) throws WriteSubmitException {
        for (int i = 0; i < dbManipulationList.size(); i++) {
            submit(report, calculator, getDBManipulation(i));
        }
    }

    private void submit(WriteECReport report, Calculator calculator, DBManipulation dbm) throws WriteSubmitException {
        DMLConfig dmlConfig = dbm.getDmlConfig();
        // An operation with no DML settings or no columns is skipped before any connection is
        // opened.
        if (dmlConfig == null || dmlConfig.getColumnConfigCount() == 0) {
            return;
        }
        java.sql.Connection conn = null;
        try {
            // The database name is resolved with the calculator, so it can differ between submits.
            Connection database = DatasourceManager.getInstance().getConnection(dbm.getDBName(calculator));
            conn = database.createConnection();
            // Auto-commit is off so all records of this operation form one transaction.
            conn.setAutoCommit(false);
            List records = recordPositions(report, dmlConfig);
            // One map is shared by every dmlSubmit call of this operation, so anything that call
            // stores there carries from record to record.
            Map kvMap = new HashMap();
            for (int r = 0; r < records.size(); r++) {
                ColumnRow position = (ColumnRow) records.get(r);
                CellElement cell = null;
                if (position != null) {
                    // The calculator's current position follows the record, so formulas evaluated
                    // for this record see its cell.
                    calculator.setCurrentColumnRow(position);
                    cell = report.getCellElement(position.getColumn(), position.getRow());
                }
                Object[] columnValues = new Object[dmlConfig.getColumnConfigCount()];
                for (int i = 0; i < columnValues.length; i++) {
                    columnValues[i] = columnValue(dmlConfig.getColumnConfig(i).getColumnValue(), report, position, calculator);
                }
                // A deleted record is removed from the table only when it was not newly inserted;
                // a new record that was then deleted sends no statement, and every other record
                // goes to dmlSubmit.
                if (cell instanceof WriteCellElement && ((WriteCellElement) cell).isDel()) {
                    if (!((WriteCellElement) cell).isNewInsert()) {
                        dmlConfig.dmlDelete(conn, calculator, columnValues);
                    }
                } else {
                    dmlConfig.dmlSubmit(conn, calculator, columnValues, kvMap);
                }
            }
            conn.commit();
        } catch (Exception e) {
            // Any failure, including a SQL error on one record, rolls back this operation and is
            // rethrown with ERROR_PREFIX before the message.
            rollback(conn);
            throw new WriteSubmitException(ReportWriteAttr.ERROR_PREFIX + e.getMessage(), e, true);
        } finally {
            // The connection is closed whether the operation committed or failed.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 第一个值为格子的列在结果中扩展出的格子位置, 按行列顺序. 没有格子列时只提交一条(位置为 null).
     */
    private List recordPositions(WriteECReport report, DMLConfig dmlConfig) {
        // Example: if the first cell column is B2 and B2 expanded into three cells, three
        // positions come back in iterator order; if it expanded into none, the list is empty and
        // the operation commits without statements.
        List positions = new ArrayList();
        ColumnRow source = null;
        // The loop stops at the first ColumnRow value, so later cell columns add no records.
        for (int i = 0; i < dmlConfig.getColumnConfigCount() && source == null; i++) {
            Object value = dmlConfig.getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRow) {
                source = (ColumnRow) value;
            }
        }
        if (source == null) {
            positions.add(null);
            return positions;
        }
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // A cell that is not a BoxCE matches only when it sits exactly at the source position.
            ColumnRow from = cell instanceof BoxCE ? ((BoxCE) cell).getColumnRowFrom() : ColumnRow.valueOf(cell.getColumn(), cell.getRow());
            if (ComparatorUtils.equals(from, source)) {
                positions.add(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
            }
        }
        return positions;
    }

    /**
     * 格子列取当前记录所在行上由这个模板格子扩展出的格子的值, 公式按当前位置计算, 参数取参数值.
     */
    private Object columnValue(Object value, WriteECReport report, ColumnRow position, Calculator calculator) throws UtilEvalError {
        // For a cell column, the cell expanded from that template cell on the record's row comes
        // first; otherwise the calculator resolves the reference, and an array gives its first
        // element, or null when empty. A formula value gives its computed result.
        if (value instanceof ColumnRow) {
            Object cells = position == null ? null : cellInRow(report, (ColumnRow) value, position.getRow());
            cells = cells != null ? cells : calculator.resolveRelateCellElements((ColumnRow) value);
            if (cells instanceof Object[]) {
                Object[] array = (Object[]) cells;
                cells = array.length == 0 ? null : array[0];
            }
            Object cellValue = cells instanceof CellElement ? ((CellElement) cells).getValue() : cells;
            return cellValue instanceof FormulaProvider ? ((FormulaProvider) cellValue).getResult() : cellValue;
        } else if (value instanceof FormulaProvider) {
            return calculator.evalValue((FormulaProvider) value);
        } else if (value instanceof ParameterProvider) {
            // A parameter takes the calculator's value when non-null, else the value stored in the
            // column setting.
            Object parameterValue = calculator.resolveVariable(((ParameterProvider) value).getName());
            return parameterValue != null ? parameterValue : ((ParameterProvider) value).getValue();
        }
        // Any other value, such as a constant, is used as is.
        return value;
    }

    /**
     * Only BoxCE cells count; null sends the caller to the calculator.
     */
    private static CellElement cellInRow(WriteECReport report, ColumnRow source, int row) {
        Iterator it = report.getRow(row);
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            if (cell instanceof BoxCE && ComparatorUtils.equals(((BoxCE) cell).getColumnRowFrom(), source)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Nothing to roll back when no connection was opened; a rollback error is only logged, so the
     * original failure is still the one thrown.
     */
    private void rollback(java.sql.Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.rollback();
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Only column values change: each is replaced by what mod_object returns for it.
     */
    public void __mod_column_row(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < dbManipulationList.size(); i++) {
            DMLConfig dmlConfig = getDBManipulation(i).getDmlConfig();
            for (int k = 0; dmlConfig != null && k < dmlConfig.getColumnConfigCount(); k++) {
                ColumnConfig config = dmlConfig.getColumnConfig(k);
                config.setColumnValue(mod.mod_object(config.getColumnValue()));
            }
        }
    }

    /**
     * 子节点 DBManipulation, 属性 name.
     */
    public void readXML(XMLableReader reader) {
        // The attribute event resets the list, so rereading replaces the operations instead of
        // appending; each DBManipulation child becomes a new operation in document order.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            dbManipulationList.clear();
        } else if (reader.isChildNode() && "DBManipulation".equals(reader.getTagName())) {
            DBManipulation dbm = new DBManipulation();
            reader.readXMLObject(dbm);
            addDBManipulation(dbm);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.attr("name", name);
        }
        for (int i = 0; i < dbManipulationList.size(); i++) {
            writer.startTAG("DBManipulation");
            getDBManipulation(i).writeXML(writer);
            writer.end();
        }
    }

    /**
     * Operations are cloned one by one, so the copy's list and operations are separate from this
     * object's.
     */
    public Object clone() throws CloneNotSupportedException {
        BuiltInSQLSubmiter cloned = (BuiltInSQLSubmiter) super.clone();
        cloned.dbManipulationList = new ArrayList(dbManipulationList.size());
        for (int i = 0; i < dbManipulationList.size(); i++) {
            cloned.dbManipulationList.add(getDBManipulation(i).clone());
        }
        return cloned;
    }
}
