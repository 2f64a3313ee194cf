/*
 * Maps ProcessOB to a table named FR_T_ followed by the class name from
 * DAOUtils.getClassNameWithOutPath. The table has two columns: a BIGINT primary key id and a
 * VARCHAR(255) name. The constructor sets the object class, the table and the column mappers in
 * that order, and the content of a process is not stored in this table.
 */
package com.fr.process.pdl.processdefine;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * 流程定义表映射. 表中只记流程的id和名称, 流程的内容按名称存在流程文件中(ProcessIOUtils).
 */
public class ProcessOBTableMapper extends ObjectTableMapper {

    public ProcessOBTableMapper() {
        initProperties();
    }

    private void initProperties() {
        setObjectClass(ProcessOB.class);
        setTable(createTable());
        setFieldColumnMappers(generateFieldColumnMapper());
    }

    private Table createTable() {
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(ProcessOB.class));
    }

    private FieldColumnMapper[] generateFieldColumnMapper() {
        return new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true)
        };
    }
}
