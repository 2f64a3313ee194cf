/*
 * Answers the querytask command by searching a process's business table with conditions sent from
 * the page and returning the matching rows as JSON. actionCMD decodes the conditions, process id
 * and column list, opens a platform database connection and hands it to executeQuery, which builds
 * a parameterised select on the table tied to the process. Each result row becomes an object
 * holding FR_SYSTEM_ID, fr_process_id and the requested columns. executeQuery returns an open
 * result set, so actionCMD closes its statement and the connection.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得业务匹配信息,查询Action
 * 
 *
 */

public class ProcessTaskQueryAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "querytask";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
																		  throws Exception {
		// 获得查询条件
		com.fr.json.JSONArray ja = (com.fr.json.JSONArray) com.fr.base.BaseUtils.jsonDecode(com.fr.web.utils.WebUtils.getHTTPRequestParameter(req,
																																			   "conditions"));
		// 获得流程id
		long processid = Long.parseLong(WebUtils.getHTTPRequestParameter(req,
																		 "processid"));
		// 获得要显示的表头
		JSONArray showname = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req,
																							   "showname"));
		long userid = ServiceUtils.getCurrentUserID(req);
		// 执行查询
		Connection connection = getConnection();
		JSONArray result = new JSONArray();
		ResultSet rs = null;
		try {
			rs = executeQuery(ja, processid, userid, connection);
			while (rs.next()) {
				JSONObject jo = new JSONObject();
				// 流程实例id
				long processexeid = rs.getLong("FR_SYSTEM_ID");
				ProcessExecutorCache.getInstance().getProcessExecutorByID(processexeid);
				// 一条记录流程id+系统id是唯一标志,这样业务界面流程模块与数据库进行匹配
				jo.put("FR_SYSTEM_ID", processexeid);
				jo.put("fr_process_id", processid);
				for (int i = 0; i < showname.length(); i++) {
					// Each requested column is read by name; a null value is sent as a single
					// space, so the page gets a string for every listed column.
					String columnString = rs.getString(showname.getString(i));
					jo.put(showname.getString(i),
							columnString == null ? " " : columnString);
				}
				result.put(jo);
			}
		} catch (Exception e) {
			// Any failure while querying or reading rows is logged and the connection rolled back,
			// and the rows gathered so far are still written back, so the client receives an empty
			// or partial array rather than an error.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			connection.rollback();
		} finally {
			// The nested finally closes the connection even when closing the statement throws; the
			// statement is reached through the result set, so it is not touched here when
			// executeQuery never returned one.
			try {
				if (rs != null) {
					rs.getStatement().close();
				}
			} finally {
				DBUtils.closeConnection(connection);
			}
		}
		ProcessServiceUtils.writeBack(res, result.toString());
	}

	// 查询
	private ResultSet executeQuery(JSONArray ja, long processid, long userid,
			Connection connection) throws Exception {
		Dialect dialect = DialectFactory.generateDialect(connection);
		// 获得对应的流程
		ProcessOB po = ProcessDefineCache.getInstance()
										 .getProcessByID(processid);
		// 表名
		String tableName = "FR_T_" + po.getSystem().getSystemName().toUpperCase();
		Table table = new Table(tableName);
		Select select = new Select(table, dialect);

		// 有前台解析得到的查询条件
		Where where = new Where();

		for (int i = 0; i < ja.length(); i++) {
			// 通过前台传回的json数据还原查询条件
			String columnName = "";
			// When a condition lacks a key the defaults stay: empty column name, type 0, operator
			// 0 and a null value.
			int columnType = 0;
			// 比较类型
			int compareType = 0;
			// 需要比较的值
			Object columnValue = null;
			JSONObject jo = ja.getJSONObject(i);
			if (jo.has("field")) {
				columnName = jo.getString("field");
			}
			if (jo.has("op")) {
				compareType = jo.getInt("op");
			}
			if (jo.has("type")) {
				// 字段类型解析
				String type = jo.getString("type");
				if (ComparatorUtils.equals(type, "number")) {
					columnType = Types.DOUBLE;
				} else if (ComparatorUtils.equals(type, "date")) {
					columnType = Types.DATE;
				} else {
					// Any type string other than number or date is treated as a string column.
					columnType = DBConstants.FR_STRING;
				}
			}
			// 字段值
			if (jo.has("value")) {
				if (columnType == DBConstants.FR_NUMBER) {
					columnValue = new Double(jo.getDouble("value"));
				} else if (columnType == Types.DATE) {
					columnValue = DateUtils.string2Date(jo.getString("value"),
														false);
				} else {
					// 常量解析，目前仅支持$currentUser
					columnValue = jo.getString("value");
					// Every string value gets a calculator whose namespace maps currentUser to the
					// current user's name; only a value equal to $currentUser, ignoring case, is
					// replaced by evaluating the text after the dollar sign, so $currentUser
					// becomes that user's name.
					Calculator ca = Calculator.createCalculator();
					Map paraMap = new HashMap();
					paraMap.put("currentUser",
								UserControl.getInstance()
										   .getUser(userid)
										   .getUsername());
					ca.pushNameSpace(ParameterMapNameSpace.create(paraMap));

					if (columnValue.toString().equalsIgnoreCase("$currentUser")) {
						columnValue = ca.eval(columnValue.toString()
														 .substring(1));
					}
				}
			}
			// 构造查询参数
			where.addColumn(columnName, columnType, compareType, columnValue);
		}

		// 设置查询条件
		select.setWhere(where);

		// 执行查询
		PreparedStatement ps = select.createPreparedStatement(connection);
		try {
			// The statement is closed here only when execution fails; on success it stays open
			// behind the returned result set.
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
