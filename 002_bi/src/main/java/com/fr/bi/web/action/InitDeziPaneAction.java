/*
 * Opens the multi-dimensional spreadsheet page for a BI analysis session. The action passes a new
 * BIWeblet to dealWidthWeblet, which logs the session's role, shows the registration form when
 * that prompt applies, then creates a session ID and hands it to renderSessionPage. That method
 * collects the page parameters and, in order, checks data validity, whether any analysis package
 * exists, whether the user may use one, and the cube engine state; the first failing check closes
 * the session and writes a notice. writeResponseTemplate sends either the HTML template or, for
 * mobile clients, a short JSON object.
 */
package com.fr.bi.web.action;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.util.BIDataUtils;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.service.FormletDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 显示电子表格面板
 * 
 */

public class InitDeziPaneAction extends AbstractBIAction {

	public String getCMD() { // 命令
		return "init_dezi_pane"; // 初始化多维电子表格面板
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		dealWidthWeblet(req, res, new BIWeblet());
	}

	public static void dealWidthWeblet(HttpServletRequest req,
			HttpServletResponse res, Weblet weblet) throws Exception {
		// Uses no pop configuration and no report name, with the current user's ID recorded as the
		// creator.
		dealWidthWeblet(req, res, weblet, null, ServiceUtils.getCurrentUserID(req), null);
	}

	public static void dealWidthWeblet(HttpServletRequest req,
			HttpServletResponse res, Weblet weblet, JSONObject popConfig, long userID, String reportName) throws Exception {
		// getSession(false) does not create a session, so a request without one skips the role log
		// line.
		HttpSession session = req.getSession(false);
		if (session != null) {
			Object auth = session.getAttribute("fr_authority");
			if(auth != null) {
				FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + auth);
			}
		}
		if (SessionDealWith.generateSessionID_isPromptRegisted(req)) {
			// 打开注册页面.
			FormletDealWith.dealWithFormlet(req, res, WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm"));
			return;
		}
		String sessionID = SessionDealWith.generateSessionID(req, res, weblet);
		// When no ID was created or it is not registered, nothing is written and the response is
		// left empty.
		if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
			return;
		}
		renderSessionPage(req, res, sessionID, popConfig, userID, reportName);

	}

	private static void renderSessionPage(HttpServletRequest req,
			HttpServletResponse res, String sessionID, JSONObject popConfig, long userID, String reportName) throws Exception {
		// Any non-blank value turns a flag on, so isMobile=false still counts as mobile.
		boolean isMobile = !StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, "isMobile"));
		boolean isCached = !StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, "isCached"));
		Map<String,Boolean> br = new HashMap<String,Boolean>();
		br.put("isMobile", isMobile);
		br.put("isCached", isCached);

		if (BIDataUtils.isInvalid()) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			// An empty parameter map is passed, so the session ID is not given to the template,
			// and the session is already closed before the notice is written.
			writeResponseTemplate(new HashMap(), br, res, "/com/fr/bi/web/html/bi_invalid.html");
			writer.flush();
			writer.close();
			return;
		}
		BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith
				.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		Map parameters = new HashMap();
		parameters.putAll(WebUtils.parameters4SessionIDInfor(req));
		if (popConfig != null) {
			parameters.put("popConfig", popConfig);
			try {
				FRLogManager.setSession(sessionIDInfor);
				// The access is recorded only when popConfig is given; any error is logged as a
				// warning and the page is still rendered.
				FRContext.getLogger().getRecordManager().recordAccessNoExecuteInfo(reportName, DeclareRecordType.WEB_WRITE_TYPE_VIEW, StringUtils.EMPTY, StringUtils.EMPTY);
			} catch (Throwable e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
			}
		} else {
			// Missing values are stored as the text null, so the template always receives every
			// key.
			parameters.put("popConfig", "null");
		}
		parameters.put("sessionID", sessionID);
		String debugString = WebUtils.getHTTPRequestParameter(req, "__isdebug__");
		String edit = WebUtils.getHTTPRequestParameter(req, "edit");
		parameters.put("edit", edit == null ? "null" : edit);
		parameters.put("createby", userID);
		parameters.put("reportname", reportName == null ? "null" : reportName);
		if(!BIInterfaceAdapter.getBIBusiPackManager().hasAvailableAnalysisPacks()){//没有可用的业务包
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			parameters.put("message", "未发现业务包，请联系管理员");
			writeResponseTemplate(parameters, br, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
			writer.flush();
			writer.close();
			return;
		}else if(BIInterfaceAdapter.getBIBusiPackManager().getAllUserAviableBIPack(sessionIDInfor).length == 0){//当前没有访问权限
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			parameters.put("message", "您没有权限访问任何业务包，请联系管理员");
			writeResponseTemplate(parameters, br, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
			writer.flush();
			writer.close();
			return;
		}else if(CubeQueryEngine.getInstance().getState() != 2){//cube数据还没有准备好，输出提示信息
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			parameters.put("message", "系统正在准备数据，请耐心等待");
			parameters.put("reload", "true");
			writeResponseTemplate(parameters, br, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
			writer.flush();
			writer.close();
		} else {
			// Any value of __isdebug__, even an empty one, selects the debug template.
			writeResponseTemplate(parameters, br, res, debugString == null ? "/com/fr/bi/web/html/bi_dezi.html" : "/com/fr/bi/web/html/bi_dezi_debug.html");
		}
	}

	private static void writeResponseTemplate(Map parameters, Map<String,Boolean> br,
		HttpServletResponse res, String templateName) throws Exception {
		// renderSessionPage always puts both flags, so unboxing cannot meet a null; the template
		// name is ignored for mobile clients, and a cached mobile client receives only the
		// sessionID.
		if (br.get("isMobile")) {
			JSONObject json = new JSONObject();
			if (!br.get("isCached")) {
				json.put("popConfig", parameters.get("popConfig"));
			}
			json.put("sessionID", parameters.get("sessionID"));
			WebUtils.printAsJSON(res, json);
		} else {
			WebUtils.writeOutTemplate(
					templateName, 
					res, parameters);
		}
	}
}
