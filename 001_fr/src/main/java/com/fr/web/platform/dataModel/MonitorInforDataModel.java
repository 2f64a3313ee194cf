/*
 * Builds a monitoring snapshot from several sources. It lists the current visits as rows of name,
 * IP, user and start time, and counts the distinct user names. It also reports JVM memory in
 * megabytes and the connection pool lines joined with <br>. The model is read-only, and store does
 * nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.data.pool.MemoryConnection;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.util.List;

/**
 * 监控数据Model
 * 
 */
public class MonitorInforDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		// 记录不同名用户的数量
		int i = 0;
		int usercount = 0;
		
		// 已经登录的用户的信息
		List visitinforList = BaseUtils.getVisitInforFromSession();
		JSONArray visitinforJA = new JSONArray();
		// For each record, the inner loop scans earlier records for the same user. j reaches i
		// only when none matches, so each distinct name counts once; users a, b, a give usercount
		// 2.
		for (i = 0; i < visitinforList.size(); i++) {
			int j = 0;
			JSONObject joi = (JSONObject) visitinforList.get(i);
			for (j = 0; j < i; j++) {
				JSONObject joj = (JSONObject) visitinforList.get(j);
				if (joi.getString("user").equals(joj.getString("user"))) {
					break;
				}
			}
			if (i == j) {
				usercount++;
			}
			// IPv6 and IPv4 loopback addresses are rewritten to localhost in the record itself
			// before it is copied into the row.
			if (joi.getString("ip").equals("0:0:0:0:0:0:0:1") || joi.getString("ip").equals("127.0.0.1")) {
				joi.put("ip", "localhost");
			}
			JSONArray ja = new JSONArray();
			ja.put(joi.getString("name"));
			ja.put(joi.getString("ip"));
			ja.put(joi.getString("user"));
			ja.put(joi.getString("startTime"));
			visitinforJA.put(ja);
		}
		formdata.put("usercount", usercount);
		formdata.put("visitinfor", visitinforJA);
		
		// Session数量的JSONObject对像
		JSONObject sessioncountJO = new JSONObject();
		
		// A collection is requested first so the free figure reflects live data more closely.
		// Values are integer-divided to MB, so 1.5 MB shows as 1MB.
		System.gc();
		Runtime r = Runtime.getRuntime();
		formdata.put("FreeMemory", new Long(r.freeMemory()/1024/1024)+"MB");
		formdata.put("TotalMemory", new Long(r.totalMemory()/1024/1024)+"MB");
		formdata.put("MaxMemory", new Long(r.maxMemory()/1024/1024)+"MB");

		
		// 数据库连接池
		JSONObject poolInfoJO = new JSONObject();
		String[] connections = MemoryConnection.getConnectionInfo();
		formdata.put("poolInfo", StableUtils.join(connections, "<br>"));
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
	}
}
