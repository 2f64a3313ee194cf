/*
 * Serves the "seejob" command, which opens the report or form for a process executor filled from
 * its row in the process system table. The executor id from the request is stored on the HTTP
 * session and in the parameter map under both processExecutorID and FR_SYSTEM_ID. The process
 * definition comes from the cached executor or, failing that, from ProcessDefineCache by the
 * processid parameter. dealWithWeblet copies the row into the map and chooses a weblet by the
 * stored nextTask value.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.ActorFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 查看流程执行对应的报表或表单
 */
public class ProcessExecuteSeeJobAction extends ActionNoSessionCMD {

	public ProcessExecuteSeeJobAction() {
		super();
	}

	/**
	 * get CMD
	 * 
	 * @return cmdName.
	 */
	public String getCMD() {
		return "seejob";
	}

	/**
	 * 执行 Action CMD
	 * 
	 * @param req
	 *            HTTP请求
	 * @param res
	 *            HTTP响应
	 * @exception Exception
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if(userid == ServiceUtils.noAuthenticatedUser) {//没有经过登录认证。
			FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
			//返回权限错误页。
			return;
		}
		long id = Long.valueOf(
				WebUtils.getHTTPRequestParameter(req, "processexecutorid"))
				.longValue();

		// getSession(false) creates no session; without an existing one, the id reaches the weblet
		// only through the map.
		HttpSession httpSession = req.getSession(false);
		if (httpSession != null) {
			httpSession.setAttribute("FR_SYSTEM_ID", new Long(id));
		}

		ProcessOB po;
		ProcessExecutor pe = ProcessExecutorCache.getInstance()
				.getProcessExecutorByID(id);
		if (pe != null) {
			po = pe.getProcessDefine();
		} else {
			//如果打开流程执行时，流程执行器已经销毁，根据id找不到流程执行器。则处理启动资源，再去查询
			long processid;
			try {
				processid = Long.valueOf(
						WebUtils.getHTTPRequestParameter(req, "processid"))
						.longValue();
			} catch (Exception e) {
				// A missing or non-numeric processid falls back to process definition 1.
				processid = 1;
			}
			po = ProcessDefineCache.getInstance().getProcessByID(processid);
		}
		dealWithWeblet(req, res, po, id);
	}

	private void dealWithWeblet(HttpServletRequest req,
			HttpServletResponse res, ProcessOB po, long id) throws Exception {
		Connection connection = getConnection();
		Map map = new HashMap();
		map.put("processExecutorID", new Long(id));
		map.put("FR_SYSTEM_ID", new Long(id));
		map.put("currentUser", new Long(ServiceUtils.getCurrentUserID(req)));
		ResultSet rs = null;
		try {
			rs = executeQuery(po, id, connection);
			ResultSetMetaData rd = rs.getMetaData();

			// Only the first matching row is copied. Column names are upper-cased, so a column
			// called nextTask is read back under the key NEXTTASK.
			if (rs.next()) {
				for (int i = 1; i <= rd.getColumnCount(); i++) {
					map.put(rd.getColumnName(i).toUpperCase(), rs.getObject(i));
					}
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			// On failure the error is logged, the connection is rolled back and the exception is
			// rethrown. The finally block closes the result set, its statement and the connection.
			connection.rollback();
			throw e;
		} finally {
			if (rs != null) {
				try {
					Statement st = rs.getStatement();
					rs.close();
					if (st != null) {
						st.close();
					}
				} catch (Exception ignore) {
				}
			}
			DBUtils.closeConnection(connection);
		}

		Object nextTask = map.get("nextTask".toUpperCase());
		// No matching row, or a row whose nextTask is null, ends in an exception.
		if (nextTask == null) {
			throw new Exception("No nextTask found for process executor " + id);
		}
		String reportName = nextTask.toString();
		Weblet let = null;
		// A name ending in cpt opens as a write-mode FSReportlet whose display name is the last
		// path segment; with separator /, a/b/c.cpt gives c.cpt. Pattern.quote keeps a backslash
		// separator from being read as a regex escape. Any other name opens a ProcessFormlet
		// weblet.
		if (reportName.endsWith("cpt")) {
			String path = reportName;
			String name = path;
			if (name.indexOf(File.separator) > -1) {
				String[] separatenames = reportName.split(Pattern.quote(File.separator));
				name = separatenames[separatenames.length - 1];
			}
			let = new FSReportlet(path, name, map, ActorFactory.getActor("write"));
		} else {
			let = StableFactory.createWeblet("ProcessFormlet", reportName, map);
		}
		WebletDealWith.dealWithWeblet(req, res, let, false);

	}

	/**
	 * Returns an open ResultSet, which the caller must close together with its statement; the
	 * statement is closed here only if executing the query throws.
	 */
	private ResultSet executeQuery(ProcessOB po, long taskid,
			Connection connection) throws Exception {
		Dialect dialect = DialectFactory.generateDialect(connection);
		String tableName = "FR_T_" + po.getSystem().getSystemName().toUpperCase();

		Table table = new Table(tableName);
		Select select = new Select(table, dialect);
		Where where = new Where();
		where.addColumn("FR_SYSTEM_ID", new Long(taskid));
		select.setWhere(where);
		PreparedStatement ps = select.createPreparedStatement(connection);
		try {
			return ps.executeQuery();
		} catch (Exception e) {
			ps.close();
			throw e;
		}
	}

	private Connection getConnection() throws Exception {
		return PlatformDB.getDB().createConnection();
	}
}
