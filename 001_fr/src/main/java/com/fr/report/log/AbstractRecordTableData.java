/*
 * Reads rows from one table of the record database within a time range and returns them as an
 * embedded data model. Subclasses give the table name and the column list. createDataModel builds
 * Object-typed columns from that list, resolves START_TIME and END_TIME through the calculator,
 * runs a parameterized select ordered newest first, and copies each result row. Query failures are
 * logged, and any rows read before the failure are still returned.
 */
package com.fr.report.log;

import com.fr.base.FRContext;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 访问记录库(DBRecordManager)中一张记录表在一段时间内的记录.
 * <p/>
 * 时间段取自计算器中的参数 START_TIME 和 END_TIME(yyyy-MM-dd或yyyy-MM-dd HH:mm:ss), 结束日期当天的记录也算在内;
 * 没有开始时间时从最早的记录开始, 没有结束时间时到现在. 记录按时间倒序. 记录表不存在或查询出错时没有记录.
 */
public abstract class AbstractRecordTableData extends AbstractParameterTableData {

    public static final String START_TIME = "START_TIME";
    public static final String END_TIME = "END_TIME";

    /**
     * 记录表的表名
     */
    protected abstract String getTableName();

    /**
     * 要取的列(记录表中的列名), 也是结果的列名
     */
    protected abstract String[] getColumnNames();

    /**
     * 记录时间所在的列
     */
    protected String getTimeColumn() {
        return "logtime";
    }

    public DataModel createDataModel(Calculator calculator) {
        String[] columns = getColumnNames();
        EmbeddedTableData data = new EmbeddedTableData();
        for (int i = 0; i < columns.length; i++) {
            data.addColumn(columns[i], Object.class);
        }
        String start = timeParameter(calculator, START_TIME);
        String end = timeParameter(calculator, END_TIME);
        if (StringUtils.isBlank(start)) {
            // A blank start falls back to this fixed string as the lower bound.
            start = "0000-00-00 00:00:00";
        }
        if (StringUtils.isBlank(end)) {
            // A blank end becomes the current time, in the same text format used for Date
            // parameters.
            end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        } else if (end.length() <= 10) {
            // 只有日期时包含那一天
            end = end + " 23:59:59";
        }

        // For ErrorLogDetailTableData this builds "select tname, logtime, msg, trace from
        // fr_errrecord where logtime >= ? and logtime <= ? order by logtime desc". Only the time
        // bounds are bound as parameters.
        StringBuffer sql = new StringBuffer("select ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i]);
        }
        sql.append(" from ").append(getTableName())
                .append(" where ").append(getTimeColumn()).append(" >= ? and ").append(getTimeColumn()).append(" <= ?")
                .append(" order by ").append(getTimeColumn()).append(" desc");

        Connection connection = null;
        try {
            connection = DBRecordManager.getDB().createConnection();
            DBRecordManager.getInstance().checkTables(connection);
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setString(1, start);
            statement.setString(2, end);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                List row = new ArrayList(columns.length);
                for (int i = 0; i < columns.length; i++) {
                    // JDBC columns are 1-based, so result column i+1 fills data column i in
                    // getColumnNames order.
                    row.add(rs.getObject(i + 1));
                }
                data.addRow(row);
            }
            rs.close();
            statement.close();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // The connection is closed whether or not the query succeeded.
            DBUtils.closeConnection(connection);
        }
        return data.createDataModel(calculator);
    }

    /**
     * A null calculator, or a value that is null or Primitive.NULL, gives null, which the caller
     * treats as blank. A Date is formatted as yyyy-MM-dd HH:mm:ss, and any other value gives its
     * trimmed toString.
     */
    private static String timeParameter(Calculator calculator, String name) {
        if (calculator == null) {
            return null;
        }
        Object value = calculator.resolveVariable(name);
        if (value == null || value == Primitive.NULL) {
            return null;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString().trim();
    }
}
