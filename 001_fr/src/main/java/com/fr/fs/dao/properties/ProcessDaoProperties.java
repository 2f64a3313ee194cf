/*
 * Gives a JDBC DAO the platform database connection and a growing set of object-to-table mappers.
 * Callers register mappers one at a time with addTableMapper and read them back as an array. Each
 * instance keeps its own list.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.util.ArrayList;
import java.util.List;

public class ProcessDaoProperties implements JdbcDaoProperties {
    private List processTableMapper = new ArrayList();


    /**
     * 创建数据库连接.
     *
     * @return 数据库连接.
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }

    /**
     * 获取所有的对象与表映射关系.
     *
     * @return 映射关系数组.
     */
    public ObjectTableMapper[] getAllObjTableMappers() {
        return getTableMapper();
    }

    /**
     * Copies the list into a new array of the same size under the instance lock, so a concurrent
     * addTableMapper cannot change the list mid-copy. An empty list gives a zero-length array.
     */
    private synchronized ObjectTableMapper[] getTableMapper() {
        int size = processTableMapper.size();
        ObjectTableMapper[] tableMappers = new ObjectTableMapper[size];
        for (int i = 0; i < size; i++) {
            ObjectTableMapper tableMapper = (ObjectTableMapper) processTableMapper.get(i);
            tableMappers[i] = tableMapper;
        }

        return tableMappers;
    }


    public synchronized void addTableMapper(ObjectTableMapper tableMapper) {
        processTableMapper.add(tableMapper);
    }
}
