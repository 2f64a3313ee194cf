/*
 * Pure delegate: each call returns the connection object that FineDB.getDB hands out.
 */
package com.fr.web.core.db;

import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * 平台(权限、定时调度、流程、打印偏移等)数据表所在的数据库，即服务器内置的FineDB
 */
public class PlatformDB {

	private PlatformDB() {
	}

	/**
	 * @return 平台数据库的连接
	 */
	public static JDBCDatabaseConnection getDB() {
		return FineDB.getDB();
	}
}
