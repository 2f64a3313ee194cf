/*
 * Builds and runs an SQL UPDATE for one row of written-back report data. dmlSubmit first checks
 * whether the update option is selected and no column config reports a change; if so it returns 1
 * without touching the database. Otherwise simpleSubmit builds a Where from the column values, and
 * update assembles "UPDATE table SET col=?,... WHERE ..." from the non-key columns, binds the
 * values and executes it. Prepared statements are cached in pstmtMap per connection and WHERE
 * string, so closeStatement must be called for a connection to close and drop its entries. After a
 * successful update, callBackRecord reads the written values back into the caller's map.
 */
package com.fr.write.config;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * UPDATE SQL Configuration, <i>UPDATE table SET column1=value1,column2=value2...</i>.
 * <p>
 * this class can be used for Updating records which already exist in the database.
 */
public class UpdateConfig extends DMLConfig {
	
	/*
	 * 预编译语句缓存
	 */
	protected Map pstmtMap = new HashMap();
	
	/*
	 * 不含主键的字段配置
	 */
	private List columnConfigListWithoutKey = null;
	
	/**
	 * 这里用来记录回写数据
	 */
	private CallBackRecord callBackRecord;

	/** 
	 * 初始化回写记录
	 */
	public UpdateConfig() {
		super();
		// The record is created with the "update" kind and this config; dmlSubmit queries it after
		// each successful write.
		callBackRecord = CallBackRecordFactory.createCallBackRecord("update", this);
	}

	/**
	 * Returns the affected row count, 1 when the write is skipped as unchanged, or -1 when
	 * simpleSubmit finds no Where, no table or no non-key columns.
	 */
	public int dmlSubmit(Connection conn, Calculator ca,
			Object[] columnValues, Map kvMap) throws SQLException {
		// 为了提升效率，当前值没有更改的话，这里无需进行提交，直接返回1
		if (!isSkipUpdate(ca)) {
			// An unchanged row counts as one successfully written row, so callers summing results
			// see no failure.
			return 1;
		}
		
		int ret = simpleSubmit(conn, columnValues);
		if (kvMap != null && ret > 0) {
			// kvMap is filled only when it is non-null and at least one row was updated, e.g. ret
			// 0 or -1 leaves it untouched.
			Map map = callBackRecord.getRecord(conn, columnValues);
			kvMap.putAll(map);
		}
		return ret;
	}
	
	/**
	 * 判断是否可以忽略本次更新：选中更新选项且所有字段值都没有变化
	 * @return 可以忽略返回true
	 */
	public boolean isIgnoreUpdate(Calculator ca) {
		// Same condition as isSkipUpdate, with the opposite result: true here means the write can
		// be dropped.
		if (isUpdateSelected() && isAllNoChangedValue(ca)) {
			return true;
		}
		
		return false;
	}

	/**
	 * 判断报表块中的某个单元格的数据是否需要更新到数据库中
	 * 未选中更新选项，或者存在字段值变化时需要更新
	 * @return 需要更新返回true
	 */
	private boolean isSkipUpdate(Calculator ca) {
		if (isUpdateSelected() && isAllNoChangedValue(ca)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检查是否所有键值对的当前值都没有变化过。
	 * @return 所有键值对都没有变化过返回true。
	 */
	private boolean isAllNoChangedValue(Calculator ca) {
		if (ca == null) {
			// Without a calculator the changes cannot be checked, so the row is treated as changed
			// and the update runs.
			return false;
		}
		
		List columnConfigList = this.columnConfigList;
		
		// Key columns are checked too; the first modified config ends the scan, and an empty
		// config list counts as unchanged.
		for (int i = 0; i < columnConfigList.size(); i++) {
			ColumnConfig config = (ColumnConfig)columnConfigList.get(i);
			if (config.isModified(ca)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * 简单提交SQL。
	 * @param conn 数据库连接。
	 * @param columnValues 提交值。
	 */
	public int simpleSubmit(Connection conn, Object[] columnValues) throws SQLException {
		// Passes a null calculator, which then reaches getTable(ca) when a new statement has to be
		// prepared.
		return simpleSubmit( conn, null, columnValues);
	}
	
	/**
	 * 简单提交SQL。
	 * @param conn 数据库连接。
	 * @param ca ca
	 * @param columnValues 提交值。
	 */
	public int simpleSubmit(Connection conn, Calculator ca, Object[] columnValues) throws SQLException {
		Where where = generateWhere( conn, columnValues );
		// -1 tells dmlSubmit that nothing was written.
		if( where == null || table == null ) {
			return -1;
		}
		
		int cCount = getColumnConfigListWithoutKey().size();
		// With only key columns the SET clause would be empty, so the SQL is never built.
		if( cCount == 0 ) {
			return -1;
		}
		//根据record构成sql语句 并执行
		return update( conn, ca, columnValues, where );
	}
	
	private static boolean validate(Update update) {
		// True only for a non-null Update that has at least one column.
		return update != null && update.getColumnCount() > 0;
	}
	
	/**
	 * 执行UPDATE语句
	 * @param conn
     * @param ca
     * @param columnValues
	 * @param where
	 * @return
	 * @throws SQLException
	 */
	private int update(Connection conn, Calculator ca,
			Object[] columnValues, Where where) throws SQLException 
			{
		//where中column配置和SQL语句	
		String whereString = where == null ? ("") : where.toStatementSQLString( getDialect(conn) );
		
		//最后执行
		PreparedStatement pstmt = getPreparedStatement(conn, ca, whereString);
		// Placeholders are bound in SQL order: all SET values first, then the WHERE parameters.
		fillUpdatePreparedStatement(pstmt, conn, where, columnValues);
		
		return pstmt.executeUpdate();
	}
	
	/**
	 * 创建UPDATE语句的预编译对象
	 * @param conn 数据库连接
     * @param ca ca
	 * @param whereString Where字句的SQL字符串，用于组装出整递更新语句
	 * @return UPDATE语句的预编译对象
	 * @throws SQLException 处理过程中出异常抛出
	 */
	private PreparedStatement createPreparedStatement(Connection conn, Calculator ca , String whereString) throws SQLException {
		// Columns are walked in config order, the same order fillUpdatePreparedStatement binds
		// them in, so placeholders and values line up.
		int ucnSize = getColumnConfigCount();
		Dialect dialect = getDialect( conn);
		// 缓存字段的SQL语句片断，便于下面组合
		List columnSQLs = new ArrayList();
		
		for (int i = 0; i < ucnSize; i++) {
            if(!getColumnConfig(i).isKey()){
                columnSQLs.add(dialect.column2SQL(getColumnName(i)) + "=?");
            }
		}		
		
		String tableName = getTable(ca).toStatementSQLString( dialect );
		String columns = "";
		StringBuffer sb = new StringBuffer();
		// The leading and trailing spaces separate the list from "SET" and the WHERE text, e.g.
		// non-key columns a and b give "UPDATE t SET a=?,b=? " followed by the WHERE string; each
		// name is quoted by dialect.column2SQL, so the exact form depends on the database.
		sb.append(' ');
		//组装字段值
		for (int i = 0, len = columnSQLs.size(); i < len; i++) {
			sb.append(columnSQLs.get(i));
			if( i < len - 1) {
				sb.append(',');
			}
		}
		sb.append(' ');
		columns = sb.toString();
		//组成最后的整递SQL语句 
		String updateSQL = "UPDATE " + tableName + " SET" + columns + whereString;
		
		//DEBUG设置时打印SQL语句
		if(FRLogger.getLogger().isLoggable(Level.CONFIG)) {
			FRLogger.getLogger().info(updateSQL);
		}
		
		//返回预编译对象
		return conn.prepareStatement(updateSQL.toString());
	}
	
	/**
	 * 填充UPDATE语句的参数，先绑定非主键字段的值，再绑定where字段的值。
	 * @param pstmt UPDATE语句的预编译对象
	 * @param conn 数据库连接
	 * @param where Where字句快照，供绑定where字段用
	 * @param columnValues 字段值列表
	 * @throws SQLException 从数据库取数时处理异常情形
	 */
	private void fillUpdatePreparedStatement(PreparedStatement pstmt, Connection conn, Where where, Object[] columnValues) throws SQLException {
		Dialect dialect = getDialect(conn);		
		
		// Counts bound SET parameters; JDBC indexes start at 1, hence the +1 below.
		int configIndexWithoutKey = 0;//这里代表的是没有主键的时候的长度
		
		for (int k = 0; k < getColumnConfigCount(); k++) {
			ColumnConfig colConfig = getColumnConfig(k);
			if (colConfig.isKey()) {
				continue;
			}
			// The value comes from the full config index k while the parameter index skips keys,
			// e.g. configs [id(key), name, age] bind name at 1 from columnValues[1], age at 2 from
			// columnValues[2], and the WHERE starts at 3.
			DBUtils.applyColumnTypeValue(dialect, conn, getTable(),
					colConfig.getColumnName(), pstmt, configIndexWithoutKey + 1,
					getColumnType(colConfig.getColumnName(), conn),
					columnValues[k]);
			configIndexWithoutKey++;
		}
		
		// The WHERE parameters continue after the last SET parameter.
		if( where != null ) {
			where.applyColumnTypeValue( dialect, conn, this.getTable(), pstmt, configIndexWithoutKey + 1);
		}
		
	}
	
	public String toString() {
		return "update " + table.toString() + " " + super.toString();
	}
	
	/**
	 * 返回与sql语句对应的预编译语句
	 * 每个connection和where字句的组合对应一个PreparedStatement
	 *  @param conn 数据库连接
     * @param ca ca
	 * @param whereString where字句
	 * @return 返回预编译对象
	 * @throws SQLException 
	 */
	private PreparedStatement getPreparedStatement(Connection conn, Calculator ca , String whereString) throws SQLException {
		// The key combines this config, the connection and the WHERE SQL, so each distinct WHERE
		// text on a connection gets its own statement.
		StatementCacheKey  key = new StatementCacheKey(conn, whereString);
		PreparedStatement pstmt = (PreparedStatement)pstmtMap.get(key);
		if(pstmt == null) {
			// A cache miss prepares the statement once and keeps it open for later rows until
			// closeStatement runs.
			pstmt = createPreparedStatement( conn, ca, whereString);
			pstmtMap.put(key, pstmt);
		} 
		
		return pstmt;
	}

	/**
	 * Closes and removes every cached statement whose key holds this exact connection instance,
	 * leaving those of other connections open.
	 */
	protected void closeStatement(Connection conn) throws SQLException {
		Set keys = pstmtMap.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			StatementCacheKey key = (StatementCacheKey)it.next();
			if (key.conn == conn) {
				Statement stmt = (Statement)pstmtMap.get(key);
				DBUtils.closeStatement(stmt); 
				// Removing through the iterator keeps the key-set traversal valid while entries
				// are deleted.
				it.remove();
			}
		}
	}
	
	public List getColumnConfigListWithoutKey() {
		// Built once on the first call; later calls return the same list regardless of later
		// changes to columnConfigList.
		if (columnConfigListWithoutKey == null) {
			columnConfigListWithoutKey = new ArrayList();
			for (int i = 0; i < columnConfigList.size(); i++) {
				ColumnConfig columnConfig = getColumnConfig(i);
				if (!columnConfig.isKey()) {
					columnConfigListWithoutKey.add(columnConfig);
				}
			}
		}
		
		return columnConfigListWithoutKey;
	}

	/**
	 * pstmtMap用到的键
	 *
	 */
	private class StatementCacheKey {
		private Connection conn;
		private String whereString;

		/**
		 * Combines the outer config, the connection and the WHERE string, the same three fields
		 * equals compares, so equal keys hash alike.
		 */
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((conn == null) ? 0 : conn.hashCode());
			result = prime * result
					+ ((whereString == null) ? 0 : whereString.hashCode());
			return result;
		}

		public StatementCacheKey(Connection conn, String whereString) {
			this.conn = conn;
			this.whereString = whereString;
		}
		
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StatementCacheKey other = (StatementCacheKey) obj;
			// Keys from different UpdateConfig instances never match, even with the same
			// connection and WHERE text.
			if (!ComparatorUtils.equals(getOuterType(), other.getOuterType()))
				return false;
			if (conn == null) {
				if (other.conn != null)
					return false;
			} else if (!ComparatorUtils.equals(conn, other.conn))
				return false;
			if (whereString == null) {
				if (other.whereString != null)
					return false;
			} else if (!ComparatorUtils.equals(whereString, other.whereString))
				return false;
			return true;
		}

		public Connection getConn() {
			return conn;
		}

		public void setConn(Connection conn) {
			this.conn = conn;
		}

		public String getWhereString() {
			return whereString;
		}

		public void setWhereString(String whereString) {
			this.whereString = whereString;
		}

		private UpdateConfig getOuterType() {
			return UpdateConfig.this;
		}
		
	}
}
