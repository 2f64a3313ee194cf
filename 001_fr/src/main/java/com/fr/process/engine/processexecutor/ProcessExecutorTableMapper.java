/*
 * Describes how ProcessExecutor maps to its database table. The table is named FR_T_ followed by
 * the name that getClassNameWithOutPath returns, and it has five columns. The id column is the
 * primary key. Parent ids and task ids are converted through list and set mappers, and the
 * parameters are stored as JSON text through an inline value mapper, which turns a null parameter
 * field into an empty string and reads a blank column back as null.
 */
package com.fr.process.engine.processexecutor;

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
import com.fr.process.pdl.task.StringListMapper;
import com.fr.process.pdl.task.StringSetMapper;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

/**
 * 流程执行实例表映射.
 */
public class ProcessExecutorTableMapper extends ObjectTableMapper {

    public ProcessExecutorTableMapper() {
        // Setup runs in the constructor, so a new mapper is complete when it is returned;
        // ProcessExecutor caches one instance.
        initProperties();
    }

    private void initProperties() {
        // The class, the table and then the column mappers are set, in that order.
        setObjectClass(ProcessExecutor.class);
        setTable(createTable());
        setFieldColumnMappers(generateFieldColumnMapper());

    }

    private Table createTable() {
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(ProcessExecutor.class));
    }

    private FieldColumnMapper[] generateFieldColumnMapper() {
        // Column mappings use the ProcessExecutor name constants, so they match the field names.
        return new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id",
                                   Types.BIGINT,
                                   new ColumnSize(20),
                                   false,
                                   true),

            new CommonFieldColumnMapper(ProcessExecutor.PARENTID,
                                        Types.VARCHAR,
                                        "parentid",
                                        new ColumnSize(255), true, new StringListMapper()),

            new CommonFieldColumnMapper(ProcessExecutor.PROCESSNAME,
                                        Types.VARCHAR,
                                        new ColumnSize(255), true),

            new CommonFieldColumnMapper(ProcessExecutor.TASKIDS,
                                        Types.VARCHAR,
                                        "taskids",
                                        new ColumnSize(255), true, new StringSetMapper()),


            new CommonFieldColumnMapper(ProcessExecutor.PARAMETERS,
                                        Types.VARCHAR,
                                        "parameters",
                                        new ColumnSize(),
                                        true, new FCValueMapper() {
				// Writes the parameters as a JSON string. A null field becomes an empty string,
				// and a JSON error is logged and also produces an empty string.
				public Object field2Value(Object field) {
					if(field==null)return "";
					TransmitParameters taskParameters=(TransmitParameters)field;
					String str="";
					try {
						str=taskParameters.createJSON().toString();
					} catch (JSONException e) {
						FRContext.getLogger().error(e.getMessage(),e);
					}
					return str;
				}

				// A blank column reads back as null; otherwise the text is parsed as a JSON array.
				// A parse error is logged and yields null, so bad text reads back as null.
				public Object value2Field(Object value) {
					String str=(String)value;
					if(StringUtils.isBlank(str)){
						return null;
					}
					TransmitParameters taskParameters=null;
					try {
						taskParameters=TransmitParameters.parseJSON(new JSONArray(str));
					} catch (JSONException e) {
						FRContext.getLogger().error(e.getMessage(),e);
					}
					return taskParameters;
				}
			})
        };
    }

}
