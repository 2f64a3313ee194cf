/*
 * Runs one SQL query as a data model that opens its connection, statement and result set only when
 * first needed, and reads the column metadata once. Both traversal methods first call
 * initConnectionAndResultAndCheckInColumns and then read the result set forward once.
 * iterateResultSet hands each cell to a listener, while iterateResultSet4Group builds group maps
 * for each column, keyed by the values of the columns before it. A traversal that reaches its end
 * marks the rows as used up, closes the connection and logs the query. Shared models register on
 * this object, and tryDestroy frees resources only once none are registered; every change to that
 * set and every release is made while holding this object's lock.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.MSSQLDialect;
import com.fr.data.core.db.dialect.MySQLDialect;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.general.DateUtils;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 数据库数据的数据提供类.
 *
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {
	/**
	 * Holds the SharedDBDataModel instances that use this model; only read or changed while
	 * synchronized on this, and tryDestroy releases nothing while it is non-empty.
	 */
	protected Set registedDBTableData = new HashSet(); // 注册

	protected Connection database;

	protected String sql;// 查询语句

	/**
	 * Null means no query is open; the init method tests it to decide whether to connect, and
	 * releaseConnection sets it back to null so the next access runs the query again.
	 */
	protected transient java.sql.Connection connection;

	protected transient Statement statement; // 为了避免statement被gc回收掉

	protected transient ResultSet resultSet; // 执行的结果集

	private transient boolean isCheckRowOver = false;// 是否做过rowover的处理

	/** 列信息*/
	protected transient ColumnInformation[] columnInformations = null;
	/** 方言信息 */
	protected transient Dialect dialect = null;//记录一下当前的方言
	/**
	 * 快速取数.如果返回-1,表示不能快速取数
	 */
	protected transient int shortcutRowCount = -1;

	/**
	 * Leaves database and sql null; dealSQLCharset then does nothing, and any later data access
	 * throws until a database is supplied.
	 */
	protected AbstractDBDataModel() {
		this(null, null);
	}

	protected AbstractDBDataModel(Connection database, String sql) {
		this.database = database;
		this.sql = sql;
		dealSQLCharset();
	}
    
    // sql从模板中读出后，模板的编码被修改。因此这里也修改一下sql.
    private void dealSQLCharset(){
        // Re-encoding only happens when both charset names are non-blank: the text is turned into
        // bytes with the new charset and read back with the original one. If either charset is
        // unsupported, the error is logged and sql stays as it was.
        if(database != null && StringUtils.isNotBlank(database.getOriginalCharsetName()) 
                && StringUtils.isNotBlank(database.getNewCharsetName())){
            try {
                sql = new String(sql.getBytes(database.getNewCharsetName()), database.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

	/*=================register================*/
	public final void register(SharedDBDataModel resultSet) {
		synchronized (this) {
			registedDBTableData.add(resultSet);
		}
	}

	public final void unRegister(SharedDBDataModel resultSet) {
		synchronized (this) {
			registedDBTableData.remove(resultSet);
		}
	}

	/**
	 * 得到结果集的列数
	 * @return
	 * @throws TableDataException
	 */
	public int getColumnCount() throws TableDataException {
		// Reading the column count opens the connection and runs the query as a side effect.
		if (columnInformations == null) {
			initConnectionAndResultAndCheckInColumns();
		}
		return columnInformations.length;
	}

	/**
	 * 得到结果集的某列列名
	 * @param columnIndex
	 * @return
	 * @throws TableDataException
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		if (columnInformations == null) {
			initConnectionAndResultAndCheckInColumns();
		}
		// columnIndex is zero-based into the cached metadata array; an index outside it throws
		// ArrayIndexOutOfBoundsException.
		return columnInformations[columnIndex].getColumnName();
	}

	/**
	 * 最根本的遍历数据库结果集的方法.
	 */
	protected void iterateResultSet(IterateResultSetListener listener) throws Exception {
		listener.init();
		initConnectionAndResultAndCheckInColumns();
		Dialect dialect = DialectFactory.generateDialect(this.connection);
		int columnCount = getColumnCount();
		String oriCharsetName = this.database.getOriginalCharsetName();
		String newCharsetName = this.database.getNewCharsetName();
		// Column types and type handlers are looked up once here, so the loop over rows does no
		// lookup for each cell.
		int[] column_type_array = new int[columnCount];
		SQLTypeHandler[] type_handler_array = new SQLTypeHandler[columnCount];
		for (int i = 0; i < columnCount; i++) {
			int columnType = columnInformations[i].getColumnType();
			column_type_array[i] = columnType;
			type_handler_array[i] = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
		}
		// Charset conversion is switched on by the original charset name alone; an empty or null
		// name turns it off for every cell.
		boolean needCharsetChange = oriCharsetName != null && oriCharsetName.length() > 0;
		int row = 0;
		while (resultSet.next()) {
			// row counts every row read, including rows the listener skips below, so it is the
			// one-based position in the result set.
			row++;
			if (!listener.beforeGetValuesbyRowIndex(columnCount)) {
				continue;
			}
			for (int i = 0; i < columnCount; i++) {
				try {
				    // JDBC columns are one-based, so column i of the metadata is read as i + 1.
				    listener.afterGetValueByColumnRowIndex(getResultObject(i + 1,
				                                                row,
				                                                column_type_array[i], 
				                                                type_handler_array[i], 
				                                                dialect, 
				                                                oriCharsetName, 
				                                                newCharsetName, 
				                                                needCharsetChange), 
				                                                i);
				} catch (SQLException sqle) {
					// A failed cell is reported to the listener and the loop goes on to the next
					// column of the same row.
					listener.exceptionOnGetValueByColumnRowIndex(i);
				}
			}
			if (listener.checkLastAndBreak()) {
				break;
			}
			if (listener.afterGetValuesByRowIndex()) {
				// This early return leaves the row-over flag, the connection and the end-of-query
				// log untouched, whereas the break above still reaches them.
				return;
			}
		}
		// 最后再做一次处理.(能走到这里就说明rowover了)
		listener.afterIterator();
		// 完事之后设置一下rowover状态，记录一下resultset已经全部取完了
		this.setCheckRowOverState(true);
		releaseConnection();
		//记录日志
		FRLogManager.declareSQLEnd(getSQLInfo());		
	}
	
	private String getSQLInfo(){
		StringBuilder sb = new StringBuilder();
		try{
			// getRowCount is called while the text is being built; if it throws, the text built up
			// to that point is returned.
			sb.append("[")
			.append(" sql : ").append(sql).append(" ;")
			.append(" rowcount : ").append(getRowCount()).append(" ;")
			.append(" time : ").append(DateUtils.DATETIMEFORMAT2.format(new Date())).append(" ;")
			.append("]");
		}catch(TableDataException e){
			
		}
		return sb.toString();
	}

	private Object getResultObject(int col, 
	                                int row,
	                                int column_type,
	                                SQLTypeHandler type_handler, 
	                                Dialect dialect, 
	                                String oriCharsetName, 
	                                String newCharsetName, 
	                                boolean needCharsetChange) throws Exception {
		return DataCoreUtils.getResultSetObject(resultSet, 
		                                        column_type, 
		                                        col, 
		                                        oriCharsetName, 
		                                        newCharsetName,  
		                                        dialect,
		                                        type_handler,
		                                        needCharsetChange);
	}
	
	private boolean delayLoadData(int column_type, Dialect dialect){
		return (column_type == Types.BLOB && dialect instanceof OracleDialect) ||
				(column_type == Types.LONGVARBINARY && dialect instanceof MySQLDialect) ;
	}

    /**
     * 按从前到后的分组顺序遍历结果集
     *
     * @param column_index_array 参与分组的列
     * @param function_group_end 累积父结点值的最后一列（-1表示所有结果集的列都要进行分组统计）
     * @param grouper_array 与column_index_array一一对应，进行分组统计的类
     * @return groupValueArray 所需要的组统计值
     */
	public Object[] iterateResultSet4Group( int[] column_index_array, int function_group_end, Grouper[] grouper_array) throws Exception {
		// Each entry of column_index_array is a zero-based index into the result's columns, and
		// grouper_array must be at least as long.
		initConnectionAndResultAndCheckInColumns();
		Object value;
		Object[] cacheRowValueArray;
		Object[] groupArray;
		SQLTypeHandler[] hander_array;
		int rowCount = 0;
		Dialect dialect = DialectFactory.generateDialect(this.connection);
		int columnCount = column_index_array.length;
		String oriCharsetName = this.database.getOriginalCharsetName();
		String newCharsetName = this.database.getNewCharsetName();
		groupArray = new Object[columnCount];
		cacheRowValueArray = new Object[columnCount];
		hander_array = new SQLTypeHandler[columnCount];
		int[] colum_type_array = new int[columnCount];
		this.getColumnTypeAndHandler(hander_array, colum_type_array, column_index_array, groupArray, columnCount);
		boolean needCharsetChange = oriCharsetName != null && oriCharsetName.length() > 0;
		while (resultSet.next()) {
			rowCount++;
			// Key under which this row's value is grouped for the current column; it grows as
			// earlier columns are appended, so equal values under different parents stay apart.
			String parent_value = "";// 父结点的值，包括自己在内的上几个值累积
			for (int i = 0; i < columnCount; i++) {
				value = null;
				try {
					// The SQL read uses the column's zero-based index plus one, as JDBC counts
					// from 1.
					value = DataCoreUtils.getResultSetObject(resultSet, 
					                                        colum_type_array[i], 
					                                        column_index_array[i] + 1,
					                                        oriCharsetName, 
				                                            newCharsetName, 
				                                            dialect,
				                                            hander_array[i],
				                                            needCharsetChange);
				} catch (SQLException e) {
					// 取值失败时用本行中同一列已取到的值
					for (int j = 0; j < i; j++) {
						// When the same result column is listed twice, for example {2, 2}, a
						// failed read of the second copy reuses the value already read for the
						// first copy in this row; with no earlier copy the value stays null.
						if (column_index_array[i] == column_index_array[j]) {
							value = cacheRowValueArray[j];
							break;
						}
					}
				}
				cacheRowValueArray[i] = value;
                //计算组统计值
                Grouper grouper = grouper_array[i];
                // The row number passed on is one-based, as rowCount is incremented before any
                // column is read.
                dealGroupMode(rowCount, i, groupArray, value, parent_value, grouper);
				// 为防止出现上级格子内容相同之后没办法区别了的情况，父格值需要将当前行其前面的列的值进行累积
				if ((function_group_end == -1 || i <= function_group_end)) {
					parent_value = parent_value + value;
				}
			}
		}
		//遍历结果集一次，如果到最后了就设置一下标志
		this.setCheckRowOverState(true);
		// This runs only after resultSet.next() returns false, so the connection is closed before
		// the final grouping calculation, which works on memory alone.
		releaseConnection();
		//对统计值进行最后的处理
		this.calculateAfterGet(function_group_end, columnCount, groupArray, grouper_array);
        //记录日志
        FRLogManager.declareSQLEnd(getSQLInfo());
		return groupArray;
	}

	// groupArray 所需要的组统计值，colum_type_array 列类型，hander_array sql数据处理类，column_index_array 列索引，columnCount 列数
	private void getColumnTypeAndHandler(SQLTypeHandler[] hander_array, 
	                                     int[] colum_type_array, 
	                                     int[] column_index_array,
	                                     Object[] groupArray,
	                                     int columnCount) {
		// All four arrays are read at indexes 0 to columnCount-1, so each must hold at least
		// columnCount entries; every group slot starts as an empty GroupColumnMap.
		for (int i = 0; i < columnCount; i++) {
			groupArray[i] = new GroupColumnMap();
			int columnType = columnInformations[column_index_array[i]].getColumnType();
			colum_type_array[i] = columnType;
			hander_array[i] = DialectFactory.generateDialect(this.connection).buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType));
		}
	}

    private void calculateAfterGet(int function_group_end,
                                   int columnCount,
                                   Object[] groupArray,
                                   Grouper[] grouper_array) {
        // 在遍历完一次结果集后对统计值进行最后的处理
        function_group_end = function_group_end == -1 ? 0 : function_group_end;
        // Only columns from function_group_end onward are finished; for example an end of 2 with 4
        // columns finishes columns 2 and 3, and -1 finishes all of them.
        for (int i = function_group_end; i < columnCount; i++) {
        	//遍历组对象，根据需要进行聚合计算
            GroupColumnMap gm = (GroupColumnMap) groupArray[i];
            Grouper gr = grouper_array[i];
        	Iterator it = gm.getIterator();
        	while (it.hasNext()) {
        		Map.Entry en = (Map.Entry)it.next();
        		GroupList gl = (GroupList) en.getValue();
        		// Each group list gets its final calculation once, after all rows have been fed
        		// in.
        		gr.cal_after_traverse_result(gl);
        	}
        }
    }

    // 用来处理分组的模式
    private static void dealGroupMode(int rowCount, int columnIndex, Object[] groupArray, Object value, Object parentValue, Grouper grouper) {
        GroupColumnMap groupColumn = (GroupColumnMap) groupArray[columnIndex];
        if (groupColumn == null) {
            groupColumn = new GroupColumnMap();
        }
        // The list for this parent key is created on first sight, updated with the value, and
        // stored again under the same key.
        GroupList gl = groupColumn.get(parentValue);
        if (gl == null) {
            gl = new GroupList();
        }
        grouper.cal_when_traverse_result(gl, value, rowCount);
        groupColumn.put(parentValue, gl);
    }

	/*===================这下面才是真正的和数据库搭上关系的地方========================*/
	protected abstract void initRowValueStatus();
	
	/**
	 * 初始化连接和结果集跟列信息.
	 */
	protected void initConnectionAndResultAndCheckInColumns() throws TableDataException {
		// Unlocked check first, then the same check under the lock, so concurrent callers open at
		// most one connection for this object.
		if (this.connection != null) {
			return;
		}
		synchronized (this) {
			if (this.connection != null) {
				return;
			}
			try {
				if (this.database == null) {
					throw new TableDataException(Inter.getLocText("Utils-Connection_can_not_be_null"));
				}
				this.connection = database.createConnection();
				if (this.connection == null) {
					throw new TableDataException(Inter.getLocText("Utils-Can_not_create_connection") + ":"
							+ this.database.toString());
				}
				// Stored-procedure text goes through DBUtils, which returns the statement and its
				// result set as a two-element array, in that order.
				if (DBUtils.isProcedure(sql)) {
					Object[] statementAndResultSet = DBUtils.remoteProcedureCall(this.connection, sql);
					this.statement = (Statement) statementAndResultSet[0];
					this.resultSet = (ResultSet) statementAndResultSet[1];
				} else {
				    // The dialect is cached for shortcutGetRowCount, but a fresh one is generated
				    // below to choose how to run the query.
				    if (this.dialect == null) {
				        this.dialect = DialectFactory.generateDialect(this.connection);
                    }
				    Dialect dialect = DialectFactory.generateDialect(this.connection);
				    // For the SQL Server dialect the query runs through prepareCall; every other
				    // dialect uses a plain statement and sets the dialect's fetch size only when
				    // it is positive.
				    if (dialect instanceof MSSQLDialect) {
				        this.statement = this.connection.prepareCall(this.sql);
				        this.resultSet = ((CallableStatement)this.statement).executeQuery();
				    } else {
				        this.statement = this.connection.createStatement();
				        if (dialect.getFetchSize() > 0) {
				            this.statement.setFetchSize(dialect.getFetchSize());
				        }
				        this.resultSet = this.statement.executeQuery(this.sql);
				    }
				}
				// 从结果集的metaData中抽出列信息
				if (columnInformations == null) {
				    String oriCharsetName = this.database.getOriginalCharsetName();
                    String newCharsetName = this.database.getNewCharsetName();
					columnInformations = DBUtils.checkInColumnInformationByMetaData(resultSet.getMetaData(), oriCharsetName, newCharsetName);
				}
			} catch (Exception sqlE) {
				// Whatever was opened is closed before the error is rethrown; a failure while
				// closing is ignored so that the original cause is the one reported.
				try {
					this.releaseConnection();
				} catch (Exception exp) {
				}
				throw new TableDataException("Query:\n" + sqlE.getMessage(), sqlE);
			}
			// Subclass hook that runs only after a successful open, while still holding the lock.
			initRowValueStatus();
		}
	}

	/**
	 * 快速取数的时候调用.
	 * @return
	 */
	protected int shortcutGetRowCount() {
		// -1 means not computed yet. After any failure the value becomes Integer.MIN_VALUE, so the
		// count query is not tried again.
		if (this.shortcutRowCount == -1) {
			java.sql.Connection conn = null;
			try {
				// Uses its own connection, so the main result set and its position are left
				// untouched; this connection is closed in the finally block.
				conn = this.database.createConnection();
				if(dialect==null){
				    dialect = DialectFactory.generateDialect(conn);
				}
				// The dialect turns the stored SQL into a count query, and the first column of its
				// first row is taken as the row count.
				String countSql = dialect.getCountSql(sql);
				Statement s = conn.createStatement();
				ResultSet r = s.executeQuery(countSql);
				r.next();
				this.shortcutRowCount = r.getInt(1);
				r.close();
				s.close();
			} catch (Exception e) {
				this.shortcutRowCount = Integer.MIN_VALUE;
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
					    FRLogger.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
		return this.shortcutRowCount;
	}

	/**
	 * 尝试执行destroy方法.
	 */
	public final void tryDestroy() throws SQLException {
		synchronized (this) {
			// Resources are released only when no shared model is registered.
			if (registedDBTableData.isEmpty()) {
				release();
			}
		}
	}

	public void release() throws SQLException {
		synchronized (this) {
			this.releaseConnection();
			//放掉
			this.setCheckRowOverState(false);
		}
	}

	protected void releaseConnection() throws SQLException {
		synchronized (this) {
			if (this.connection != null) {
				// Resources are closed in the order result set, statement, connection, and all
				// three fields are set to null so that the next access opens a new query.
				if (this.resultSet != null) {
					this.resultSet.close();
				}
				if (this.statement != null) {
					this.statement.close();
				}
				this.connection.close();
				this.connection = null;
				this.statement = null;
				this.resultSet = null;
			}
		}
	}

	/**
	 * Releases any connection still open when the object is collected.
	 */
	public void finalize() throws Throwable {
		synchronized (this) {
			super.finalize();
			this.release();
		}
	}

	/**
	 * True after a traversal has read to the end of the result set, until release is called.
	 */
	public boolean isCheckRowOver() {
		return isCheckRowOver;
	}

	protected void setCheckRowOverState(boolean isCheckRowOver) {
		this.isCheckRowOver = isCheckRowOver;
	}
}
