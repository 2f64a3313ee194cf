/*
 * Gives the DAO layer the connection and table mapping for process tasks. The connection is the
 * platform database, and the only mapper registered is ProcessTask's.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.process.reportprocess.ProcessTask;

/**
 * 流程任务(FR_REPORT_PROCESS_TASK)存在平台数据库中.
 */
public class ProcessTaskJDBCProperties implements JdbcDaoProperties {

	/**
	 * 创建数据库连接.
	 *
	 * @return 平台数据库连接.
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
		// A one-element array, so this configuration maps ProcessTask objects and nothing else.
		return new ObjectTableMapper[]{ProcessTask.TABLE_MAPPER};
	}
}
