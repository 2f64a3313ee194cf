/*
 * Column key type that adds nothing to ColumnKey; it builds the key from a table definition and a
 * column position.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIAbstractTableDefine;

public class TableColumnKey extends ColumnKey {
	private static final long serialVersionUID = 351269331334948873L;

	public TableColumnKey(BIAbstractTableDefine table, int iIndex) {
		super(table, iIndex);
	}
}
