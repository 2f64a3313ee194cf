/*
 * Serves every stored report process as combo-box data, returning without writing anything when
 * the current user is invalid. FilterComboBoxData drives the output: its process call uses the
 * overridden getJSONData, which builds the entries.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.form.data.FilterComboBoxData;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的流程, 以下拉框数据的形式返回.
 */
public class ReportProcessGetProcessItemsAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		long currentUserId = ProcessUtils.getCurrentUserId(req);
		if (ProcessUtils.invalidUser(currentUserId)) {
			return;
		}
		new FilterComboBoxData() {
			@Override
			protected JSONArray getJSONData() {
				JSONArray ja = new JSONArray();
				try {
					List list = ReportProcessDAO.getInstance().findAll();
					int len = list.size();
					for (int i = 0; i < len; i++) {
						ReportProcess rp = (ReportProcess) list.get(i);
						// Each entry pairs the process name as "text" with its id as "value". If
						// findAll or a put throws, the error message is logged and the entries
						// built so far are returned.
						JSONObject jo = new JSONObject();
						jo.put("text", rp.getName());
						jo.put("value", rp.getId());
						ja.put(jo);
					}
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage());
				}
				return ja;
			}}.process(req, res);
	}

	public String getCMD() {
		return "get_process_items";
	}
}
