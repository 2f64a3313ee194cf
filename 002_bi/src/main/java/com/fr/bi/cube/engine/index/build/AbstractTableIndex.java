/*
 * Holds one table's index state (key, columns, row count, version, per-column group counts, the
 * all-rows index and the removed-row list) and answers lookups from it. Subclasses fill that state
 * by implementing the four loaders that loadValus calls in a fixed order, storing results through
 * the protected setters and fields. The getters only read back what was stored.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;

import java.util.Date;

public abstract class AbstractTableIndex implements TableIndex {

	private static final long serialVersionUID = -5562009811416224516L;

	private BIDataColumn[] columns;

	/**
	 * Reads as -1 until a subclass calls setRowCount.
	 */
	private long rowCount = -1;

	private int tableVersion = 0;

	private int[] groupCount;

	protected GroupValueIndex allShowIndex;

	private BITableKey tableKey;

	protected IntList removedList;

	protected Date lastTime;

	public AbstractTableIndex(String dbName, String schema, String tableName,String dbLink) {
		this.tableKey = new BITableKey(dbName, schema, tableName,dbLink);
	}

	protected void loadValus() {
		loadMain();
		loadCount();
		loadVersion_table();
		loadGroupCount();
	}

	@Override
	public Date getLastSQLDate() {
		return this.lastTime;
	}

	protected abstract void loadGroupCount();

	protected abstract void loadCount();

	protected abstract void loadVersion_table();

	protected abstract void loadMain();

	@Override
	public long getRowCount() {
		return rowCount;
	}

	protected void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	@Override
	public int[] getGroupCount() {
		return groupCount;
	}

	protected void setGroupCount(int[] groupCount) {
		this.groupCount = groupCount;
	}

	@Override
	public BITableKey getTableKey() {
		return tableKey;
	}

	@Override
	public int getTableVersion() {
		return this.tableVersion;
	}

	protected void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}

	@Override
	public int getColumnIndex(String fieldName) {
		int size = columns.length;
		for (int i = 0; i < size; i++) {
			if (columns[i].getFieldName().equalsIgnoreCase(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public BIDataColumn[] getColumn() {
		// Returns an empty array instead of null before setColumn has run.
		return columns != null ? columns : new BIDataColumn[0];
	}

	protected void setColumn(BIDataColumn[] columns) {
		this.columns = columns;
	}

	@Override
	public boolean isDistinctColumn(BITableRelation.BITableField target) {
		return false;
	}

	@Override
	public boolean contains(String fieldName) {
		// True when getColumnIndex finds the name, so the same case-insensitive match applies.
		return getColumnIndex(fieldName) > -1;
	}

	@Override
	public long getMaxDate(ColumnKey ck) {
		// At this level every column reports -1 as both date bounds.
		return -1L;
	}

	@Override
	public long getMinDate(ColumnKey ck) {
		return -1L;
	}

	@Override
	public GroupValueIndex getAllShowIndex() {
		return allShowIndex;
	}

	@Override
	public IntList getRemovedList() {
		return this.removedList;
	}
}
