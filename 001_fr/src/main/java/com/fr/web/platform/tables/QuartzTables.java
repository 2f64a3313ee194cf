/*
 * Defines the tables of the Quartz JDBC job store and creates or drops them on a given connection.
 * On Sybase, generatorModuleTables bypasses the table objects and instead runs statements parsed
 * from the bundled tables_sybase.sql as one batch, but only when QRTZ_JOB_DETAILS does not exist
 * yet. On other databases it calls the inherited generator, which this class feeds through
 * initTableObjectList in parent-before-child order, and then seeds QRTZ_LOCKS with five lock names
 * if that table is empty. removeModuleTables refills droptableList in child-before-parent order
 * before handing off to the inherited drop.
 */
package com.fr.web.platform.tables;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.SybaseDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class QuartzTables extends AbstractModuleTables {

	/**
	 * Runs only the Sybase script loading and splitting, with no connection; the returned list is
	 * not used, so only the resource read and parse are exercised.
	 */
	public static void main(String[] args) {
		QuartzTables quartzTables = new QuartzTables();
		quartzTables.loadSybaseCreateTableSql();
	}

	public void generatorModuleTables(Connection cn) {
		// The dialect is detected from the live connection, so each call picks the Sybase or
		// generic path for that database.
		if (DialectFactory.generateDialect(cn) instanceof SybaseDialect) {

			// 表已存在时不再执行，保证只在第一次运行的时候执行
			if (new QRTZ_JOB_DETAILS().checkExist(cn)) {
				return;
			}
			// 针对Sybase数据库执行建表语句
			Statement stmt = null;
			try {
				List sqlList = loadSybaseCreateTableSql();

				stmt = cn.createStatement();

				// Every parsed statement is queued and logged before any runs; executeBatch then
				// sends them together, and a SQLException from any of them is logged at server
				// level and not rethrown, so the caller carries on.
				for (int i = 0; i < sqlList.size(); i++) {
					String sql = sqlList.get(i).toString();
					stmt.addBatch(sql);
					FRContext.getLogger().info("Execute SQL: " + sql);
				}
				stmt.executeBatch();
			} catch (SQLException ex) {
				FRContext.getLogger().errorWithServerLevel(ex.getMessage(), ex);
			} finally {
				// The statement is closed whether the batch succeeds or fails.
				DBUtils.closeStatement(stmt);
				stmt = null;
			}
		} else {
			// 其他数据库的情况下
			super.generatorModuleTables(cn);

			// 执行initQRTZ_LOCKSData
			initQRTZ_LOCKSData(cn);
		}
	}

	protected void initTableObjectList() {
		// 以下调用顺序必须是这样的，因为要加外键必须先确保主表已存在
		this.tableObjectList.add(new QRTZ_JOB_DETAILS());
		// QRTZ_JOB_LISTENERS and QRTZ_TRIGGERS both name QRTZ_JOB_DETAILS in foreignReference, so
		// they must follow it.
		this.tableObjectList.add(new QRTZ_JOB_LISTENERS());
		this.tableObjectList.add(new QRTZ_TRIGGERS());
		// The four tables from here through QRTZ_TRIGGER_LISTENERS reference QRTZ_TRIGGERS, so
		// they come after it; the remaining tables declare no foreign key.
		this.tableObjectList.add(new QRTZ_SIMPLE_TRIGGERS());
		this.tableObjectList.add(new QRTZ_CRON_TRIGGERS());
		this.tableObjectList.add(new QRTZ_BLOB_TRIGGERS());
		this.tableObjectList.add(new QRTZ_TRIGGER_LISTENERS());
		this.tableObjectList.add(new QRTZ_CALENDARS());
		this.tableObjectList.add(new QRTZ_PAUSED_TRIGGER_GRPS());
		this.tableObjectList.add(new QRTZ_FIRED_TRIGGERS());
		this.tableObjectList.add(new QRTZ_SCHEDULER_STATE());
		this.tableObjectList.add(new QRTZ_LOCKS());
	}

	/**
	 * Clearing first means repeated calls do not pile up entries; the list is rebuilt with fresh
	 * table objects each time.
	 */
	public void removeModuleTables(Connection cn) {
		//为了删除表的时候不会出问题，所以删除的顺序倒过来
		this.droptableList.clear();
		this.droptableList.add(new QRTZ_JOB_LISTENERS());
		this.droptableList.add(new QRTZ_SIMPLE_TRIGGERS());
		this.droptableList.add(new QRTZ_CRON_TRIGGERS());
		this.droptableList.add(new QRTZ_BLOB_TRIGGERS());
		this.droptableList.add(new QRTZ_TRIGGER_LISTENERS());
		this.droptableList.add(new QRTZ_CALENDARS());
		this.droptableList.add(new QRTZ_PAUSED_TRIGGER_GRPS());
		this.droptableList.add(new QRTZ_FIRED_TRIGGERS());
		this.droptableList.add(new QRTZ_SCHEDULER_STATE());
		this.droptableList.add(new QRTZ_LOCKS());
		// QRTZ_TRIGGERS is dropped only after its four dependent tables, and QRTZ_JOB_DETAILS
		// last, after both tables that reference it.
		this.droptableList.add(new QRTZ_TRIGGERS());
		this.droptableList.add(new QRTZ_JOB_DETAILS());
		
		super.removeModuleTables(cn);
	}

	// 读取tables_sybase.sql文件，并分隔出其中的建表语句。
	private List loadSybaseCreateTableSql() {
		List sqlList = new ArrayList();

		// The resource path mirrors this class's package.
		String str = "com/fr/web/platform/tables/tables_sybase.sql";

		String sql_string = BaseUtils.readResourceAsString(str);

		// Splits at every occurrence of the lowercase text go, the Sybase batch separator,
		// wherever it appears in the text; each piece is then cleaned on its own.
		String[] sqlArr = sql_string.split("go");
		for (int i = 0; i < sqlArr.length; i++) {
			String sql = sqlArr[i];
			sql = sql.replaceAll("/\\*.*", "").trim();
			// Likewise removes from each uppercase IF to the end of its line, so lines starting
			// with IF become empty; the match is case-sensitive.
			sql = sql.replaceAll("IF.*", "").trim();
			// Pieces that are empty after stripping, such as whitespace left after the last
			// separator, are skipped so no blank statement reaches the batch.
			if ("".equals(sql))
				continue;
			sqlList.add(sql);
		}
		
		return sqlList;
	}

	/**
	 * JOB_NAME and JOB_GROUP are the pair that QRTZ_JOB_LISTENERS and QRTZ_TRIGGERS point at.
	 * generatorModuleTables checks whether this table exists to decide if the Sybase script has
	 * already run.
	 */
	private class QRTZ_JOB_DETAILS extends AbstractTableObject {
		public void initColumns() {
			addColumn("JOB_NAME", Types.VARCHAR, new ColumnSize(200), false,
					true);
			addColumn("JOB_GROUP", Types.VARCHAR, new ColumnSize(200), false,
					true);
			addColumn("DESCRIPTION", Types.VARCHAR, new ColumnSize(250));
			addColumn("JOB_CLASS_NAME", Types.VARCHAR, new ColumnSize(250),
					false);
			addColumn("IS_DURABLE", Types.BIT, new ColumnSize(1), false);
			addColumn("IS_VOLATILE", Types.BIT, new ColumnSize(1), false);
			addColumn("IS_STATEFUL", Types.BIT, new ColumnSize(1), false);
			addColumn("REQUESTS_RECOVERY", Types.BIT, new ColumnSize(1),
					false);
			addColumn("JOB_DATA", Types.BLOB, new ColumnSize(2000));
		}

		public Table getTable() {
			return new Table("QRTZ_JOB_DETAILS");
		}
	}

	private class QRTZ_JOB_LISTENERS extends AbstractTableObject {
		public void initColumns() {
			// JOB_NAME and JOB_GROUP are built as Column objects rather than through addColumn so
			// they can be flagged as foreign keys before being added.
			Column column = new Column("JOB_NAME", Types.VARCHAR, new ColumnSize(
					200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);

			column = new Column("JOB_GROUP", Types.VARCHAR, new ColumnSize(200),
					null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("JOB_LISTENER", Types.VARCHAR, new ColumnSize(200), false,
					true);
		}

		public String foreignReference() {
			return "QRTZ_JOB_DETAILS" + "(JOB_NAME,JOB_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_JOB_LISTENERS");
		}
	}

	/**
	 * Its TRIGGER_NAME and TRIGGER_GROUP pair is what the simple, cron, blob and trigger-listener
	 * tables reference. Its own JOB_NAME and JOB_GROUP are flagged to point back to
	 * QRTZ_JOB_DETAILS.
	 */
	private class QRTZ_TRIGGERS extends AbstractTableObject {
		public void initColumns() {
			addColumn("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), false,
					true);
			addColumn("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), false,
					true);

			Column column = new Column("JOB_NAME", Types.VARCHAR, new ColumnSize(
					200), null, false, false, false);
			column.setForeignKey(true);
			addColumn(column);

			column = new Column("JOB_GROUP", Types.VARCHAR, new ColumnSize(200),
					null, false, false, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("IS_VOLATILE", Types.BIT, new ColumnSize(1), false);
			addColumn("DESCRIPTION", Types.VARCHAR, new ColumnSize(250));
			addColumn("NEXT_FIRE_TIME", Types.BIGINT, new ColumnSize(13));
			addColumn("PREV_FIRE_TIME", Types.BIGINT, new ColumnSize(13));
			addColumn("PRIORITY", Types.INTEGER, new ColumnSize(13));
			addColumn("TRIGGER_STATE", Types.VARCHAR, new ColumnSize(16), false);
			addColumn("TRIGGER_TYPE", Types.VARCHAR, new ColumnSize(8), false);
			addColumn("START_TIME", Types.BIGINT, new ColumnSize(13), false);
			addColumn("END_TIME", Types.BIGINT, new ColumnSize(13));
			addColumn("CALENDAR_NAME", Types.VARCHAR, new ColumnSize(200));
			addColumn("MISFIRE_INSTR", Types.SMALLINT, new ColumnSize(2));
			addColumn("JOB_DATA", Types.BLOB, new ColumnSize(2000));
		}

		public String foreignReference() {
			return "QRTZ_JOB_DETAILS" + "(JOB_NAME,JOB_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_TRIGGERS");
		}
	}

	/**
	 * Holds repeat count, interval and times triggered for a trigger, linked to QRTZ_TRIGGERS by
	 * the flagged trigger name and group pair.
	 */
	private class QRTZ_SIMPLE_TRIGGERS extends AbstractTableObject {
		public void initColumns() {
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);

			column = new Column("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(
					200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("REPEAT_COUNT", Types.BIGINT, new ColumnSize(7), false);
			addColumn("REPEAT_INTERVAL", Types.BIGINT, new ColumnSize(12), false);
			addColumn("TIMES_TRIGGERED", Types.BIGINT, new ColumnSize(10), false);
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS" + "(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_SIMPLE_TRIGGERS");
		}
	}

	/**
	 * Holds a cron expression and time zone id, linked to QRTZ_TRIGGERS by the same flagged
	 * trigger name and group pair.
	 */
	private class QRTZ_CRON_TRIGGERS extends AbstractTableObject {
		public void initColumns() {
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);

			column = new Column("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(
					200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);

			addColumn("CRON_EXPRESSION", Types.VARCHAR, new ColumnSize(120),
					false);
			addColumn("TIME_ZONE_ID", Types.VARCHAR, new ColumnSize(80));
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS" + "(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_CRON_TRIGGERS");
		}
	}

	/**
	 * Holds trigger data as a BLOB next to the flagged trigger name and group pair that references
	 * QRTZ_TRIGGERS.
	 */
	private class QRTZ_BLOB_TRIGGERS extends AbstractTableObject {
		public void initColumns() {
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);

			column = new Column("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200),
					null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("BLOB_DATA", Types.BLOB, new ColumnSize(2000));
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS" + "(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_BLOB_TRIGGERS");
		}
	}

	/**
	 * Adds TRIGGER_LISTENER as a third column beside the flagged trigger name and group pair
	 * referencing QRTZ_TRIGGERS.
	 */
	private class QRTZ_TRIGGER_LISTENERS extends AbstractTableObject {
		public void initColumns() {
			Column column = new Column("TRIGGER_NAME", Types.VARCHAR,
					new ColumnSize(200), null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);

			column = new Column("TRIGGER_GROUP", Types.VARCHAR,
					new ColumnSize(200),
					null, false, true, false);
			column.setForeignKey(true);
			addColumn(column);
			addColumn("TRIGGER_LISTENER", Types.VARCHAR, new ColumnSize(200),
					false, true);
		}

		public String foreignReference() {
			return "QRTZ_TRIGGERS" + "(TRIGGER_NAME,TRIGGER_GROUP)";
		}

		public Table getTable() {
			return new Table("QRTZ_TRIGGER_LISTENERS");
		}
	}

	/**
	 * Declares no foreign key, so its place in the creation and drop lists does not depend on
	 * other tables.
	 */
	private class QRTZ_CALENDARS extends AbstractTableObject {
		public void initColumns() {
			addColumn("CALENDAR_NAME", Types.VARCHAR, new ColumnSize(200), false,
					true);
			addColumn("CALENDAR", Types.BLOB, new ColumnSize(2000), false);
		}

		public Table getTable() {
			return new Table("QRTZ_CALENDARS");
		}
	}

	private class QRTZ_PAUSED_TRIGGER_GRPS extends AbstractTableObject {
		public void initColumns() {
			addColumn("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), false,
					true);
		}

		public Table getTable() {
			return new Table("QRTZ_PAUSED_TRIGGER_GRPS");
		}
	}

	/**
	 * TRIGGER_NAME, TRIGGER_GROUP, JOB_NAME and JOB_GROUP are plain columns here with no
	 * foreign-key flag, so no constraint ties them to QRTZ_TRIGGERS or QRTZ_JOB_DETAILS.
	 */
	private class QRTZ_FIRED_TRIGGERS extends AbstractTableObject {
		public void initColumns() {
			addColumn("ENTRY_ID", Types.VARCHAR, new ColumnSize(95), false, true);
			addColumn("TRIGGER_NAME", Types.VARCHAR, new ColumnSize(200), false);
			addColumn("TRIGGER_GROUP", Types.VARCHAR, new ColumnSize(200), false);
			addColumn("IS_VOLATILE", Types.BIT, new ColumnSize(1), false);
			addColumn("INSTANCE_NAME", Types.VARCHAR, new ColumnSize(200), false);
			addColumn("FIRED_TIME", Types.BIGINT, new ColumnSize(13), false);
			addColumn("PRIORITY", Types.INTEGER, new ColumnSize(13), false);
			addColumn("STATE", Types.VARCHAR, new ColumnSize(16), false);
			addColumn("JOB_NAME", Types.VARCHAR, new ColumnSize(200));
			addColumn("JOB_GROUP", Types.VARCHAR, new ColumnSize(200));
			addColumn("IS_STATEFUL", Types.BIT, new ColumnSize(1));
			addColumn("REQUESTS_RECOVERY", Types.BIT, new ColumnSize(1));
		}

		public Table getTable() {
			return new Table("QRTZ_FIRED_TRIGGERS");
		}
	}

	private class QRTZ_SCHEDULER_STATE extends AbstractTableObject {
		public void initColumns() {
			addColumn("INSTANCE_NAME", Types.VARCHAR, new ColumnSize(200), false,
					true);

			addColumn("LAST_CHECKIN_TIME", Types.BIGINT, new ColumnSize(13), false);

			addColumn("CHECKIN_INTERVAL", Types.BIGINT, new ColumnSize(13), false);
		}

		public Table getTable() {
			return new Table("QRTZ_SCHEDULER_STATE");
		}
	}

	/**
	 * Single-column table whose rows are the lock names that initQRTZ_LOCKSData inserts on
	 * non-Sybase databases.
	 */
	private class QRTZ_LOCKS extends AbstractTableObject {
		public void initColumns() {
			addColumn("LOCK_NAME", Types.VARCHAR, new ColumnSize(40), false, true);
		}

		public Table getTable() {
			return new Table("QRTZ_LOCKS");
		}
	}

	/**
	 * Seeds QRTZ_LOCKS only when a SELECT finds no row. Any existing row causes an early return,
	 * and the finally block closes the result set and statement on that path too.
	 */
	private void initQRTZ_LOCKSData(Connection cn) {
		Statement ps = null;
		ResultSet rs = null;
		try {
			//当QRTZ_LOCKS表中没有数据的时候，才进行初始化数据。
			ps = cn.createStatement();
			rs= ps.executeQuery("SELECT * FROM QRTZ_LOCKS");
			if(rs.next()){
				return;
			}
		} catch (SQLException e1) {
			// If the check query fails, the statement is closed here and the method goes on to the
			// inserts, so a failed check is treated the same as an empty table.
			try {
				ps.close();
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
			}
		} finally {
			try {
				if(rs !=null){
					rs.close();
				}
				if(ps !=null){
					ps.close();
				}
			} catch (Exception ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
			}
		}
		
		// The five inserts run as one batch. A SQLException here is logged and the statement is
		// closed.
		try {
			// A new statement is needed because the one used for the check has already been
			// closed.
			ps = cn.createStatement();
			ps.addBatch("INSERT INTO QRTZ_LOCKS values('TRIGGER_ACCESS')");
			ps.addBatch("INSERT INTO QRTZ_LOCKS values('JOB_ACCESS')");
			ps.addBatch("INSERT INTO QRTZ_LOCKS values('CALENDAR_ACCESS')");
			ps.addBatch("INSERT INTO QRTZ_LOCKS values('STATE_ACCESS')");
			ps.addBatch("INSERT INTO QRTZ_LOCKS values('MISFIRE_ACCESS')");
			ps.executeBatch();
			ps.close();
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			try {
				ps.close();
			} catch (SQLException ex) {
				FRContext.getLogger().error(ex.getMessage(), ex);
			}
		}
	}
	
}
