/*
 * Handles "read_v_content" for data analysis view. It checks the analysis flag inherited from
 * AnalysisAction, resolves the report session, and lets the inherited readAnalysisContent write
 * the page. miscellaneous is overridden with an empty body, so the sheet container gets no extra
 * content.
 */
package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据分析(view)时的报表内容界面
 */
public class ViewContentAction extends AnalysisAction implements ActionCMD {

	public String getCMD() {
		return "read_v_content";
	}

	/**
	 * 输出参数reportIndex指定的报表；注册信息过期时不输出
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// Checked before the session lookup, so an unlicensed edition fails with
		// RegistEditionException even when the session is valid.
		if (!supportAnalysis) {
			throw new RegistEditionException(VT4FR.DATA_ANALYSIS);
		}
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An unknown or expired session is reported as a timeout, and no content is written.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		readAnalysisContent(req, res, sessionIDInfor);
	}

	/**
	 * 分析预览只读，不输出编辑器和选中边框
	 */
	protected void miscellaneous(Tag sheet_container_tag, Repository repo) {
	}
}
