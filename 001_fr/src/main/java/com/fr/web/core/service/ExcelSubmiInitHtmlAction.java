/*
 * Serves the Excel submit start page for init_es_html as a static template with no values, so it
 * needs no report session.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 进入Excel提交界面
 *
 */
public class ExcelSubmiInitHtmlAction extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		WebUtils.writeOutTemplate("/com/fr/write/web/excel/es.html", res, Collections.EMPTY_MAP);
	}
	
	/**
	 * 返回Cmd命令名称
	 * @return 命令名称
	 */
	public String getCMD() {
		return "init_es_html";
	}

}
