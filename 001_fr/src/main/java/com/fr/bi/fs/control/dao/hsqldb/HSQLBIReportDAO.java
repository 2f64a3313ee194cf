/*
 * Platform-database store for BI report nodes. TABLE_MAPPER maps BIReportNode fields to a table
 * named FR_T_ plus the class's short name. RELATION_SHARED_USER adds the many-to-many link to
 * users that HSQLBISharedReportDAO works through. Every operation calls createSession, which
 * builds one shared DAOManager on first use, checks the tables once, then opens a new session per
 * call.
 */
package com.fr.bi.fs.control.dao.hsqldb;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.User;
import com.fr.web.core.db.PlatformDB;

import java.sql.Types;
import java.util.List;

/**
 * 平台数据库里的BI报表, 表在第一次使用时检查并建立.
 * 该类仅作为单例由FR底层自动控制,不应该由开发人员调用.
 */
public class HSQLBIReportDAO implements BIReportDAO {

    /**
     * BI报表分享给的用户
     */
    public static final RelationFCMapper RELATION_SHARED_USER = new MToMRelationFCMapper("sharedUsers", User.class);

    /**
     * The mapper names here must match BIReportNode's field names, such as lastModifyTime.
     * Changing a column type or size changes the table that checkTables works against.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            BIReportNode.class, new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(BIReportNode.class)),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
                    new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("reportName", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize()),
                    new CommonFieldColumnMapper("lastModifyTime", Types.TIMESTAMP, new ColumnSize()),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                    RELATION_SHARED_USER
            });

    /**
     * Created on the first getInstance call. The method is synchronized, so two threads cannot
     * create two instances.
     */
    private static HSQLBIReportDAO instance = null;
    /**
     * Built once inside createSession and reused for every later session. Initialization is
     * guarded by this object's monitor.
     */
    private DAOManager manager = null;

    public static synchronized HSQLBIReportDAO getInstance() {
        if (instance == null) {
            instance = new HSQLBIReportDAO();
        }
        return instance;
    }

    private HSQLBIReportDAO() {
    }

    DAOSession createSession() {
        synchronized (this) {
            // The null check and creation run under the lock, so concurrent first calls build only
            // one manager.
            if (manager == null) {
                manager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
                    public JDBCDatabaseConnection createDataBaseConnection() {
                        return PlatformDB.getDB();
                    }

                    public ObjectTableMapper[] getAllObjTableMappers() {
                        // The user table is registered with the report table because the
                        // shared-user relation points to User.
                        return new ObjectTableMapper[]{EntityDAOConstants.USER.TABLE_MAPPER, TABLE_MAPPER};
                    }
                });
                try {
                    // A failed table check is only logged. The manager stays assigned, so the
                    // check is not retried on later calls.
                    manager.checkTables();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // This is read after the lock is released. By then manager is set, because this thread
        // either built it or waited for the thread that did.
        return manager.startSession();
    }

    public void saveOrUpdate(BIReportNode node) throws Exception {
        createSession().saveOrUpdate(node);
    }

    public boolean deleteByID(long id) throws Exception {
        // A negative id returns false at once, without opening a session.
        if (id < 0) {
            return false;
        }
        return createSession().deleteByPrimaryKey(BIReportNode.class, id);
    }

    public BIReportNode findByID(long id) throws Exception {
        return (BIReportNode) createSession().load(BIReportNode.class, id);
    }

    public List findByUserID(long userId) throws Exception {
        // The id is boxed into a Long for the field-value lookup on the userId column.
        return createSession().listByFieldValue(BIReportNode.class, "userId", new Long(userId));
    }
}
