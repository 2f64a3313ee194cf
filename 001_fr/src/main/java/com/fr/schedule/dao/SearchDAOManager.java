/*
 * Builds and caches, as a class-wide singleton, the JDBC DAOManager from ScheduleDAOProperties. On
 * the first call it checks the manager's tables and then creates the Quartz and schedule module
 * tables on a platform database connection.
 */
package com.fr.schedule.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.general.FRLogger;
import com.fr.schedule.tables.ScheduleTables;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;

public class SearchDAOManager {
    private static DAOManager manager = null;
    private static FRLogger log = FRLogger.getLogger();

    /**
     * Each call starts a new session, so the first session created also triggers the manager setup
     * and table generation.
     */
    public static DAOSession createSession() {
        return getJDBCDAOManager().startSession();
    }

    /**
     * Because the method is synchronized, only one thread at a time can run the null check and the
     * table setup.
     */
    public static synchronized DAOManager getJDBCDAOManager() {
        if (manager == null) {
            ScheduleDAOProperties daoP = ScheduleDAOProperties.getInstance();

            // The manager is stored before the table checks run. If they fail, the error is
            // logged and the cached manager is cleared so a later call checks again.
            manager = DAOManagerFactory.createJDBCDAOManager(daoP);

            try {
                manager.checkTables();

                // The connection is closed in the finally block even if table generation throws;
                // that error then reaches the catch below.
                Connection cn = PlatformDB.getDB().createConnection();
                try {
                    QuartzTables qt = new QuartzTables();
                    ScheduleTables st = new ScheduleTables();
                    qt.generatorModuleTables(cn);
                    st.generatorModuleTables(cn);
                } finally {
                    DBUtils.closeConnection(cn);
                }
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
                DAOManager unchecked = manager;
                manager = null;
                return unchecked;
            }

        }
        return manager;
    }
}
