/*
 * Declares the database schema of the schedule module: initTableObjectList registers one table
 * definition object per table. Each inner class supplies its table name through getTable and fills
 * the inherited columnsList through initColumns, either by building Column objects directly or
 * through the inherited addColumn helper. The simple and calendar trigger tables share a base
 * class, and its columns are added before their own. Column names here must match the
 * FieldColumnMapper column names the task classes use; for example, SAPSynTask maps onto
 * fr_schedule_sapsyn_task.
 */
package com.fr.schedule.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

public class ScheduleTables extends AbstractModuleTables {
	/**
	 * Fills the inherited tableObjectList with twelve table definitions, one object per call, so a
	 * new table for the module needs its definition added here.
	 */
	@Override
	protected void initTableObjectList() {
		tableObjectList.add(new FR_SCHEDULE_TASK());
		tableObjectList.add(new FR_SAP_SYN_TASK());
		tableObjectList.add(new FR_SCHEDULE_OUTPUT());
		tableObjectList.add(new FR_SCHEDULE_ACTIONLIST());
		tableObjectList.add(new FR_SCHEDULE_FTP());
		tableObjectList.add(new FR_SCHEDULE_PRINTER());
		tableObjectList.add(new FR_SCHEDULE_CLASSACTION());
		tableObjectList.add(new FR_SCHEDULE_EMAIL());
		tableObjectList.add(new FR_ONCE_ITRIGGER());
		tableObjectList.add(new FR_SIMPLE_ITRIGGER());
		tableObjectList.add(new FR_CALENDAR_ITRIGGER());
		// The link table is registered last and holds pairs of outputId and fileEntryId integers
		// keyed by its own id.
		tableObjectList.add(new FR_SCHEDULE_TASK_LINK_OUTPUT());
	}

	private class FR_SCHEDULE_TASK_LINK_OUTPUT extends AbstractTableObject {

		public Table getTable() {
			return new Table("fr_schedule_task_link_output");
		}

		@Override
		protected void initColumns() {
			// Primary key column built by hand: INTEGER of size 20, not nullable and
			// self-increasing. The later tables declare id through the six-argument addColumn form
			// instead.
			Column id = new Column("id", Types.INTEGER, new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);

			Column outputId = new Column("outputId", Types.INTEGER,
					new ColumnSize(20));
			columnsList.add(outputId);

			Column fileEntryId = new Column("fileEntryId", Types.INTEGER,
					new ColumnSize(20));
			columnsList.add(fileEntryId);
		}
	}

	private class FR_SCHEDULE_TASK extends AbstractTableObject {

		public FR_SCHEDULE_TASK() {
			// Only this definition and FR_SAP_SYN_TASK set checkTableExistLevel, both to 0; every
			// other table keeps the value inherited from AbstractTableObject.
			checkTableExistLevel = 0;
		}

		public Table getTable() {
			return new Table("fr_schedule_task");
		}

		@Override
		public void initColumns() {
			Column id = new Column("id", Types.INTEGER, new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);

			Column name = new Column("name", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(name);

			Column description = new Column("description", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(description);

			Column reportletPath = new Column("reportletPath", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(reportletPath);

			Column repeatTime = new Column("repeatTime", Types.VARCHAR,
					new ColumnSize(20));
			columnsList.add(repeatTime);

			Column repeatTimes = new Column("repeatTimes", Types.VARCHAR,
					new ColumnSize(20));
			columnsList.add(repeatTimes);

			// The column is named counts although the local variable is count, and ItriggerTask's
			// COUNTS mapper also uses counts.
			Column count = new Column("counts", Types.INTEGER, new ColumnSize(5));
			columnsList.add(count);

			Column type = new Column("showType", Types.INTEGER, new ColumnSize(5));
			columnsList.add(type);

			Column itriggerId = new Column("itriggerId", Types.INTEGER,
					new ColumnSize(20));
			columnsList.add(itriggerId);

			Column task_parameters = new Column("task_parameters", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(task_parameters);

			Column scheduledOupputId = new Column("scheduledOupputId",
					Types.INTEGER, new ColumnSize(20));
			columnsList.add(scheduledOupputId);

			Column executeType = new Column("executeType", Types.INTEGER,
					new ColumnSize(5));
			columnsList.add(executeType);

			Column executeFormula = new Column("executeFormula", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(executeFormula);


			Column executeClass = new Column("executeClass", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(executeClass);
		}
	}

	/**
	 * Schema for SAPSynTask. The table name equals SAPSynTask.TABLE_NAME, and the nine columns
	 * line up with the nine mappers in SAPSynTask.OBJECT_MAPPER, so a column renamed here must be
	 * renamed there too.
	 */
	private class FR_SAP_SYN_TASK extends AbstractTableObject {

		public FR_SAP_SYN_TASK() {
			checkTableExistLevel = 0;
		}

		public Table getTable() {
			return new Table("fr_schedule_sapsyn_task");
		}

		@Override
		public void initColumns() {
			Column id = new Column("id", Types.INTEGER, new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);

			Column name = new Column("name", Types.VARCHAR, new ColumnSize(255));
			columnsList.add(name);

			Column description = new Column("description", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(description);

			Column repeatTime = new Column("repeatTime", Types.VARCHAR,
					new ColumnSize(20));
			columnsList.add(repeatTime);

			Column repeatTimes = new Column("repeatTimes", Types.VARCHAR,
					new ColumnSize(20));
			columnsList.add(repeatTimes);

			Column count = new Column("counts", Types.INTEGER, new ColumnSize(5));
			columnsList.add(count);

			// Receives the encoded value written by ItriggerTask.ITRIGGER. For example, it holds
			// 215 for a trigger with prefix 2 and id 15, or -1 when the task has no trigger.
			Column itriggerId = new Column("itriggerId", Types.INTEGER,
					new ColumnSize(20));
			columnsList.add(itriggerId);

			// Target of ItriggerTask.TASKPARAMETERS, which maps the taskParameters field onto this
			// column name.
			Column task_parameters = new Column("task_parameters", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(task_parameters);

			// Holds the JSON array text that SAPSynTask.getTransferNames parses; the size matches
			// the transfers mapper in SAPSynTask.OBJECT_MAPPER.
			Column transfers = new Column("transfers", Types.VARCHAR, new ColumnSize(511));
			columnsList.add(transfers);
		}
	}

	/**
	 * From this table on, the definitions declare id through addColumn rather than building a
	 * Column by hand.
	 */
	private class FR_SCHEDULE_OUTPUT extends AbstractTableObject {

		public Table getTable() {
			return new Table("fr_schedule_output");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			Column base_name = new Column("base_name", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(base_name);
			Column description = new Column("description", Types.VARCHAR,
					new ColumnSize(255));
			columnsList.add(description);
			Column folderEntryId = new Column("folderEntryId", Types.INTEGER,
					new ColumnSize(20));
			columnsList.add(folderEntryId);
			Column format = new Column("format", Types.INTEGER, new ColumnSize(10));
			columnsList.add(format);
			// The column is named ListId even though the local variable is emailId, so queries and
			// mappers must use ListId.
			Column emailId = new Column("ListId", Types.INTEGER, new ColumnSize(20));
			columnsList.add(emailId);
			Column isCreateCPRByUsername = new Column("isCreateCPRByUsername",
					Types.BOOLEAN, new ColumnSize(20));
			columnsList.add(isCreateCPRByUsername);
			Column isSendEmailByUsername = new Column("isSendEmailByUsername",
					Types.BOOLEAN, new ColumnSize(20));
			columnsList.add(isSendEmailByUsername);
			// At 1023 characters, usernames is the widest column in this module.
			Column usernames = new Column("usernames", Types.VARCHAR,
					new ColumnSize(1023));
			columnsList.add(usernames);

		}
	}

	/**
	 * Its four id columns are named after the email, ftp, print and class action tables defined
	 * below.
	 */
	private class FR_SCHEDULE_ACTIONLIST extends AbstractTableObject {

		public Table getTable() {
			return new Table("fr_schedule_actionlist");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("emailId", Types.INTEGER, new ColumnSize(255));
			this.addColumn("ftpId", Types.INTEGER, new ColumnSize(255));
			this.addColumn("printId", Types.INTEGER, new ColumnSize(255));
			this.addColumn("classId", Types.INTEGER, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_FTP extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_ftp");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("serverAddress", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("port", Types.INTEGER, new ColumnSize(255));
			this.addColumn("savePath", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("username", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("password", Types.VARCHAR, new ColumnSize(255));
		}
	}

	/**
	 * Registered as FR_SCHEDULE_PRINTER, but the table name is fr_schedule_print.
	 */
	private class FR_SCHEDULE_PRINTER extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_print");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("printerName", Types.VARCHAR, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_CLASSACTION extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_classaction");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("className", Types.VARCHAR, new ColumnSize(255));
		}
	}

	private class FR_SCHEDULE_EMAIL extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_schedule_email");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("toAddress", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("ccAddress", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("bccAddress", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("subject", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("bodyContent", Types.VARCHAR, new ColumnSize(255));
		}
	}

	/**
	 * Repeats the first four columns of AbstractTimeITrigger instead of extending it, so the
	 * one-shot trigger table has no repeat_count or endTime column.
	 */
	private class FR_ONCE_ITRIGGER extends AbstractTableObject {
		public Table getTable() {
			return new Table("fr_once_itrigger");
		}

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("start_type", Types.INTEGER, new ColumnSize(5));
			// TIMESTAMP columns use the no-argument ColumnSize and carry no explicit size.
			this.addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
		}
	}

	/**
	 * Shared column set for the repeating trigger tables. It has no getTable, so each concrete
	 * subclass supplies its own table name.
	 */
	private abstract static class AbstractTimeITrigger extends
			AbstractTableObject {

		@Override
		public void initColumns() {
			this.addColumn("id", Types.INTEGER, new ColumnSize(20), false, true,
					true);
			this.addColumn("timezone_id", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("start_type", Types.INTEGER, new ColumnSize(5));
			this.addColumn("startTime", Types.TIMESTAMP, new ColumnSize());
			this.addColumn("repeat_count", Types.INTEGER, new ColumnSize(5));
			this.addColumn("endTime", Types.TIMESTAMP, new ColumnSize());
		}
	}

	private class FR_SIMPLE_ITRIGGER extends AbstractTimeITrigger {
		public Table getTable() {
			return new Table("fr_simple_itrigger");
		}

		@Override
		public void initColumns() {
			// Calling super first puts the six shared columns ahead of the interval columns.
			// Dropping the call would leave the table without id and the time columns.
			super.initColumns();
			this.addColumn("recurrence_interval", Types.INTEGER, new ColumnSize(10));
			this.addColumn("recurrence_interval_unit", Types.INTEGER,
					new ColumnSize(10));
		}
	}

	private class FR_CALENDAR_ITRIGGER extends AbstractTimeITrigger {
		public Table getTable() {
			return new Table("fr_calendar_itrigger");
		}

		@Override
		public void initColumns() {
			// As in FR_SIMPLE_ITRIGGER, the shared columns come first and the calendar fields
			// follow.
			super.initColumns();
			this.addColumn("minutes", Types.INTEGER, new ColumnSize(10));
			this.addColumn("hours", Types.INTEGER, new ColumnSize(10));
			this.addColumn("day_type", Types.INTEGER, new ColumnSize(10));
			this.addColumn("week_days", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("month_days", Types.VARCHAR, new ColumnSize(255));
			this.addColumn("months", Types.VARCHAR, new ColumnSize(255));
		}
	}
}
