/*
 * Turns the submitted values of a multi-field parameter into a table: the field names become
 * columns, and the JSON array stored for one process record supplies the rows. readValues fetches
 * that text with a single-column select filtered on the id column. createDataModel then maps each
 * JSON object in the array to a row by field name. When nothing is stored or the read fails, the
 * table has the columns but no rows.
 */
package com.fr.data.impl;

import com.fr.base.MultiFieldParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 流程中多栏位参数已提交的值: 流程表(FR_T_流程名)中id行的参数列保存的JSON数组,
 * 每个元素是一行, 各栏位为列.
 */
public class MultiFieldTableData extends AbstractParameterTableData {
    private MultiFieldParameter parameter;
    private String idColumnName;
    private int id;

    public MultiFieldTableData(MultiFieldParameter parameter, String idColumnName, int id) {
        this.parameter = parameter;
        this.idColumnName = idColumnName;
        this.id = id;
    }

    public DataModel createDataModel(Calculator calculator) {
        List names = new ArrayList();
        for (Iterator it = parameter.getAllFiledName().iterator(); it.hasNext(); ) {
            names.add(it.next());
        }
        EmbeddedTableData data = new EmbeddedTableData();
        for (int i = 0; i < names.size(); i++) {
            // Every column is typed Object, because the values come from JSON and can be of any
            // kind.
            data.addColumn((String) names.get(i), Object.class);
        }
        JSONArray values = readValues();
        // A null array, from no stored value or a failed read, leaves the table without rows.
        for (int r = 0; values != null && r < values.length(); r++) {
            JSONObject jo = values.optJSONObject(r);
            if (jo == null) {
                // Array elements that are not JSON objects are skipped and produce no row.
                continue;
            }
            List row = new ArrayList();
            for (int c = 0; c < names.size(); c++) {
                // Values are taken in the same order the columns were added, so each lands in its
                // own column.
                row.add(jo.opt((String) names.get(c)));
            }
            data.addRow(row);
        }
        return data.createDataModel(calculator);
    }

    /**
     * 流程表中这一行参数列的值, 没有时为null.
     */
    private JSONArray readValues() {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = PlatformDB.getDB().createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);
            Where where = new Where();
            where.addColumn(idColumnName, new Integer(id));
            Select select = new Select(new Table("FR_T_" + parameter.getProcessName().toUpperCase()), where, dialect);
            // Selects only the parameter's own column, which rs.getString(1) below reads.
            select.addColumnName(parameter.getName());
            ps = select.createPreparedStatement(conn);
            ResultSet rs = ps.executeQuery();
            // Only the first matching record is used.
            if (rs.next()) {
                String text = rs.getString(1);
                // 值中的换行按流程提交时的写法换成<br/>后再解析
                return text == null || text.length() == 0 ? null : new JSONArray(text.replaceAll("\n", "<br/>"));
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON text, is logged and gives an empty result
            // instead of an exception.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            // Closed in finally, so both are released on every path, including the early return.
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(conn);
        }
        return null;
    }
}
