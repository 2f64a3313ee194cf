/*
 * Returns the report access log between the requested startTime and endTime as JSON, for users
 * with the access-info privilege. The times go in as the START_TIME and END_TIME parameters of a
 * calculator namespace, and the log table data is evaluated against it. actionCMD resets the two
 * fields, then getInfos walks the rows. It adds one JSON item per row to ja and counts visits per
 * path and operation type in statisticsInfos. Last, getstatisticsTimes flattens those counts, so
 * it must run after getInfos.
 */
package com.fr.fs.web.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.log.ReportOpDetailTableData;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetVisitorInfoAction extends ActionNoSessionCMD {
	/**
	 * Filled by getInfos, one JSON object per log row, in row order.
	 */
	private JSONArray ja; //访问路径等信息
	/**
	 * Maps each path to an inner map from operation type (Integer) to visit count (Integer).
	 */
	private Map statisticsInfos; //统计信息　格式 　path|type|times
    @Override
	public String getCMD() {
		return "getVisitorInfo";
	}
    @Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasAccessInfoModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ReportOpDetailTableData tableData = new ReportOpDetailTableData();
        HashMap parameterMap = new HashMap();
        parameterMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "startTime"));
        parameterMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "endTime"));
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameterMap);
        Calculator ca = Calculator.createCalculator();
        ca.pushNameSpace(ns);
		DataModel dataModel = tableData.createDataModel(ca);
		JSONObject result = new JSONObject();
		// Both fields are rebuilt on each request, so counts from an earlier call are not carried
		// over.
		ja = new JSONArray();
		statisticsInfos = new HashMap();
		getInfos(dataModel);
		result.put("infos", ja);
		result.put("statisticsInfos", getstatisticsTimes());
		writer.print(result.toString());
		writer.flush();
		writer.close();		
	}

    /**
     * The columns are read by position: 0 path, 1 log time, 2 ip, 3 operation type, 4 user role, 5
     * username. Column 3 must parse as an int, and column 5 must not be null.
     */
    private void getInfos(DataModel dataModel) throws Exception{
    	int len = dataModel.getRowCount();
    	for(int i = 0; i < len; i++){
    		JSONObject item = new JSONObject();
    		String path = String.valueOf(dataModel.getValueAt(i, 0));
    		int opType = Integer.parseInt(String.valueOf(dataModel.getValueAt(i, 3)));
        	//call statistics method
    		statisticsTimes(path, opType);
    		item.put("path", path);
    		String logtime = String.valueOf(dataModel.getValueAt(i, 1));
    		// Keeps the first 19 characters of the time text, so the value must be at least that
    		// long.
    		item.put("logtime", logtime.substring(0, 19));
    		item.put("ip", dataModel.getValueAt(i, 2));
    		item.put("opType", opType);
    		item.put("userrole", dataModel.getValueAt(i, 4));
			String username = dataModel.getValueAt(i, 5).toString();
			User user = UserControl.getInstance().getByUserName(username);
			// The login name goes in brackets, with the real name in front when the user is known.
			// So "u1" with real name "R" becomes "R(u1)", and an unknown user stays "(u1)".
			username = "(" + username +")";
			if(user != null){
				username = user.getRealname() + username;
			}
    		item.put("username", username);
    		ja.put(item);
    	}
    }
    
    /**
     * Take the rows ("a",1), ("a",1), ("a",2). They leave statisticsInfos as {"a": {1:2, 2:1}}.
     * The first visit of a path or type starts its count at 1.
     */
    private void statisticsTimes(String path,int opType){
    	if(statisticsInfos.containsKey(path)){ //存在路径的记录
    		Map path_types = (Map) statisticsInfos.get(path);
    		if(path_types.containsKey(new Integer(opType))){ //访问该路径的该类型的文件已存在 可累加次数
    			Integer type_times = (Integer) path_types.get(new Integer(opType));
    			int t_times = type_times.intValue();
    			t_times += 1;
    			path_types.put(new Integer(opType), new Integer(t_times));
    		}else{ //访问该路径的该类型的文件还没记录
    			path_types.put(new Integer(opType), new Integer(1)); //初始化为1
    		}
    	}else{ //没有路径的记录
    		Map path_types = new HashMap();
    		path_types.put(new Integer(opType), new Integer(1));
    		statisticsInfos.put(path, path_types);
    	}
    }

    /**
     * Writes one {path, opType, times} object per path and type pair. The earlier example gives
     * ("a",1,2) and ("a",2,1). The order follows HashMap iteration, so it is unspecified.
     */
    public JSONArray getstatisticsTimes() throws Exception {
    	JSONArray statisticsTimes = new JSONArray();
        Iterator it = statisticsInfos.entrySet().iterator();
        while(it.hasNext()){
        	Map.Entry entry = (Map.Entry) it.next();
        	String path = String.valueOf(entry.getKey());
        	Map type_times = (Map) entry.getValue();
        	Iterator innerIt = type_times.entrySet().iterator();
        	while(innerIt.hasNext()){
        		Map.Entry innerEntry = (Map.Entry) innerIt.next();
        		int opType = Integer.parseInt(String.valueOf(innerEntry.getKey()));
        		int times = Integer.parseInt(String.valueOf(innerEntry.getValue()));
        		JSONObject item = new JSONObject();
        		item.put("path", path);
        		item.put("opType", opType);
        		item.put("times", times);
        		statisticsTimes.put(item);
        		}
        	}
        return statisticsTimes;
    }
}
