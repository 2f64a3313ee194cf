/*
 * Exposes error records from fr_errrecord as tname, logtime, msg and trace, in that order, through
 * the inherited time-range query.
 */
package com.fr.report.log;

/**
 * 出错记录: 列依次为模板名, 记录时间, 错误信息, 堆栈.
 */
public class ErrorLogDetailTableData extends AbstractRecordTableData {

    public static final String TABLE_NAME = "fr_errrecord";

    public ErrorLogDetailTableData() {
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected String[] getColumnNames() {
        return new String[]{"tname", "logtime", "msg", "trace"};
    }
}
