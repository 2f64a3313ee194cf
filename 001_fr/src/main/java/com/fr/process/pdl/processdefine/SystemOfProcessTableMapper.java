/*
 * Maps SystemOfProcesses to a table named FR_T_ followed by the class name from
 * DAOUtils.getClassNameWithOutPath. The table has two columns: a BIGINT primary key id and a
 * VARCHAR(255) name. The constructor sets the object class, the table and the column mappers in
 * that order, and the parameters and processes of a system are not stored in this table.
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
 * 流程系统表映射. 表中只记系统的id和名称, 系统的参数和流程按名称存在系统文件中(SystemIOUtils).
 */
public class SystemOfProcessTableMapper extends ObjectTableMapper {

    public SystemOfProcessTableMapper() {
        initProperties();
    }

    private void initProperties() {
        setObjectClass(SystemOfProcesses.class);
        setTable(createTable());
        setFieldColumnMappers(generateFieldColumnMapper());
    }

    private Table createTable() {
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(SystemOfProcesses.class));
    }

    private FieldColumnMapper[] generateFieldColumnMapper() {
        return new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true)
        };
    }
}
