/*
 * Answers the "get_operator" command by loading the process named by processId, looking up each of
 * its nodes by parsed id, and writing the nodes' operators to the response as one JSON array. If
 * processId is absent, or no process matches it, the array is empty.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetOperatorAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		String processIdStr = WebUtils.getHTTPRequestParameter(req, "processId");
		String byNodeStr = WebUtils.getHTTPRequestParameter(req, "byNode");
		// Boolean.valueOf is true only for "true", in any letter case, so any other value leaves
		// byNode false.
		boolean byNode = byNodeStr != null && Boolean.valueOf(byNodeStr);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		if(processIdStr!=null){
			long id = Long.parseLong(processIdStr);
			ReportProcess rp = ReportProcessDAO.getInstance().findByID(id);
			String[] idArr = rp == null ? new String[0] : rp.getNodesArr();
			for(int i=0;i<idArr.length;i++){
				long nodeId = Long.parseLong(idArr[i]);
				ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
				JSONArray jsonArray = node.getAllOperator();
				// With byNode, each node's operators stay grouped. For example, nodes with
				// operators [a,b] and [c] give [[a,b],[c]] when byNode is true and [a,b,c]
				// otherwise.
				if(byNode){
					ja.put(jsonArray);
				} else {
					for(int j=0;j<jsonArray.length();j++){
						ja.put(jsonArray.getJSONObject(j));
					}
				}
			}
		}
		ja.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "get_operator";
	}

}
