/*
 * Handles command schedule_monitorquery, which reads log rows from the fr_schedulerecord table and
 * returns them as a JSON array. actionCMD turns the request parameters into a date window and a
 * list of task names. getQuery builds a parameterised SQL string whose placeholders match that
 * list, and getTypeWhere picks the record types the flag selects. Parameters are bound in the
 * order start date, end date, then each task name, so getQuery's placeholder layout and the
 * binding loop in actionCMD must stay in step.
 */
package com.fr.schedule.web;

import com.fr.data.core.db.DBUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询定时调度任务监控表的信息
 * 
 * taskname 任务名称，多个以逗号分隔
 * issapsyn 区分定时任务还是同步任务 (true | false)
 * startdate, enddate 查询的时间范围
 * 
 * 返回查询的调度任务(或定时同步)的信息
 * taskname
 * type 
 * logtime
 * msg
 * detailmsg
 * trace
 * */

public class ScheduleMonitorQueryAction extends ActionNoSessionCMD {
	
	/**
	 * Query failures are logged here at INFO level with only the exception message.
	 */
	private FRLogger log = FRLogger.getLogger();
	
	@Override
	public String getCMD() {
		return "schedule_monitorquery";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskName = WebUtils.getHTTPRequestParameter(req, "taskname");
		// Only the exact string true selects SAP sync records; any other value, or none, selects
		// scheduled-task records.
		boolean isSAPSyn = "true".equals(WebUtils.getHTTPRequestParameter(req, "issapsyn"));
		String[] taskNameArray = new String[0];
		// The comma-separated names are kept in taskNameArray for binding, and taskName is
		// rewritten to a matching placeholder list, so a,b,c becomes ?,?,? . A blank value leaves
		// the array empty and adds no name filter.
		if(StringUtils.isNotBlank(taskName)) {
			taskNameArray = taskName.split(",");
			taskName = "";
			for(int i = 0; i < taskNameArray.length; i++) {
				taskName += "?";
				if(i < taskNameArray.length - 1) {
					taskName += ",";
				}
			}
		}
		/*
		 * 结束日期加1天，使查询包含结束日期当天的记录
		 */
		String startDate = WebUtils.getHTTPRequestParameter(req, "startdate");
		String endDate = WebUtils.getHTTPRequestParameter(req, "enddate");
		// The default Calendar is lenient, so adding one to DATE at a month or year end rolls into
		// the next month or year before DATEFORMAT2 formats it.
		if(StringUtils.isNotBlank(endDate)) {
			Calendar c = Calendar.getInstance();  
			c.setTime(DateUtils.string2Date(endDate, false));
			c.set(Calendar.DATE,c.get(Calendar.DATE)+1);
			endDate = DateUtils.DATEFORMAT2.format(c.getTime());  
		}
		// A blank start date falls back to a zero timestamp string as the lower bound.
		if(StringUtils.isBlank(startDate)) {
			startDate = "0000-00-00 00:00:00";
		}
		// A blank end date falls back to the current time in the same pattern; this value is not
		// shifted by a day.
		if(StringUtils.isBlank(endDate)) {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			endDate = dateformat.format(new Date());
		}
		String querySQL = getQuery(taskName, isSAPSyn);
		Connection connection = null;
		PreparedStatement statement = null;
		JSONArray result = new JSONArray();
		try {
			connection = DBRecordManager.getDB().createConnection();
			DBRecordManager.getInstance().checkTables(connection);
			statement = connection.prepareStatement(querySQL);
			statement.setString(1, startDate);
			statement.setString(2, endDate);
			// Task names start at parameter index 3 because indexes 1 and 2 hold the start and end
			// bounds.
			for(int i = 0; i < taskNameArray.length; i++) {
				statement.setString(i + 3, taskNameArray[i]);
			}
			ResultSet rs = statement.executeQuery();
			while(rs.next()) {
				JSONObject jo = new JSONObject();
				jo.put("taskname", rs.getString("tname"));
				// type is emitted as a number, while logtime is read as a string, so the JSON
				// carries the database's text form of the time.
				jo.put("type", rs.getShort("type"));
				jo.put("msg", rs.getString("msg"));
				jo.put("detailmsg", rs.getString("detailmsg"));
				jo.put("trace", rs.getString("trace"));
				jo.put("logtime", rs.getString("logtime"));
				result.put(jo);
			}
			PrintWriter printWriter = WebUtils.createPrintWriter(res);
			printWriter.print(result.toString());
			printWriter.flush();
			printWriter.close();
		} catch(Exception e){
			log.log(Level.INFO, e.getMessage());
		} finally {
			// A failed statement close is ignored, so the connection is still released afterwards.
			if(statement != null) {
				try {
					statement.close();
				} catch(Exception ignore) {
				}
			}
			DBUtils.closeConnection(connection);			
		}
	}

	/*
	 * 拼查询SQL，参数依次为开始时间、结束时间和任务名称
	 * */
	private String getQuery(String taskName, boolean isSAPSyn) {
		// taskName must already be the placeholder list built by actionCMD, because it is pasted
		// into the in clause verbatim. The time window is half-open, with the start inclusive and
		// the end exclusive, and rows come newest first by logtime.
		StringBuffer sb = new StringBuffer();
		sb.append("select ")
				.append("tname").append(", ")
				.append("type").append(", ")
				.append("logtime").append(", ")
				.append("msg").append(", ")
				.append("detailmsg").append(", ")
				.append("trace").append(" ")
				.append("from ")
				.append("fr_schedulerecord")
				.append(" where ")
				.append(this.getTypeWhere(isSAPSyn))
				.append(" and ")
				.append("logtime").append(" >= ?")
				.append(" and ")
				.append("logtime").append(" < ? ")
				.append(StringUtils.isBlank(taskName) ? "" : " and tname in (" + taskName + ") ")
				.append(" order by ")
				.append("logtime")
				.append(" desc")
				.append(" ;");
		return sb.toString();
	}
	
	/*
	 * 判断是定时任务还是同步任务
	 * */
	private String getTypeWhere(boolean isSAPSyn) {
		// isSAPSyn true yields type in (9,10) and false yields type in (7,8); these values are
		// written into the SQL, not bound as parameters.
		StringBuffer sb = new StringBuffer();
		sb.append("type");
		sb.append(" in (");
		if(isSAPSyn) {
			sb.append(9)
				.append(",")
				.append(10);		
		} else {
			sb.append(7)
				.append(",")
				.append(8);			
		}
		sb.append(")");
		return sb.toString();
	}
}
