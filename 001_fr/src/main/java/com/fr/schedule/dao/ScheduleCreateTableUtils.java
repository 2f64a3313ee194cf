/*
 * Builds CreateTable definitions for the schedule module's tables: folder, file and reportlet
 * entries, tasks, task-to-output links, outputs, email notifications, and three kinds of trigger.
 * Each static method pairs a Table name with the caller's Dialect and adds columns in order, then
 * returns the definition without executing anything. Every table starts with an "id" column added
 * through the longer addColumn form, which passes extra flags that no other column gets. Columns
 * whose names end in "Id", and the "parent" columns, use INTEGER with width 20, the same as the id
 * columns. Since the class is abstract and has only static members, callers use it without
 * creating an instance.
 */
package com.fr.schedule.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;

public abstract class ScheduleCreateTableUtils {
    /**
     * Folder rows store a parent number, a name, a description and a uri; the text columns are
     * VARCHAR limited to 255.
     */
    public static CreateTable createFolderEntryTable(Dialect dialect) {
        Table table = new Table("fr_folderentry");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("parent", Types.INTEGER, 20);
        createTable.addColumn("name", Types.VARCHAR, 255);
        createTable.addColumn("description", Types.VARCHAR, 255);
        createTable.addColumn("uri", Types.VARCHAR, 255);

        return createTable;
    }

    /**
     * The file entry table has the same five columns as the folder table, but name and description
     * come before parent here.
     */
    public static CreateTable createFileEntryTable(Dialect dialect) {
        Table table = new Table("fr_fileentry");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("name", Types.VARCHAR, 255);
        createTable.addColumn("description", Types.VARCHAR, 255);
        createTable.addColumn("parent", Types.INTEGER, 20);
        createTable.addColumn("uri", Types.VARCHAR, 255);

        return createTable;
    }

    /**
     * Reportlet entries extend the file entry layout with reportletPath and an isView INTEGER flag
     * of width 5, placed before uri.
     */
    public static CreateTable createReportletEntryTable(Dialect dialect) {
        Table table = new Table("fr_reportletentry");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("name", Types.VARCHAR, 255);
        createTable.addColumn("description", Types.VARCHAR, 255);
        createTable.addColumn("parent", Types.INTEGER, 20);
        createTable.addColumn("reportletPath", Types.VARCHAR, 255);
        createTable.addColumn("isView", Types.INTEGER, 5);
        createTable.addColumn("uri", Types.VARCHAR, 255);

        return createTable;
    }

    /**
     * Task rows refer to other rows by groupId, itriggerId and scheduledOupputId, and keep the
     * template path in reportletPath.
     */
    public static CreateTable createScheduleTaskTable(Dialect dialect) {
        Table table = new Table("fr_schedule_task");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("groupId", Types.INTEGER, 20);
        createTable.addColumn("name", Types.VARCHAR, 255);
        createTable.addColumn("description", Types.VARCHAR, 255);
        createTable.addColumn("itriggerId", Types.INTEGER, 20);
        // Task parameters are stored as text, so this column is wider, at 2000, than the usual
        // 255.
        createTable.addColumn("task_parameters", Types.VARCHAR, 2000);
        createTable.addColumn("reportletPath", Types.VARCHAR, 255);
        createTable.addColumn("scheduledOupputId", Types.INTEGER, 20);

        return createTable;
    }

    /**
     * Link table with one row per pair of outputId and fineEntryId, which lets a single output be
     * tied to several entries.
     */
    public static CreateTable createScheduleTaskLinkOutput(Dialect dialect) {
        Table table = new Table("fr_schedule_task_link_output");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("outputId", Types.INTEGER, 20);
        createTable.addColumn("fineEntryId", Types.INTEGER, 20);
        return createTable;
    }

    /**
     * Output rows hold a base name, a description, a folder entry id, an emailId and a format
     * code, which is an INTEGER of width 10.
     */
    public static CreateTable createScheduledOutputTable(Dialect dialect) {
        Table table = new Table("fr_schedule_output");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("base_name", Types.VARCHAR, 255);
        createTable.addColumn("description", Types.VARCHAR, 255);
        createTable.addColumn("folderEntryId", Types.INTEGER, 20);
        createTable.addColumn("format", Types.INTEGER, 10);
        createTable.addColumn("emailId", Types.INTEGER, 20);

        return createTable;
    }

    /**
     * Email rows keep the to, cc and bcc addresses, the subject and the body, each as VARCHAR 255,
     * so longer bodies exceed the column.
     */
    public static CreateTable createEmailNotificationTable(Dialect dialect) {
        Table table = new Table("fr_schedule_email");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("toAddress", Types.VARCHAR, 255);
        createTable.addColumn("ccAddress", Types.VARCHAR, 255);
        createTable.addColumn("bccAddress", Types.VARCHAR, 255);
        createTable.addColumn("subject", Types.VARCHAR, 255);
        createTable.addColumn("bodyContent", Types.VARCHAR, 255);

        return createTable;
    }

    /**
     * A one-time trigger needs only a time zone id, a start type code and a single start
     * timestamp.
     */
    public static CreateTable createOnceITriggerTable(Dialect dialect) {
        Table table = new Table("fr_once_itrigger");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("timezone_id", Types.VARCHAR, 255);
        createTable.addColumn("start_type", Types.INTEGER, 5);
        createTable.addColumn("startTime", Types.TIMESTAMP, 0);

        return createTable;
    }

    /**
     * A repeating trigger adds a repeat count, an end time, and an interval with its unit code to
     * the columns of the one-time trigger.
     */
    public static CreateTable createSimpleITriggerTable(Dialect dialect) {
        Table table = new Table("fr_simple_itrigger");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("timezone_id", Types.VARCHAR, 255);
        createTable.addColumn("start_type", Types.INTEGER, 5);
        createTable.addColumn("startTime", Types.TIMESTAMP, 5);
        createTable.addColumn("repeat_count", Types.INTEGER, 5);
        createTable.addColumn("endTime", Types.TIMESTAMP, 0);
        createTable.addColumn("recurrence_interval", Types.INTEGER, 10);
        createTable.addColumn("recurrence_interval_unit", Types.INTEGER, 10);

        return createTable;
    }

    /**
     * A calendar trigger stores minutes, hours and a day type as integers, and week days, month
     * days and months as VARCHAR text.
     */
    public static CreateTable createCalendarITriggerTable(Dialect dialect) {
        Table table = new Table("fr_calendar_itrigger");
        CreateTable createTable = new CreateTable(table, dialect);

        createTable.addColumn("id", Types.INTEGER, 20, Boolean.TRUE, null, Boolean.TRUE, Boolean.TRUE);
        createTable.addColumn("timezone_id", Types.VARCHAR, 255);
        createTable.addColumn("start_type", Types.INTEGER, 5);
        createTable.addColumn("startTime", Types.TIMESTAMP, 0);
        createTable.addColumn("endTime", Types.TIMESTAMP, 0);
        createTable.addColumn("minutes", Types.INTEGER, 10);
        createTable.addColumn("hours", Types.INTEGER, 10);
        createTable.addColumn("day_type", Types.INTEGER, 10);
        createTable.addColumn("week_days", Types.VARCHAR, 255);
        createTable.addColumn("month_days", Types.VARCHAR, 255);
        createTable.addColumn("months", Types.VARCHAR, 255);

        return createTable;
    }
}
