/*
 * Returns the current user's BI report nodes as a JSON array of each node's config, sorted by
 * IndexUtils.sortReportNodesByTime, and optionally wrapped in a JSONP call.
 */
package com.fr.bi.web.action;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取分析师"我的分析"列表
 */
public class MyReportListAction extends AbstractBIAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		String callback = WebUtils.getHTTPRequestParameter(req, "callback");
		// 获取当前的用户ID
		long userId = ServiceUtils.getCurrentUserID(req);
		// A null list is treated as empty, so the response is [] rather than an error.
		List<BIReportNode> nodes = UserControl.getInstance().getBIReportNodes(userId);
		if (nodes == null) {
			nodes = new ArrayList<BIReportNode>();
		}
		IndexUtils.sortReportNodesByTime(nodes);
		JSONArray ja = new JSONArray(); 
		for(Iterator<BIReportNode> iter = nodes.iterator(); iter.hasNext();){
			BIReportNode node = iter.next();
			ja.put(node.createJSONConfig());
		}
		// 只接受合法的JS函数名作为回调, 防止脚本注入
		if(callback != null && callback.matches("[A-Za-z0-9_$.]+")){
			// Backslashes are escaped before quotes so the escapes added for quotes are not
			// doubled; a value it's becomes it\'s inside the single-quoted argument.
			WebUtils.printAsString(res, callback + "('" + ja.toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
		} else {
			WebUtils.printAsString(res, ja.toString());
		}
	}

	@Override
	public String getCMD() {
		return "get_my_report_list";
	}
}
