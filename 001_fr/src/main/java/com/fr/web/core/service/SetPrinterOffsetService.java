/*
 * Serves the "printer_offset" op, whose requests carry a session ID, by dispatching to the open
 * and submit actions. It also exposes a lookup of the offset for a session. The printer offset
 * tables are created in FineDB once, when the nested holder class first initializes, and both
 * process and getOffsetBySessionIDInfor trigger this before they do any work. DAO sessions come
 * from a single JDBCDAOManager, built lazily over PlatformDB with the object mappers for
 * PrinterOffsetAction and OffsetIPRelativeAction.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.db.FineDB;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.tables.PrintOffsetTables;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetPrinterOffsetService implements Service {
    /**
     * jdbcDaoManager
     */
    private static JDBCDAOManager jdbcDaoManager = null;

    /**
     * 返回jdbcDaoManager
     * 
     * @return jdbcDaoManager.
     */
    private static synchronized JDBCDAOManager getJDBCDAOManager() {
        // Because the method is synchronized, concurrent first calls build only one manager.
        if (jdbcDaoManager == null) {
            jdbcDaoManager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
                public JDBCDatabaseConnection createDataBaseConnection() {
                    return PlatformDB.getDB();
                }

                public ObjectTableMapper[] getAllObjTableMappers() {
                    return new ObjectTableMapper[]{
                            PrinterOffsetAction.OBJECT_MAPPER,
                            OffsetIPRelativeAction.OBJECT_MAPPER};
                }
            });
        }
        return jdbcDaoManager;
    }

    /**
     * 创建会话
     * 
     * @return DAOSession.
     */
    public static DAOSession createDAOSession() {
        // Each call starts a new session on the shared manager, and the caller is responsible for
        // that session.
        return getJDBCDAOManager().startSession();
    }

    /**
     * op为printer_offset
     */
    public String actionOP() {
        return "printer_offset";
    }

    /**
     * 设置打印偏移动作套件
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new SetPrinteroffsetOpenAction(),
            new SetPrinteroffsetSubmitAction()};

    /**
     * 分发打印偏移相关的请求
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
            throws Exception {
    	// This call makes sure the tables exist before an action can query them.
    	DBInitialHolder.ensureTables();

        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }

    // 建立打印偏移所需的数据表
    private static class DBInitialHolder {
        // 调用即触发类的初始化(只取DBInitialHolder.class不会), 表只建一次
        static void ensureTables() {
        }

        static {
            // Any error is only logged, so the holder class still finishes initializing, and no
            // later call tries to create the tables again.
            PrintOffsetTables pt = new PrintOffsetTables();
            Connection conn = null;
            try {
                conn = FineDB.getDB().createConnection();
                pt.generatorModuleTables(conn);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
				// The connection is closed whether or not table creation succeeded, and a failed
				// close is logged as well.
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
            }
        }
    }

    /**
     * 根据会话信息取得打印偏移
     * 
     * @param sessionIDInfor
     * @return 偏移数组，长度为2
     */
    public float[] getOffsetBySessionIDInfor(ReportSessionIDInfor sessionIDInfor) {
    	// The lookup needs the tables, so it also triggers their one-time creation.
    	DBInitialHolder.ensureTables();
        // A new Type is passed in and then discarded, so the caller gets only the offset pair.
        return SetPrinteroffsetOpenAction.getSmartReportPrinterOffset(sessionIDInfor.getRemoteAddress(),
                                                                      sessionIDInfor.getWebTitle(), new Type());
    }
}
