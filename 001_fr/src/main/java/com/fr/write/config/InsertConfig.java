/*
 * Builds and runs a parameterized INSERT for the table and column configs inherited from
 * DMLConfig. dmlSubmit inserts one row. When the dialect allows a query after an insert, it then
 * finds the auto-increment column (from sequence properties, otherwise the first key column),
 * reads the generated value and copies the whole inserted row into kvMap. The prepared statement
 * is cached per Connection in pstmtMap, reused for later inserts and released by closeStatement.
 * Columns whose value is an empty formula, or that are listed in the insertIgnoreColumn
 * properties, are left out of both the SQL and the bound values.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.PropertiesUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * 插入语句的配置.
 * <p>
 * 
 */
public class InsertConfig extends DMLConfig {
	/**
	 * Maps each Connection to its cached INSERT statement. An entry stays until closeStatement
	 * removes it.
	 */
	protected Map pstmtMap = new HashMap();

	/**
	 * 默认构造函数
	 */
	public InsertConfig() {

	}

	/**
	 * 提交配置级别的修改到数据库.
	 * 
	 * @param conn
	 *            数据库连接
	 * @param ca
	 *            脚本计算器
	 * @param columnValues
	 *            字段值
	 * @param kvMap
	 *            数据库中自增长数据.
	 * @return 更新的行数.
	 * @throws SQLException
	 *             SQL异常.
	 */
	public int dmlSubmit(Connection conn, Calculator ca, Object[] columnValues,
			Map kvMap) throws SQLException {

		// The row is inserted first, and the affected-row count decides whether the dialect
		// permits looking up the generated key afterwards.
		int insertCount = insert(conn, ca, columnValues);
		if(getDialect(conn).isSupportQueryWhileInsert(insertCount)){
			putSelfInCreaseColumn2Map(this, kvMap, conn);
		}
		return insertCount;
	}
	
	public void simpleSubmit(Connection conn, Object[] columnValues) throws SQLException {
		// Passes a null calculator and skips the generated-key lookup entirely.
		insert(conn, null, columnValues);
	}

	/**
	 * Does nothing when kvMap is null. If the key column is not among the configs, its type stays
	 * 0 when it is passed to the identity query.
	 */
	private void putSelfInCreaseColumn2Map(DMLConfig dmlConfig, Map kvMap, Connection conn) {
		if(kvMap == null) {
			return;
		}
		String columnNameOfSelfincrease = null;
		columnNameOfSelfincrease = findSelfIncreaseKey(dmlConfig);
		
		if(columnNameOfSelfincrease != null) {
			int columnTypeOfSelfincrease = 0;
			int len = this.getColumnConfigCount();
			for(int i = 0; i < len; i++){
				if(ComparatorUtils.equals(this.getColumnName(i), columnNameOfSelfincrease)){
					columnTypeOfSelfincrease = this.getColumnType(this.getColumnName(i), conn);
					break;
				}
			}
			Object valueOfKey = findRecordInsertedBySelfIncreaseKey(columnNameOfSelfincrease, columnTypeOfSelfincrease, getDialect(conn), conn);
			if(valueOfKey != null) {
				kvMap.putAll(findRecordByKeyAndValue(columnNameOfSelfincrease, valueOfKey, conn, getDialect(conn)));
			}
			
		}
	}

	private String findSelfIncreaseKey(DMLConfig dmlConfig) {
		String columnNameOfSelfIncrease = null;
		// A column named in the sequence properties takes priority over the key flags in the
		// configs.
		columnNameOfSelfIncrease = findSelfIncreaseKeyByConfig();
		if(columnNameOfSelfIncrease == null) {
			columnNameOfSelfIncrease = findSelfIncreaseKeyByDefault(dmlConfig);
		}
		return columnNameOfSelfIncrease;
		
	}

	private String findSelfIncreaseKeyByConfig() {
		PropertiesUtils.initSequenceProperties();
		// The property key is the table name followed by ".increaseKey", for example
		// ORDERS.increaseKey for table ORDERS.
		return PropertiesUtils.getSequenceProperties().getProperty(table.getName() + ".increaseKey");
	}

	private String findSelfIncreaseKeyByDefault(DMLConfig dmlConfig) {
		// Returns the first column flagged as key, in config order, or null if no column is
		// flagged.
		int len = dmlConfig.getColumnConfigCount();
		for(int i = 0; i < len; i++){
			ColumnConfig cc = dmlConfig.getColumnConfig(i);
			if(cc.isKey()){
				return cc.getColumnName();
			}
		}
		return null;
	}

	private Map findRecordByKeyAndValue(String columnName, Object columnValue, Connection conn, Dialect dialect) {
		Map kvMap = new HashMap();
		// Column names come from a select on the whole table. If none are found, the method
		// returns an empty map without querying.
		String[] columnNames = DBUtils.checkInColumnNames(conn, DataCoreUtils.createSelectSQL(getTable(), null, dialect));
		if(columnNames.length == 0){
			return kvMap;
		}
		Where where = new Where();
		where.addColumn(columnName, columnValue);
		Select select = new Select(getTable(), where, dialect);
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = select.createPreparedStatement(conn);
			rs = ps.executeQuery();
			// Only the first matching row is copied, keyed by column name. An SQLException is
			// logged, and the method returns whatever was collected up to that point.
			if (rs.next()) {
				for(int i = 0 ; i < columnNames.length; i++){
					kvMap.put(columnNames[i], rs.getObject(columnNames[i]));
				}
			}
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}
		return kvMap;
	}

	private Object findRecordInsertedBySelfIncreaseKey(String columnNameOfSelfincrease, int columnTypeOfSelfincrease, Dialect dialect, Connection conn) {
		Object ret = null;
		PreparedStatement idSelect = null;
		try{
			// The dialect builds the SQL that fetches the last generated value, and only the first
			// column of the first row is read. Any exception, including an empty result, makes the
			// method return null.
			String sql = dialect.getIdentitySelectString(dialect.table2SQL(getTable()), columnNameOfSelfincrease, columnTypeOfSelfincrease);
			idSelect = conn.prepareStatement(sql);
			ResultSet resultSet = idSelect.executeQuery();
			resultSet.next();
			ret = resultSet.getObject(1);
		}catch(Exception e){
			return ret;
		} finally {
			DBUtils.closeStatement(idSelect);
		}
		return ret;
		
	}

	/**
	 * 关闭PreparedStatement.
	 * 
	 * @param conn
	 *            数据库链接.
	 * @throws SQLException
	 *             SQL异常.
	 */
	protected void closeStatement(Connection conn) throws SQLException {
		// Executes any pending batch before closing. Removing the entry makes the next insert on
		// this connection prepare a new statement.
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
		if (pstmt != null) {
			pstmt.executeBatch();
			pstmt.close();
			pstmtMap.remove(conn);
		}
	}

	private PreparedStatement getInsertedPreparedStatement(Connection conn)
			throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
		if (pstmt == null) {
			pstmt = createInsertedPreparedStatement(conn);
			pstmtMap.put(conn, pstmt);
		}
		return pstmt;
	}

	/**
	 * 创建填写完成的PreparedStatement.
	 * 
	 * @param conn
	 *            数据库链接.
	 * @return PreparedStatement.
	 * @throws SQLException
	 *             SQL异常.
	 */
	public PreparedStatement createInsertedPreparedStatement(Connection conn)
			throws SQLException {
		// Builds one placeholder for each column that is not ignored. Returns null when every
		// column is ignored, and insert then reports 0 rows.
		IntList columnIndicesNeedValueApplied = new IntList();
		List sqlNameList = new ArrayList();
		List sqlValueList = new ArrayList();
		Dialect dialect = getDialect(conn);

		for (int ci = 0, clen = getColumnConfigCount(); ci < clen; ci++) {
			if (!isIgnoreColumn(ci)) {
				sqlNameList.add(dialect.column2SQL(getColumnConfig(ci)
						.getColumnName()));
				sqlValueList.add("?");
				columnIndicesNeedValueApplied.add(ci);
			}
		}

		if (sqlValueList.isEmpty()) {
			return null;
		}

		// Example: for table T with columns A, B and C where B is ignored, this gives INSERT INTO
		// T (A,C) VALUES (?,?), with names quoted as the dialect requires.
		String insertSQL = new StringBuilder().append("INSERT INTO ")
				.append(getTable().toStatementSQLString(dialect)).append(" (")
				.append(StableUtils.join(sqlNameList, ",")).append(")")
				.append(" VALUES (")
				.append(StableUtils.join(sqlValueList, ",")).append(")")
				.toString();
		// The SQL is logged only when the CONFIG level is enabled.
		if (FRLogger.getLogger().isLoggable(Level.CONFIG)) {
			FRLogger.getLogger().info(insertSQL);
		}
		return conn.prepareStatement(insertSQL.toString());
	}
	
	private boolean isIgnoreByEmptyFormula(int ci) {
		if (isEmptyFormula(this.getColumnConfig(ci).getColumnValue())) {
			return true;
		}
		return false;
	}
	
	/**
	 * The same check is used when the SQL is built and when values are bound, which keeps the
	 * placeholders and the bound values aligned.
	 */
	private boolean isIgnoreColumn(int ci) {
		if (isIgnoreByEmptyFormula(ci)) {
			return true;
		}
		if (isIgnoreInConfig(this.getColumnName(ci))) {
			return true;
		}
		return false;
	}
	private boolean isIgnoreInConfig(String columnName) {
		if (columnName == null) {
			return false;
		}
		// The lookup key is the table name re-read as ISO8859-1 plus ".ignoreColumns". The value
		// is converted back with the platform default charset, split on commas, trimmed and
		// matched case-insensitively.
		Properties properties = PropertiesUtils.getProperties("insertIgnoreColumn");
		String ignoreColumnsStr = null;
		try {
			ignoreColumnsStr = properties.getProperty(new String(this.table
					.getName().getBytes(), "ISO8859-1")
					+ ".ignoreColumns");
			if(ignoreColumnsStr != null){
				ignoreColumnsStr = new String(ignoreColumnsStr.getBytes("ISO8859-1"));
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		if (ignoreColumnsStr == null) {
			return false;
		}
		String[] ignoreColumns = ignoreColumnsStr.split(",");
		for (int i = 0; i < ignoreColumns.length; i++) {
			// compareToIgnoreCase returns 0 on a match, and that result is boxed and compared with
			// Integer 0.
			if (ComparatorUtils.equals(columnName.compareToIgnoreCase(ignoreColumns[i].trim()), Integer.valueOf(0))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only FormulaProvider values count, and a formula counts as empty when its pure content
	 * equals the empty string.
	 */
	private boolean isEmptyFormula(Object o) {
		if (!(o instanceof FormulaProvider)) {
			return false;
		}
		FormulaProvider formula = (FormulaProvider)o;
		return ComparatorUtils.equals("", formula.getPureContent());
	}

	/**
	 * 填写预输出对象数据.
	 * 
	 * @param pstmt
	 *            准备输出对象.
	 * @param conn
	 *            连接
	 * @param ca
	 *            脚本计算器
	 * @param columnValues
	 *            字段值
	 * @throws SQLException
	 *             SQL异常
	 */
	private void fillInsertedPreparedStatement(PreparedStatement pstmt, Connection conn,
			Calculator ca, Object[] columnValues) throws SQLException {
		// count tracks the 1-based placeholder position, while columnValues is indexed by config
		// position, so it needs one entry for each config. Example: with A, B and C where B is
		// ignored, columnValues[0] binds to placeholder 1 and columnValues[2] binds to placeholder
		// 2.
		int count = 0;
		for (int columnIndexInSQL = 0; columnIndexInSQL < this
				.getColumnConfigCount(); columnIndexInSQL++) {
			if (!isIgnoreColumn(columnIndexInSQL)) {
				// Each value is converted through the dialect using the column's database type.
				// Callers of simpleSubmit pass a null calculator into getTable here.
				DBUtils.applyColumnTypeValue(getDialect(conn), conn, getTable(ca), this.getColumnName(columnIndexInSQL), pstmt, count+1, this.getColumnType(this.getColumnName(columnIndexInSQL), conn),
						columnValues[columnIndexInSQL]);
				count++;
			}
		}
	}

	/**
	 * 插入字段值
	 * 
	 * @param conn
	 *            数据库连接
	 * @param ca
	 *            脚本计算器
	 * @param columnValues
	 *            字段值
	 * @return 受影响的行数
	 * @throws SQLException
	 *             SQL 异常
	 */
	private int insert(Connection conn, Calculator ca, Object[] columnValues)
			throws SQLException {
		// The statement is reused from the cache and run immediately with executeUpdate.
		PreparedStatement pstmt = this.getInsertedPreparedStatement(conn);
		if (pstmt == null) {
			return 0;
		}
		this.fillInsertedPreparedStatement(pstmt, conn, ca, columnValues);
		return pstmt.executeUpdate();
	}

	/**
	 * 取得配置信息
	 * 
	 * @return 配置信息
	 */
	public String toString() {
		return "insert into " + table.toString() + ' ' + super.toString();
	}
	
	/**
	 * Always returns false, so an insert is never skipped by this check.
	 */
	protected boolean isIgnoreUpdate(Calculator ca) {
		return false;
	}
}
