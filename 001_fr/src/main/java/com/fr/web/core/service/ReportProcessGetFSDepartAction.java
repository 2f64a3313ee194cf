/*
 * Answers a combo box request with all departments. It stops without writing anything when the
 * current user fails ProcessUtils.invalidUser. The "isCheckBox" parameter picks a multi-select
 * check data handler or a single-select box handler. Both handlers get their rows from the same
 * getAllDepart call.
 */
package com.fr.web.core.service;

import com.fr.form.data.FilterComboBoxData;
import com.fr.form.data.FilterComboCheckData;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetFSDepartAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long currentUserId = ProcessUtils.getCurrentUserId(req);
		if (ProcessUtils.invalidUser(currentUserId)) {
			return ;
		}

		String multi = WebUtils.getHTTPRequestParameter(req, "isCheckBox");
		// Boolean.valueOf gives false for a missing or non-"true" value, so the single-select
		// handler is the default.
		if (Boolean.valueOf(multi)) {
			new FilterComboCheckData() {

				@Override
				protected JSONArray getJSONData() {
					return ProcessUtils.P().getAllDepart();
				}

			}.process(req, res);
		} else {
			new FilterComboBoxData() {

				@Override
				protected JSONArray getJSONData() {
					return ProcessUtils.P().getAllDepart();
				}

			}.process(req, res);
		}
	}

	@Override
	public String getCMD() {
		return "get_all_depart";
	}
}
