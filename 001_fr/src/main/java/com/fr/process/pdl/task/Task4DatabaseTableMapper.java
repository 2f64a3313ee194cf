/*
 * Maps Task4Database objects to a table named FR_T_ followed by the class name from
 * DAOUtils.getClassNameWithOutPath. The columns hold the id, the task name, the executed flag and
 * the sets of incoming and outgoing lines already passed. The constructor sets the object class,
 * the table and the column mappers in that order.
 */
package com.fr.process.pdl.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * 流程实例中任务状态的表映射: 是否执行过, 已经过的入线和出线名称(用逗号连起来存放).
 */
public class Task4DatabaseTableMapper extends ObjectTableMapper {

    public Task4DatabaseTableMapper() {
        initProperties();
    }

    private void initProperties() {
        setObjectClass(Task4Database.class);
        setTable(createTable());
        setFieldColumnMappers(generateFieldColumnMapper());
    }

    private Table createTable() {
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(Task4Database.class));
    }

    private FieldColumnMapper[] generateFieldColumnMapper() {
        // The last two columns hold string sets that StringSetMapper turns into one VARCHAR(1023)
        // value each, so all the joined line names of one task must fit within that length.
        return new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper(Task4Database.EXECUTED, Types.BOOLEAN, new ColumnSize(20), true),
            new CommonFieldColumnMapper(Task4Database.EXECUTEDIN, Types.VARCHAR, "executedIn",
                                        new ColumnSize(1023), true, new StringSetMapper()),
            new CommonFieldColumnMapper(Task4Database.EXECUTEDOUT, Types.VARCHAR, "executedOut",
                                        new ColumnSize(1023), true, new StringSetMapper())
        };
    }
}
