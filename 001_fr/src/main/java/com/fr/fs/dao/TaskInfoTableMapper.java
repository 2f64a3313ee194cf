/*
 * Describes how TaskInfo is stored: the class, a table named FR_T_ followed by the class name as
 * DAOUtils gives it without its package path, and one column mapper per persisted field. The
 * constructor calls initProperties, so a new mapper is ready to use at once. Plain columns copy
 * values directly. The two time columns turn JDBC Timestamp and Oracle TIMESTAMP values back into
 * java.util.Date on read. The parameters column stores the TransmitParameters as JSON text and
 * parses it back into an object on read.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import oracle.sql.TIMESTAMP;

public class TaskInfoTableMapper extends ObjectTableMapper {
    public TaskInfoTableMapper() {
        initProperties();
    }

    public void initProperties() {
        setObjectClass(TaskInfo.class);
        setTable(createTable());
        setFieldColumnMappers(generateFieldColumnMapper());
    }

    private Table createTable() {
        String tableNameCache = "FR_T_" + DAOUtils.getClassNameWithOutPath(TaskInfo.class);
        return new Table(tableNameCache);
    }

    private FieldColumnMapper[] generateFieldColumnMapper() {
        // The id column alone uses the primary-key mapper, as a BIGINT of size 20. The field names
        // here are the same strings as the TaskInfo constants, for example processexecutorid and
        // startTime.
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true)
                , new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true)//报表对应任务名称
                , new CommonFieldColumnMapper("processexecutorid", Types.BIGINT, new ColumnSize(20), true)// 	ProcessExecutor的ID
                , new CommonFieldColumnMapper("processStarter", Types.BIGINT, new ColumnSize(20), true)// 流程启动者ID

                , new CommonFieldColumnMapper("processName", Types.VARCHAR, new ColumnSize(255), true)//对应的流程名
                , new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "startTime", new ColumnSize(), true
                    , new FCValueMapper() {

                    // Writing passes the field value through unchanged; only reading converts.
                    public Object field2Value(Object field) {
                        return field;
                    }


                    // Reading turns a java.sql.Timestamp into a plain Date with the same
                    // millisecond value, so a Timestamp at epoch ms 1000 becomes Date(1000). An
                    // Oracle TIMESTAMP is converted through timestampValue, and if that throws,
                    // the error is logged and the raw TIMESTAMP object is returned. Any other
                    // value, including null, comes back unchanged.
                    public Object value2Field(Object value) {
                        if (value instanceof Timestamp) {
                            return new Date(((Timestamp) value).getTime());
                        } else if (value instanceof TIMESTAMP) {
                            try {
                                return new Date(((TIMESTAMP) value).timestampValue().getTime());
                            } catch (SQLException e) {
                                FRContext.getLogger().error(e.getMessage(),e);
                            }
                        }
                        return value;
                    }
                }
                )//start time

                , new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, "endTime", new ColumnSize(), true
                    , new FCValueMapper() {
                    public Object field2Value(Object field) {
                        return field;
                    }


                    // Same conversion as the start time column: Timestamp and Oracle TIMESTAMP
                    // become Date, and other values pass through.
                    public Object value2Field(Object value) {
                        if (value instanceof Timestamp) {
                            return new Date(((Timestamp) value).getTime());
                        } else if (value instanceof TIMESTAMP) {
                            try {
                                return new Date(((TIMESTAMP) value).timestampValue().getTime());
                            } catch (SQLException e) {
                                FRContext.getLogger().error(e.getMessage(),e);
                            }
                        }
                        return value;
                    }
                }
                )//end time

                , new CommonFieldColumnMapper("parameters", Types.VARCHAR, "parameters", new ColumnSize(), true
                    , new FCValueMapper() {
                    // A null parameter set is stored as the empty string. Otherwise its JSON text
                    // is stored, and if building that text fails, the error is logged and the
                    // empty string is stored instead.
                    public Object field2Value(Object field) {
                        if (field == null) {
                            return "";
                        }
                        TransmitParameters taskParameters = (TransmitParameters) field;
                        String str = "";
                        try {
                            str = taskParameters.createJSON().toString();
                        } catch (JSONException ex) {
                            FRContext.getLogger().error(ex.getMessage(),ex);
                        }
                        return str;
                    }


                    // Blank text gives a null field, so a task read back without parameters has
                    // null rather than an empty set. Text that fails to parse as a JSON array is
                    // logged and also yields null.
                    public Object value2Field(Object value) {
                        String str = (String) value;
                        if (StringUtils.isBlank(str)) {
                            return null;
                        }
                        TransmitParameters taskParameters = null;
                        try {
                            taskParameters = TransmitParameters.parseJSON(new JSONArray(str));
                        } catch (JSONException ex) {
                            FRContext.getLogger().error(ex.getMessage(),ex);
                        }
                        return taskParameters;
                    }
                }
                )//parameters
        };
    }
}
