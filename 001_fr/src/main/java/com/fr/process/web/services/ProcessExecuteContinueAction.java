/*
 * Handles the "continue" command for a running process executor. It checks that the caller is
 * authenticated and finds the executor in ProcessExecutorCache by the request's id. It then writes
 * the submitted parameters into the system table named FR_T_ plus the upper-cased system name, and
 * hands control to the current form task's continueTask. saveOrUpdate chooses between INSERT and
 * UPDATE by looking for a row whose FR_SYSTEM_ID matches the key. Plain process parameters become
 * their own columns. Fields of multi-field parameters are gathered into each such parameter and
 * stored as a JSON array string, and the next task's report name goes into the nextTask column.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.EndTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程执行
 */
public class ProcessExecuteContinueAction extends ActionNoSessionCMD {

	public ProcessExecuteContinueAction() {
		super();
	}

	/**
	 * get CMD
	 * 
	 * @return cmdName.
	 */
	public String getCMD() {
		return "continue";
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
		// A missing or non-numeric id makes Long.valueOf throw NumberFormatException before any
		// other check runs.
		long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"))
				.longValue();
		long userid = ServiceUtils.getCurrentUserID(req);
		if (userid == ServiceUtils.noAuthenticatedUser) {
			FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
			return;
		}
		ProcessExecutor pe = ProcessExecutorCache.getInstance()
				.getProcessExecutorByID(id);
		// An executor that is no longer cached is reported to the client as "close", and nothing
		// is saved.
		if (pe == null) {
			ProcessServiceUtils.writeBack(res, "close");
			return;
		}
		// Persisting comes first; if it throws, the exception propagates and the task is not
		// continued.
		saveOrUpdate(pe, req);
		
		// 当前任务名为空时，取请求中指定的任务名
		String currentTaskName = pe.getCurrentTaskName();
		if (currentTaskName == null) {
			currentTaskName = WebUtils.getHTTPRequestParameter(req, "taskname");
		}
		
		// The cast expects the named task to be a FormTask. A name with no task returns null and
		// ends the request without writing a reply.
		FormTask ft = (FormTask) pe.getTask(currentTaskName);//判空
		if (ft == null) {
			return ;
		}
		// A fresh ProceedInfo is built from the request here, separate from the one saveOrUpdate
		// builds for itself.
		ProceedInfo proceedInfo = ProceedInfo.createProceedInfoWithID(req);
		ft.continueTask(pe, userid, proceedInfo);

		ProcessServiceUtils.writeBack(res, "success");
	}

	/**
	 * 升级或者新建
	 * 
	 * @param pe
	 *            流程执行器
	 * @param req
	 *            HTTP请求
	 */
	private synchronized void saveOrUpdate(ProcessExecutor pe,
			HttpServletRequest req) throws Exception {

		// The method is synchronized on this action instance, so saves going through the same
		// instance run one at a time.
		SystemOfProcesses system = pe.getProcessDefine().getSystem();
		// For example, a system named order writes to table FR_T_ORDER.
		String tableName = "FR_T_" + system.getSystemName().toUpperCase();
		ProceedInfo pi = ProceedInfo.createProceedInfoWithID(req);
		Connection connection = getConnection();
		Object IDvalue = null;
		// When the request carries an id, that string is the row key. Otherwise the system's
		// auto-increase parameter supplies the key and is advanced: a value of 7 is used and 8 is
		// stored for the next row.
		if (WebUtils.getHTTPRequestParameter(req, "id") != null) {
			IDvalue = WebUtils.getHTTPRequestParameter(req, "id");
		} else {
			IDvalue = system.getAutoIncreasePara().getValue();
			system.getAutoIncreasePara().setValue(
					new Integer(Integer.parseInt(IDvalue.toString()) + 1));
		}

		try {
			// The transition lookup starts from the task named by the request's taskname, not from
			// the executor's current task.
			AbstractTask at = (AbstractTask) pe.getTask(WebUtils
					.getHTTPRequestParameter(req, "taskname"));

			String reportName = "";
			// Only the first transition name is consulted. An empty one leaves reportName empty,
			// so no nextTask column is written.
			if (StringUtils.isEmpty(pi.getTransitionName(0))) {
				System.out.println("不跳转只入库");
			} else {
				System.out.println("跳转 : " + pi.getTransitionName(0));
				reportName = getReportNameFromTran(pe, pi.getTransitionName(0), at);
			}

			/** 根据id判断之前是否执行过，执行过则更新，否则插入 */
			if (executeQuery(IDvalue, tableName, connection)) {
				executeUpdate(IDvalue, tableName, pi, connection, reportName, pe
						.getProcessDefine());
			} else {
				executeInsert(pi, tableName, connection, reportName, pe
						.getProcessDefine());
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			// On any failure the error is logged, the connection is rolled back and the exception
			// is rethrown; the finally block closes the connection in both paths.
			connection.rollback();
			throw e;
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	private static Connection getConnection() throws Exception {
		return PlatformDB.getDB().createConnection();
	}

	/**
	 * Reports whether a row exists whose FR_SYSTEM_ID equals the key. A key that does not parse as
	 * an int is replaced by -1, so a key of "abc" can only match a row whose id is -1.
	 */
	private boolean executeQuery(Object value, String tableName,
			Connection connection) throws SQLException {
		Dialect dialect = DialectFactory.generateDialect(connection);
		Table table = new Table(tableName);
		Select select = new Select(table, dialect);
		Where where = new Where();
		PreparedStatement ps;
		try {
			where.addColumn("FR_SYSTEM_ID", new Integer(Integer.parseInt(value
					.toString())));
		} catch (Exception ex) {
			where.addColumn("FR_SYSTEM_ID", new Integer(-1));
		}
		select.setWhere(where);
		ps = select.createPreparedStatement(connection);
		ResultSet rs = ps.executeQuery();
		boolean result = rs.next();
		// The result set is closed before its statement.
		DBUtils.closeResultSet(rs);
		DBUtils.closeStatement(ps);
		return result;
	}

	
	/**
	 * Builds one INSERT from the submitted parameters. A parameter in the process's plain
	 * parameter set, or FR_SYSTEM_ID itself, becomes its own column, typed by checkTypeForSql. Any
	 * other parameter is fed into every multi-field parameter whose field list contains its name.
	 * A parameter that matches neither is dropped.
	 */
	private void executeInsert(ProceedInfo proceedInfo, String tableName,
			Connection connection, String reportName, ProcessOB process) throws SQLException,
			JSONException {
		Dialect dialect = DialectFactory.generateDialect(connection);
		Table table = new Table(tableName);
		Insert insert = new Insert(table, dialect);
		Set multiParaNames = process.getAllMultiFieldParaName(); // 所有的多栏位参数名
		Set paraNames = process.getParaNames();
		Set relatedMultiNames = new HashSet();
		for (int i = 0, len = proceedInfo.getParaLength(); i < len; i++) {
			Parameter p = proceedInfo.getPara(i);
			if (paraNames.contains(p.getName())	|| ComparatorUtils.equals(p.getName(), "FR_SYSTEM_ID")) { // 不是多字段参数
				insert.addColumn(p.getName(), checkTypeForSql(p.getValue()), p.getValue());
			} else {
				Iterator it = multiParaNames.iterator();
				while (it.hasNext()) {
					String name = (String) it.next();
					MultiFieldParameter multiPara = (MultiFieldParameter) process
							.getParameterByName(name);
					if (multiPara.getAllFiledName().contains(p.getName())) { // 参数是否属于其中的一个
						multiPara.setSingleParaValue(p.getName(), p.getValue());
						relatedMultiNames.add(multiPara.getName());
					}
				}
			}
		}

		// Each multi-field parameter that received a field is written once, as a JSON array
		// holding only its assembled object.
		Iterator it = relatedMultiNames.iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			MultiFieldParameter multiPara = (MultiFieldParameter) process
					.getParameterByName(name);
			JSONArray ja = new JSONArray();
			ja.put(multiPara.getJSONObjectValue());
			insert.addColumn(name, Types.VARCHAR, ja.toString());
		}
		// 增加下一个Report && Task Name
		if (StringUtils.isNotBlank(reportName)) {
			insert.addColumn("nextTask", Types.VARCHAR, reportName);
		}
		insert.execute(connection);
	}

	/**
	 * Works like executeInsert, with two differences: it skips FR_SYSTEM_ID because that is the
	 * key, and it appends to multi-field columns instead of replacing them.
	 */
	private void executeUpdate(Object value, String tableName,
			ProceedInfo proceedInfo, Connection connection,
			String reportName, ProcessOB process) throws SQLException, JSONException {
		Dialect dialect = DialectFactory.generateDialect(connection);
		Table table = new Table(tableName);
		Update update = new Update(table, dialect);
		Set multiParaNames = process.getAllMultiFieldParaName(); // 所有的多栏位参数名
		Set paraNames = process.getParaNames();
		Set relatedMultiNames = new HashSet();
		for (int i = 0, len = proceedInfo.getParaLength(); i < len; i++) {
			Parameter p = proceedInfo.getPara(i);
			if (ComparatorUtils.equals(p.getName(), "FR_SYSTEM_ID")) {
				continue;
			}
			if (!paraNames.contains(p.getName())) {
				Iterator it = multiParaNames.iterator();
				while (it.hasNext()) {
					String name = (String) it.next();
					MultiFieldParameter multiPara = (MultiFieldParameter) process
							.getParameterByName(name);
					if (multiPara.getAllFiledName().contains(p.getName())) { // 参数是否属于其中的一个
						multiPara.setSingleParaValue(p.getName(), p.getValue());
						relatedMultiNames.add(multiPara.getName());
					}
				}
			} else {
				update.addColumn(p.getName(), checkTypeForSql(p.getValue()), p
						.getValue());
			}
		}

		Iterator it = relatedMultiNames.iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			PreparedStatement ps;
			MultiFieldParameter multiPara = (MultiFieldParameter) process
					.getParameterByName(name);
			// The stored column value is read first so the new object can be appended to the
			// existing JSON array; this lookup matches FR_SYSTEM_ID against the key as a string.
			Select ss = new Select(table, dialect);
			ss.addColumnName(name);
			Where where = new Where();
			where.addColumn("FR_SYSTEM_ID", value.toString());
			ss.setWhere(where);
			ps = ss.createPreparedStatement(connection);
			ResultSet rs = ps.executeQuery();
			// If no row matches, this multi-field column is left out of the update.
			if (rs.next()) { // 只会有一个
				JSONArray ja = new JSONArray();
				try {
					String columnValue = rs.getString(name);
					// Newlines in the stored text become <br/> before parsing. A null or
					// unparsable value leaves ja empty, so the column then holds just the new
					// object.
					ja = new JSONArray(columnValue.replaceAll("\n", "<br/>"));
				} catch (Exception ex) {
					//没有值呗
				}
				
				ja.put(multiPara.getJSONObjectValue());
				update.addColumn(name, Types.VARCHAR, ja.toString());
			}
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}
		// 增加下一个Report && Task Name
		if (StringUtils.isNotBlank(reportName)) {
			update.addColumn("nextTask", Types.VARCHAR, reportName);
		}
		// The key is parsed to an int as in executeQuery, with -1 used for a non-numeric key.
		Where where = new Where();
		try{
			where.addColumn("FR_SYSTEM_ID", new Integer(Integer.parseInt(value.toString())));
		} catch (Exception ex) {
			where.addColumn("FR_SYSTEM_ID", new Integer(-1));
		}
		update.setWhere(where);
		update.execute(connection);
	}

	/**
	 * Follows the transition to its target task and returns the report that task shows. Form and
	 * sub-process tasks give their own report name. An end task resolves the name through
	 * EndTask.getReportName, given the enclosing sub-process task when this executor has a parent
	 * task. Any other task type yields null.
	 */
	private String getReportNameFromTran(ProcessExecutor pe,
			String transitionName, AbstractTask lastTask) throws Exception {
		ProcessOB po = pe.getProcessDefine();
		String toTaskName = po.getToTaskName(transitionName);
		Task nextTask = po.getTask(toTaskName);

		if (nextTask instanceof FormTask) {
			return ((FormTask) nextTask).getReportName();
		} else if (nextTask instanceof SubProTask) {
			return ((SubProTask) nextTask).getReportName();
		} else if (nextTask instanceof EndTask) {
			//程序跑到这里 很有可能是在一个流程 跳了一个EndTask
			System.out.println("这是个结束节点");
			//这个时候 只能看是不是子流程
			if (pe.getParentTaskLength() > 0) {
				System.out.println("在子流程里");
				//遍历当前流程下面的全部节点
				Iterator it = pe.getTaskIterator();
				// Each iterator entry is parsed as the string id of a stored task record, and the
				// record's name is looked up on the executor. The first SubProTask whose subname
				// equals this executor's process name is taken as the enclosing node.
				while (it.hasNext()) {
					Long id = new Long((String)it.next());
					List list = Task4Database.getDaoAccess().findByKey("id", id);
					AbstractTask task = null;
					if (list.size() > 0) {
						Task4Database td = (Task4Database)list.get(0);
						task = (AbstractTask) pe.getTask(td.getName());
					}
					if (task instanceof SubProTask) {
						SubProTask spt = (SubProTask)task;
						//找到子流程节点
						if (ComparatorUtils.equals(spt.getSubname(), pe.getProcessname())) {
							System.out.println("找到子节点");
							return ((EndTask) nextTask).getReportName(spt, lastTask, pe);
						}
					}
				}
			}
			// When there is no parent task or no matching sub-process node, the end task resolves
			// the report with a null node.
			return ((EndTask) nextTask).getReportName(null, lastTask , pe);
		}
		return null;
	}

	/**
	 * Maps a value to the JDBC type code for its column. Null and any unlisted type, a Long for
	 * example, fall through to VARCHAR.
	 */
	private int checkTypeForSql(Object value) {
		if (value instanceof Integer) {
			return Types.INTEGER;
		}
		if (value instanceof Double) {
			return Types.DOUBLE;
		}
		if (value instanceof Date) {
			return Types.DATE;
		}
		if (value instanceof Boolean) {
			return Types.BOOLEAN;
		}
		return Types.VARCHAR;
	}
}
