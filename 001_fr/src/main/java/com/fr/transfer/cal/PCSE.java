package com.fr.transfer.cal;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

/**
 * 执行数据转移(SAPTransfer): 用同步任务的参数计算来源数据集, 把对应列的数据写入目标连接的表中.
 * 每个转移在目标连接的一个事务中先清空目标表再逐行插入, 出错时回滚, 目标表保持原来的数据.
 */
public class PCSE {

    private PCSE() {
    }

    /**
     * 依次执行各个转移, 一个转移出错时抛出异常, 后面的转移不再执行.
     *
     * @param transfers    数据转移
     * @param parameterMap 参数名到参数值
     * @throws Exception 取数或写入出错
     */
    public static void executeTransfer(SAPTransfer[] transfers, Map parameterMap) throws Exception {
        for (int i = 0; i < transfers.length; i++) {
            executeTransfer(transfers[i], parameterMap);
        }
    }

    private static void executeTransfer(SAPTransfer transfer, Map parameterMap) throws Exception {
        String tableDataName = transfer.getTableDataName();
        TableData tableData = DatasourceManager.getInstance().getTableData(tableDataName);
        if (tableData == null) {
            throw new Exception("The table data " + tableDataName + " of transfer " + transfer.getName() + " can not be found.");
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        DataModel model = tableData.createDataModel(calculator, tableDataName);

        Connection cn = null;
        try {
            int count = transfer.getColumnPairCount();
            int[] sourceIndexes = new int[count];
            String[] targetColumns = new String[count];
            for (int i = 0; i < count; i++) {
                sourceIndexes[i] = getColumnIndex(model, transfer.getSourceColumn(i));
                targetColumns[i] = transfer.getTargetColumn(i);
            }

            cn = new NameDatabaseConnection(transfer.getConnectionName()).createConnection();
            Dialect dialect = DialectFactory.generateDialect(cn);
            Table table = new Table(transfer.getTableName());
            int[] targetTypes = getColumnTypes(cn, dialect, table, targetColumns);
            cn.setAutoCommit(false);
            try {
                new Delete(table, dialect).execute(cn);
                for (int row = 0; model.hasRow(row); row++) {
                    Insert insert = new Insert(table, dialect);
                    for (int i = 0; i < count; i++) {
                        insert.addColumn(targetColumns[i], targetTypes[i], model.getValueAt(row, sourceIndexes[i]));
                    }
                    insert.execute(cn);
                }
                cn.commit();
            } catch (Exception e) {
                cn.rollback();
                throw e;
            }
        } finally {
            DBUtils.closeConnection(cn);
            model.release();
        }
    }

    // 来源列的序号, 列名不分大小写
    private static int getColumnIndex(DataModel model, String columnName) throws Exception {
        for (int i = 0, len = model.getColumnCount(); i < len; i++) {
            if (columnName != null && columnName.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        throw new Exception("The column " + columnName + " can not be found in the table data.");
    }

    // 目标列的SQL类型, 驱动给不出语句的元数据时按VARCHAR处理
    private static int[] getColumnTypes(Connection cn, Dialect dialect, Table table, String[] columns) throws SQLException {
        int[] types = new int[columns.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = Types.VARCHAR;
        }
        if (columns.length == 0) {
            return types;
        }
        Select select = new Select(table, dialect);
        select.setColumnNames(columns);
        PreparedStatement ps = select.createPreparedStatement(cn);
        try {
            ResultSetMetaData md = ps.getMetaData();
            if (md != null) {
                for (int i = 0; i < types.length && i < md.getColumnCount(); i++) {
                    types[i] = md.getColumnType(i + 1);
                }
            }
        } finally {
            DBUtils.closeStatement(ps);
        }
        return types;
    }
}
