/*
 * Registers how TaskInfoUser rows are stored: a primary key id plus the task-info id and the user
 * id, all BIGINT with a column size of 20.
 */
package com.fr.fs.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * 用户与定时任务关系(TaskInfoUser)的表映射, 表名为"FR_T_"加类名.
 */
public class TaskInfoUserTableMapper extends ObjectTableMapper {

    public TaskInfoUserTableMapper() {
        setObjectClass(TaskInfoUser.class);
        setTable(new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(TaskInfoUser.class)));
        // The two link columns take their field names from TaskInfoUser constants, which keeps the
        // mapper and the entity in step.
        setFieldColumnMappers(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
                new CommonFieldColumnMapper(TaskInfoUser.TASKINFOID, Types.BIGINT, new ColumnSize(20), false),
                new CommonFieldColumnMapper(TaskInfoUser.USERID, Types.BIGINT, new ColumnSize(20), false)
        });
    }
}
