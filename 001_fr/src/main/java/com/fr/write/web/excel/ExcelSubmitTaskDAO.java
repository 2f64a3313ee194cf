/*
 * Single shared access point for tasks. It lazily builds one JDBC DAO manager over the platform
 * database for the task table, checks that table on first use, and starts a new session for each
 * operation. Negative ids are rejected up front: deletes and updates return false, and lookups
 * return null.
 */
package com.fr.write.web.excel;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多Excel导入提交任务的存取, 存在平台数据库中. 第一次用时检查并建表.
 */
public class ExcelSubmitTaskDAO {

    /**
     * Created eagerly; the private constructor keeps this as the only instance.
     */
    private static final ExcelSubmitTaskDAO INSTANCE = new ExcelSubmitTaskDAO();

    private DAOManager manager;

    private ExcelSubmitTaskDAO() {
    }

    public static ExcelSubmitTaskDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls create the manager only once.
     */
    private synchronized DAOSession createSession() {
        if (manager == null) {
            manager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
                public JDBCDatabaseConnection createDataBaseConnection() {
                    return PlatformDB.getDB();
                }

                public ObjectTableMapper[] getAllObjTableMappers() {
                    return new ObjectTableMapper[]{ExcelSubmitTask.TABLE_MAPPER};
                }
            });
            try {
                manager.checkTables();
            } catch (Exception e) {
                // A failed table check is only logged. The manager is kept, so the check is not
                // repeated and later calls run against the database as it is.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return manager.startSession();
    }

    /**
     * 保存新任务
     *
     * @return 任务的id
     */
    public long save(ExcelSubmitTask task) throws Exception {
        return createSession().save(task);
    }

    public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }
        return createSession().deleteByPrimaryKey(ExcelSubmitTask.class, id);
    }

    public ExcelSubmitTask findByID(long id) throws Exception {
        if (id < 0) {
            return null;
        }
        return (ExcelSubmitTask) createSession().load(ExcelSubmitTask.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(ExcelSubmitTask.class);
    }

    public boolean updateName(long id, String name) throws Exception {
        return updateField(id, ExcelSubmitTask.NAME, name);
    }

    public boolean updateSubmitTime(long id, Date time) throws Exception {
        return updateField(id, ExcelSubmitTask.SUBMIT_TIME, time);
    }

    private boolean updateField(long id, String field, Object value) throws Exception {
        if (id < 0) {
            return false;
        }
        // A one-entry map of field name to new value, so only that field is updated; updateName(7,
        // "Q1") sends name "Q1" for task 7.
        Map map = new HashMap();
        map.put(field, value);
        return createSession().update(ExcelSubmitTask.class, id, map);
    }
}
