/*
 * Persistent record of one task. TABLE_MAPPER maps it column by column to a platform table, and
 * createJSONObject turns it into JSON for web pages. The string constants serve both as mapper
 * field names and as JSON keys, so the DAO's single-field updates and the JSON use the same names.
 */
package com.fr.write.web.excel;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 多Excel导入提交的任务: 把上传的Excel按一张填报模板导入并提交. 任务存在平台数据库的 FR_EXCEL_SUBMIT_TASK 表中.
 */
public class ExcelSubmitTask {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String REPORT_PATH = "reportPath";
    public static final String CREATE_TIME = "createTime";
    public static final String SUBMIT_TIME = "submitTime";

    /**
     * id is the BIGINT primary key; name and reportPath are VARCHAR with sizes 255 and 1024; both
     * times are TIMESTAMP.
     */
    private static final FieldColumnMapper[] COLUMN_MAPPERS = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper(ID, Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper(NAME, Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper(REPORT_PATH, Types.VARCHAR, new ColumnSize(1024), false),
            new CommonFieldColumnMapper(CREATE_TIME, Types.TIMESTAMP, new ColumnSize(10), true),
            new CommonFieldColumnMapper(SUBMIT_TIME, Types.TIMESTAMP, new ColumnSize(10), true),
    };

    /**
     * Maps to table FR_EXCEL_SUBMIT_TASK; the key array holds a single group containing just ID.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ExcelSubmitTask.class, new Table("FR_EXCEL_SUBMIT_TASK"), COLUMN_MAPPERS,
            new String[][]{{ID}}, null);

    /**
     * -1 marks a task that has not been saved yet. The DAO treats any negative id as missing and
     * returns without touching the database.
     */
    private long id = -1;
    private String name;
    private String reportPath;
    private Date createTime;
    private Date submitTime;

    public ExcelSubmitTask() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * 给网页用的描述: id, 名字, 模板路径, 建立和最后提交的时间(yyyy-MM-dd HH:mm:ss, 没有时为空串)
     *
     * @return JSON对象
     * @throws JSONException 不会发生
     */
    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // An unsaved task is output with id -1.
        jo.put(ID, id);
        jo.put(NAME, name);
        jo.put(REPORT_PATH, reportPath);
        jo.put(CREATE_TIME, format(createTime));
        jo.put(SUBMIT_TIME, format(submitTime));
        return jo;
    }

    private static String format(Date date) {
        // Creates a new formatter on each call, because SimpleDateFormat instances are not safe to
        // share between threads. A time of half past two in the afternoon prints its time part as
        // 14:30:00.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public String toString() {
        // Leaves out both times.
        return "ExcelSubmitTask[" + id + "," + name + "," + reportPath + "]";
    }
}
