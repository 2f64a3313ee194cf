/*
 * One shared JDBC DAO configuration for the schedule tables. It hands out the platform database
 * connection and collects the object-to-table mappers registered through addTableMapper, which it
 * returns as an array snapshot.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDAOProperties implements JdbcDaoProperties {
    /**
     * Created when the class loads. scheduleTableMapper is declared below, but the constructor
     * still initialises it before this reference is stored.
     */
    private static ScheduleDAOProperties SDP = new ScheduleDAOProperties();

    private ScheduleDAOProperties() {

    }

    public static ScheduleDAOProperties getInstance() {
        return SDP;
    }


    private List scheduleTableMapper = new ArrayList();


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
    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        // This copy and addTableMapper both lock the singleton, so the array never holds a
        // half-added mapper. Mappers added later do not change an array already returned.
        int size = scheduleTableMapper.size();
        ObjectTableMapper[] tableMappers = new ObjectTableMapper[size];
        for (int i = 0; i < size; i++) {
            ObjectTableMapper tableMapper = (ObjectTableMapper) scheduleTableMapper.get(i);
            tableMappers[i] = tableMapper;
        }

        return tableMappers;
    }


    public synchronized void addTableMapper(ObjectTableMapper tableMapper) {
        scheduleTableMapper.add(tableMapper);
    }
}
