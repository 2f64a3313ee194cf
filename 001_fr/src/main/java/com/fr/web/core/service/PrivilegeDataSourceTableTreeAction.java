/*
 * Answers with a JSON array of tree nodes, one for each connection name that DatasourceManager
 * iterates over, and reads nothing from the request.
 */
package com.fr.web.core.service;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.privilege.allocation.TTNode;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取数据源信息列表
 * 
 */
public class PrivilegeDataSourceTableTreeAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "pe_ds_tree";
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 获取数据源
		List dsNodeList = new ArrayList();
		DatasourceManager dm = DatasourceManager.getInstance();
		Iterator it = dm.getConnectionNameIterator();
		// Ids count from 1 in iterator order, so three connections get ids 1, 2 and 3, each stored
		// as a string.
		int index = 1;
		while(it.hasNext()){
			TTNode tt = new TTNode();
			// String.valueOf turns a null name into the text null instead of throwing.
			tt.setText(String.valueOf(it.next()));
			tt.setId(index + "");
			index++;
			dsNodeList.add(tt);
		}
		JSONArray ja = TTNode.toJSONArray(dsNodeList);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}
}
