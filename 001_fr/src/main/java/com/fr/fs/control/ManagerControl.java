/*
 * Drops platform database tables in two groups by passing a JdbcDaoProperties implementation to
 * DAOManagerFactory and calling dropTables on the resulting manager. Both groups use the
 * connection from PlatformDB and differ only in the table mappers they list, so
 * getAllObjTableMappers alone decides which tables are dropped.
 */
package com.fr.fs.control;

import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;

/**
 * 数据库表的增删的管理操作
 */
public class ManagerControl {
	
	/**
	 * Shared instance, created lazily on the first call to getInstance.
	 */
	private static ManagerControl mc;
	
	public static ManagerControl getInstance() {
		if(mc == null) {
			mc = new ManagerControl();
		}
		
		return mc;
	}
	
	/**
	 * 释放所有Entry表之外的其他表
	 * @throws Exception
	 */
	public void dropAllTablesExceptEntry() throws Exception {
		// NEProperty covers user, role, post, module, department, privilege, favorite and ad hoc
		// report tables, and none of the entry tables.
		DAOManager manager = DAOManagerFactory.createJDBCDAOManager(new NEProperty());
		manager.dropTables();
	}
	
    /**
     * 释放所有的Entry表
     * @throws Exception
     */
    public void dropAllEntryTables() throws Exception {
        // Covers only the entry tables listed in EProperty.
        DAOManager manager = DAOManagerFactory.createJDBCDAOManager(new EProperty());
        manager.dropTables();
    }
	
	/**
	 * 数据库表操作需要的配置
	 *
	 */
	private static class NEProperty implements JdbcDaoProperties{
	
		/**
		 * Both property classes return the same PlatformDB connection.
		 */
		public JDBCDatabaseConnection createDataBaseConnection() {
			return PlatformDB.getDB();
		}

		/**
		 * 需要处理的表
		 */
		public ObjectTableMapper[] getAllObjTableMappers() {
			// Adding a mapper to this array makes dropAllTablesExceptEntry drop that table as
			// well.
			return new ObjectTableMapper[]{
					EntityDAOConstants.USER.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER,
					EntityDAOConstants.POST.TABLE_MAPPER,
					EntityDAOConstants.MODULE.TABLE_MAPPER,
					EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEENTRYPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEENTRYPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEMODULEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEMODULEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEESPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEESPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.FAVORITENODE.TABLE_MAPPER,
					EntityDAOConstants.ADHOCREPORTNODE.TABLE_MAPPER
			};
		}
			
	}
	
	private static class EProperty implements JdbcDaoProperties{
		
		public JDBCDatabaseConnection createDataBaseConnection() {
			return PlatformDB.getDB();
		}

		public ObjectTableMapper[] getAllObjTableMappers() {
			// Lists seven entry tables: folder, reportlet, file, URL, analysis, BI report and
			// report process.
			return new ObjectTableMapper[]{
					FolderEntry.TABLE_MAPPER,
					ReportletEntry.TABLE_MAPPER,
					FileEntry.TABLE_MAPPER,
					URLEntry.TABLE_MAPPER,
					AnalysisEntry.TABLE_MAPPER,
					BIReportEntry.TABLE_MAPPER,
					ReportProcessEntry.TABLE_MAPPER
			};
		}
		
	}
}
