/*
 * Lazily builds one shared JDBC connection for an HSQLDB file database under the current
 * environment's path. getDB is synchronized, so concurrent first calls create it only once.
 */
package com.fr.web.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.StableUtils;

/**
 * 服务器内置的数据库：工作目录(WEB-INF)下finedb文件夹中的HSQLDB文件数据库，
 * 存放打印偏移、平台、定时调度、流程等服务器自己的数据表
 */
public class FineDB {

	public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
	public static final String FOLDER = "finedb";
	public static final String NAME = "db";

	private static JDBCDatabaseConnection db = null;

	private FineDB() {
	}

	/**
	 * 内置数据库的连接，第一次使用时按当前工作目录生成
	 *
	 * @return 数据库连接
	 */
	public static synchronized JDBCDatabaseConnection getDB() {
		if (db == null) {
			// The path is fixed at the first call. A later change of the current environment does
			// not move the database.
			String path = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), FOLDER, NAME});
			db = new JDBCDatabaseConnection(DRIVER, "jdbc:hsqldb:file:" + path, "sa", "");
		}
		return db;
	}
}
