/*
 * One log entry for a process action: operator, process, task, time and message. It is mapped to
 * table FR_PROCESS_LOG with id as a BIGINT primary key, and the static key names serve both as
 * mapped field names and as JSON keys. createJSONObject exposes the entry as JSON.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

public class ProcessLog {
    public static String OPERATOR_NAME = "operatorName";
    public static String PROCESS_NAME = "processName";
    public static String TASK_NAME = "taskName";
    public static String DATE_TIME = "dateTime";
    public static String MESSAGE = "message";

    /**
     * Stays -1 until setId is called, and createJSONObject writes it as is.
     */
    private long id = -1;

    private String operatorName;
    private String processName;
    private String taskName;
    /**
     * Defaults to the moment of construction and has no setter here.
     */
    private Date dateTime = new Date();
    private String message;

    /**
     * The name columns hold up to 50 characters and the message up to 1024. The date column is a
     * TIMESTAMP.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ProcessLog.class, new Table("FR_PROCESS_LOG"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT,
                            new ColumnSize(ProcessConstant.ID_LEN)),
                    new CommonFieldColumnMapper(OPERATOR_NAME, Types.VARCHAR,
                            new ColumnSize(ProcessConstant.NAME_LEN), true),
                    new CommonFieldColumnMapper(PROCESS_NAME, Types.VARCHAR,
                            new ColumnSize(ProcessConstant.NAME_LEN), true),
                    new CommonFieldColumnMapper(TASK_NAME, Types.VARCHAR,
                            new ColumnSize(ProcessConstant.NAME_LEN), true),
                    new CommonFieldColumnMapper(DATE_TIME, Types.TIMESTAMP,
                            new ColumnSize(ProcessConstant.DATE_LEN), false),
                    new CommonFieldColumnMapper(MESSAGE, Types.VARCHAR,
                            new ColumnSize(ProcessConstant.DESCRIBE_LEN), false)},
            new String[][]{{"id"}}, null);

    public ProcessLog() {

    }

    public ProcessLog(String message) {
        // The operator, process and task names stay null.
        this(null, null, null, message);
    }

    public ProcessLog(String operatorName, String processName, String taskName,
                      String message) {
        this.operatorName = operatorName;
        this.processName = processName;
        this.taskName = taskName;
        // Resets the time to this construction moment.
        dateTime = new Date();
        this.message = message;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ProcessConstant.ID, id);
        jo.put(OPERATOR_NAME, operatorName);
        jo.put(PROCESS_NAME, processName);
        jo.put(TASK_NAME, taskName);
        // The Date object itself is put, not a string built with DF1 or DF2.
        jo.put(DATE_TIME, dateTime);
        jo.put(MESSAGE, message);
        return jo;
    }
}
