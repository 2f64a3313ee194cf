/*
 * Lazily builds one shared DAOManager for the platform database and opens sessions from it. On
 * first use it loads FSConfig and creates the JDBC manager from the platform connection and the
 * mappers FSHelper supplies. It then checks the tables and seeds module and company-role data, and
 * caches the manager only after all of that succeeds. release drops the cached manager, so the
 * next call repeats the whole setup.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.FSConfig;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.datainit.CompanyRoleDataInitJob;
import com.fr.fs.datainit.ModuleDataInitJob;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 平台数据库(用户、角色、模块、节点等表)的DAOManager.
 * 第一次使用时检查并建表, 然后初始化模块和"所有部门/所有岗位"的默认数据.
 */
public class FSDAOManager {

    private static DAOManager manager = null;

    private FSDAOManager() {
    }

    /**
     * 每次调用都从同一个DAOManager开始一个新会话.
     */
    public static DAOSession createSession() {
        // Each call opens a separate session on the shared manager.
        return getFSDAOManager().startSession();
    }

    public static DAOManager getFSDAOManager() {
        // 插件的表映射在FSConfig初始化时注册到FSHelper, 所以要先于建表.
        FSConfig.getInstance();
        // release takes the same class lock, so a release cannot interleave with construction.
        synchronized (FSDAOManager.class) {
            if (manager == null) {
                DAOManager created = DAOManagerFactory.createJDBCDAOManager(new FSDAOProperties());
                try {
                    created.checkTables();
                    initData(created);
                    manager = created;
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    return created;
                }
            }
            return manager;
        }
    }

    /**
     * 丢掉当前的DAOManager, 下次使用时重新检查表.
     */
    public static synchronized void release() {
        manager = null;
    }

    /**
     * 给已有的表加一列, 在调用者给的连接上执行, 事务由调用者控制.
     */
    public static void addTableColumn(Connection cn, Dialect dialect, Column column, String tableName) throws SQLException {
        // The statement is closed in the finally block even if ALTER fails, and the SQLException
        // still reaches the caller.
        Statement st = cn.createStatement();
        try {
            st.execute("ALTER TABLE " + dialect.table2SQL(new Table(tableName)) + " ADD " + column.toColumnSQL(dialect));
        } finally {
            DBUtils.closeStatement(st);
        }
    }

    private static void initData(DAOManager manager) {
        // 模块的id是固定的, 只有模块表为空或者配置需要更新时才重新写入
        boolean noModule = manager.startSession().list(Module.class).isEmpty();
        // A module table with no rows means a fresh install, and the job then runs with newTable
        // true; an update of a table that already has rows passes false.
        if (noModule || FSConfig.getInstance().needUpdate()) {
            runJob(manager, ModuleDataInitJob.getInstance(), noModule);
        }
        // Company-role defaults are run on every first build, always with newTable false.
        runJob(manager, CompanyRoleDataInitJob.getInstance(), false);
    }

    /**
     * Each job gets its own session, and a failing job is logged with its error text, so one
     * failure does not stop the job that follows.
     */
    private static void runJob(DAOManager manager, DataInitJob job, boolean newTable) {
        try {
            job.initData(manager.startSession(), newTable);
        } catch (Exception e) {
            FRContext.getLogger().error(job.errorInfo() + " " + e.getMessage(), e);
        }
    }

    private static class FSDAOProperties implements JdbcDaoProperties {

        public JDBCDatabaseConnection createDataBaseConnection() {
            // The platform database connection and FSHelper's mappers decide which tables
            // checkTables checks.
            return PlatformDB.getDB();
        }

        public ObjectTableMapper[] getAllObjTableMappers() {
            return FSHelper.getNecessaryMapper();
        }
    }
}
