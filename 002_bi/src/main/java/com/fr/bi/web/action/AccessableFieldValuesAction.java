/*
 * Returns the values of one field as a JSON array for a value picker, with the field described by
 * the field_ob JSON and parsed into a BIDataColumn. By default the values are the keys of the
 * field's group map loaded from the cube engine; with fromDBSource=true they come from the field's
 * data source as distinct values. In both paths a keyword keeps only the values whose text
 * contains it, ignoring case, and numberLimit=true caps the list. A static helper and a private
 * DML class read distinct values straight from the field's database table with a SELECT distinct
 * query.
 */
package com.fr.bi.web.action;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.tabledatapackage.BIAbstractDataSource;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AbstractDML;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取一个字段可访问的值
 */
public class AccessableFieldValuesAction extends AbstractBIAction {
	
	/**
	 * Applies only when numberLimit is true; the check runs after each add, so the output stops
	 * once its length reaches 101, because 101 is the first length that exceeds 100.
	 */
	private static final int MAX_RESULT_SIZE = 100;

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "field_ob"));
		// Boolean.valueOf is true only for the text true in any letter case; a missing parameter
		// gives false, so the cube path is the default.
		boolean fromDBSource = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fromDBSource"));
		String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
		BIDataColumn field = new BIDataColumn();
		boolean isNumberStringGroup = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,"numberLimit"));
		field.parseJSON(jo);
		JSONArray result = new JSONArray();
		if (!fromDBSource) {
			ColumnKey key = field.createColumnKey();
			// Each key of the returned group map is a candidate value; the map's values are not
			// used.
			Map group = CubeQueryEngine.getInstance().loadGroup2(key, key.createKey());
			Set operations = group.entrySet();
			for (Iterator<Map.Entry> it = operations.iterator(); it.hasNext();) {
				Map.Entry entry = it.next();
				// An empty or missing keyword keeps every value; otherwise both sides are
				// upper-cased, so the keyword ab matches ABC and xaby.
				if (StringUtils.isEmpty(keyword) || entry.getKey().toString().toUpperCase().contains(keyword.toUpperCase())) {
					result.put(entry.getKey());
				}
				if(isNumberStringGroup && result.length() > MAX_RESULT_SIZE){
					break;
				}
			}
			WebUtils.printAsJSON(res, result);
		} else {
			BIAbstractDataSource source = (BIAbstractDataSource) BIAbstractDataSource.createBIDataSource(field);
			JSONArray ja = source.getDistinctValues(field);
			// With no keyword and no cap there is nothing to filter, so the distinct values are
			// sent unchanged.
			if (StringUtils.isEmpty(keyword) && !isNumberStringGroup) {
				WebUtils.printAsJSON(res, ja);
				return;
			}
			int len = ja.length();
			JSONArray filtered = new JSONArray();
			for (int i = 0; i < len; i++) {
				if (StringUtils.isEmpty(keyword) || ja.get(i).toString().toUpperCase().contains(keyword.toUpperCase())) {
					filtered.put(ja.get(i));
				}
				if(isNumberStringGroup && filtered.length() > MAX_RESULT_SIZE){
					break;
				}
			}
			WebUtils.printAsJSON(res, filtered);
		}
	}

	public String getCMD() {
		return "get_accessable_values_of_a_field";
	}

	// 从数据库中拿去group的名字 这里用了distinct查询
	@SuppressWarnings("rawtypes")
	public static JSONArray getAccessableValuesOfAFieldFromSourceDB(BIDataColumn field) {
		// Any failure while connecting or reading is printed and swallowed, so callers get the
		// values read so far, or an empty array, and never an exception; the JDBC connection is
		// closed in the finally block.
		JSONArray result = new JSONArray();
		Connection conn = null;
		try {

			com.fr.data.impl.Connection connection = DatasourceManager.getInstance().getConnection(field.getDbName());

			conn = connection.createConnection();
			// The dialect detected from the opened connection formats the column and table names
			// for that database.
			final String sql = new DistinctValuesDML(new Table(field.getSchema(), field.getTableName()), field
					.getFieldName(), DialectFactory.generateDialect(conn)).toSQL();

			DBTableData table = new DBTableData(connection, sql);

			DataModel dm = table.createDataModel(Calculator.createCalculator());

			try {
				// Rows are read from index 0 until hasRow is false, taking only the first column;
				// the data model is released even if reading fails.
				for (int i = 0; dm.hasRow(i); i++) {
					result.put(dm.getValueAt(i, 0));
				}
			} finally {
				dm.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeConnection(conn);
		}
		return result;

	}

	/**
	 * Builds the SELECT distinct text for one column of one table; when no dialect was given,
	 * toSQL falls back to the default dialect before building it.
	 */
	@SuppressWarnings("rawtypes")
	private static class DistinctValuesDML extends AbstractDML {
		private String fieldName;

		public DistinctValuesDML(Table table, String fieldName, Dialect dialect) {
			super(table, dialect);
			this.fieldName = fieldName;
		}

		@Override
		protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con)
				throws SQLException {
			return con.prepareStatement(toSQL());
		}

		public String toSQL() {
			if (dialect == null) {
				dialect = DialectFactory.getDefaultDialect();
			}
			return "SELECT distinct " + dialect.column2SQL(fieldName) + " FROM "
					+ this.getTable().toStatementSQLString(dialect);

		}
	}

}
