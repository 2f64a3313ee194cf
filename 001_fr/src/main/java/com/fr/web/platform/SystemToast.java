/*
 * Base record for a notification to one user about one task, stored through column mappers and
 * sent to the client as JSON. Subclasses supply only getType, which goes into the JSON but has no
 * column. The string constants serve both as column names and as JSON keys, so the two layouts
 * share one naming.
 */
package com.fr.web.platform;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

public abstract class SystemToast {
    public static final String ID = "id";
    public static final String TYPE = "type";// 添加type类型，表示是哪种类型的提醒，报错还是其它
    public static final String TASK_ID = "taskId";
    public static final String USER_ID = "userId";
    public static final String DATETIME = "datetime";
    public static final String MESSAGE = "message";
    public static final String TOASTED = "toasted";
    public static final String URL = "url";

    /**
     * id and taskId default to -1 until set, and userId defaults to 0.
     */
    protected long id = -1;
    protected long taskId = -1;
    protected long userId;
    /**
     * Set to the creation time; no method in this class changes it.
     */
    protected Date datetime = new Date();// 添加时间
    protected String message;
    protected String url;
    protected boolean toasted = false;

    /**
     * Maps each stored field to a typed column, with id as the primary key. type is not mapped, so
     * its value always comes from the subclass.
     */
    protected static FieldColumnMapper[] columnMappers = new FieldColumnMapper[] {
            new PrimaryKeyFCMapper(ID, Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper(TASK_ID, Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper(USER_ID, Types.BIGINT, new ColumnSize(10), false),
            new CommonFieldColumnMapper(MESSAGE, Types.VARCHAR, new ColumnSize(1024), false),
            new CommonFieldColumnMapper(TOASTED, Types.BOOLEAN, new ColumnSize(1), false),
            // 当调用调度任务时，是否toast过，就是弹出窗口
            new CommonFieldColumnMapper(DATETIME, Types.DATE, new ColumnSize(10), false),
            // 添加时间属性
            new CommonFieldColumnMapper(URL, Types.VARCHAR, new ColumnSize(512), false),};

    public SystemToast() {

    }

    public SystemToast(long taskImplId, long userId) {
        // Message and url are set to empty strings here, not null.
        this(taskImplId, userId, "", "");
    }

    public SystemToast(long taskImplId, long userId, String message, String url) {
        this.taskId = taskImplId;
        this.userId = userId;
        this.message = message;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The TaskImpl accessors read and write the taskId field, which is stored in the TASK_ID
     * column.
     */
    public long getTaskImplId() {
        return taskId;
    }

    public void setTaskImplId(long taskImplId) {
        this.taskId = taskImplId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isToasted() {
        return toasted;
    }

    public void setToasted(boolean toasted) {
        this.toasted = toasted;
    }

    public abstract String getType();

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String Url) {
        this.url = Url;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ID, id);
        jo.put(TYPE, this.getType());
        jo.put(TASK_ID, taskId);
        jo.put(USER_ID, userId);
        jo.put(MESSAGE, message);
        jo.put(TOASTED, toasted);
        // datetime is put as a Date object, not preformatted text.
        jo.put(DATETIME, datetime);
        jo.put(URL, this.getUrl());
        return jo;
    }

}
