/*
 * Exposes template access records from fr_reportoprecord as tname, logtime, ip, type, userrole and
 * username, filtered and ordered by logtime.
 */
package com.fr.report.log;

/**
 * 模板访问记录: 列依次为模板路径, 记录时间, 访问者ip, 访问方式(分页, 填报, 导出等的类型码), 访问者角色, 访问者用户名.
 */
public class ReportOpDetailTableData extends AbstractRecordTableData {

    public static final String TABLE_NAME = "fr_reportoprecord";

    public ReportOpDetailTableData() {
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected String[] getColumnNames() {
        return new String[]{"tname", "logtime", "ip", "type", "userrole", "username"};
    }
}
