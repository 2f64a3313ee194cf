/*
 * Builds a JSON reply with two parts. The first is appinfo, an object keyed by the first column of
 * the version info table data. The second is functionlist, an array of name and support pairs
 * taken from the function list table data. Each model is created with its own fresh calculator and
 * read row by row from index 0.
 */
package com.fr.web.core.service;

import com.fr.data.VersionInfoTableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.console.FunctionListTableData;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetRegisterInfoAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "sc_get_registerinfo";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo=new JSONObject();
		PrintWriter pr=WebUtils.createPrintWriter(res);
		
		//获取注册信息
		VersionInfoTableData vitd = new VersionInfoTableData();
		DataModel dm = vitd.createDataModel(Calculator.createCalculator());
		JSONObject appjo = new JSONObject();
		int len = dm.getRowCount();
        for(int i=0; i<len; i++){
            // Column 0 is converted to text to serve as the key, and column 1 is stored as that
            // key's value.
            appjo.put(String.valueOf(dm.getValueAt(i, 0)), dm.getValueAt(i, 1));
        }
        
        //获取函数列表
        JSONArray functionLists = new JSONArray();
        FunctionListTableData fltd = new FunctionListTableData();
        DataModel fdm = fltd.createDataModel(Calculator.createCalculator());
        int len1 = fdm.getRowCount();
        for(int i=0; i<len1; i++){
        	JSONObject functionjo = new JSONObject();
        	// Each function row becomes one object, and the array keeps the rows in model order.
        	functionjo.put("name", fdm.getValueAt(i, 0));
        	functionjo.put("support", fdm.getValueAt(i, 1));
        	functionLists.put(functionjo);
        }
		
        JSONObject result = new JSONObject();
        // The reply object holds both parts under the keys appinfo and functionlist.
        result.put("appinfo", appjo);
        result.put("functionlist", functionLists);
        
        
		pr.print(result);
		pr.flush();
		pr.close();
	}
}
