/*
 * Declares two table definitions, SET_PRINTER_OFFSET and OFFSET_IP_RELATIVE, and registers them in
 * tableObjectList for the inherited module-table handling. Column types are raw java.sql.Types
 * codes: 4 is INTEGER, 12 is VARCHAR and 6 is FLOAT.
 */
package com.fr.web.platform.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;

public class PrintOffsetTables extends AbstractModuleTables {
	protected void initTableObjectList() {
		this.tableObjectList.add(new SET_PRINTER_OFFSET());
		this.tableObjectList.add(new OFFSET_IP_RELATIVE());
	}

	private class SET_PRINTER_OFFSET extends AbstractTableObject {
		public Table getTable() {
			return new Table("SET_PRINTER_OFFSET");
		}

		public void initColumns() {
			addColumn("id", 4, new ColumnSize(20), false, true, true);
			addColumn("IP", 12, new ColumnSize(20));
			addColumn("CPTNAME", 12, new ColumnSize(50));
			// OFFSET_X and OFFSET_Y use type 6, FLOAT, so fractional offsets fit.
			addColumn("OFFSET_X", 6, new ColumnSize(50));
			addColumn("OFFSET_Y", 6, new ColumnSize(50));
			addColumn("I_SIGN", 12, new ColumnSize(10));
		}
	}

	private class OFFSET_IP_RELATIVE extends AbstractTableObject {
		public Table getTable() {
			return new Table("OFFSET_IP_RELATIVE");
		}

		public void initColumns() {
			addColumn("id", 4, new ColumnSize(20), false, true, true);
			// MOTHERID has the same type and size as the id columns, but no foreign key is
			// declared for it.
			addColumn("MOTHERID", 4, new ColumnSize(20));
			addColumn("CHILDIP", 12, new ColumnSize(20));
		}
	}
}
