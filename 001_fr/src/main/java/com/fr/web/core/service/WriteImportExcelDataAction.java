/*
 * Imports an uploaded Excel file into the write workbook of the caller's report session for the
 * "imp_w_excel_data" command. The upload is first parsed into a template workbook.
 * ExcelReportImporter then merges it into the session workbook, using the context book and the
 * execution parameters. The reply text is "success", "Error: " plus the import message, "wrong",
 * or the upload exception's own message.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理填报报表导入Excel
 */
public class WriteImportExcelDataAction implements ActionCMD{

	public WriteImportExcelDataAction() {
	}

	/**
	 * CMD.
	 * @return 返回CMD
	 */
	public String getCMD() {
		return "imp_w_excel_data";
	}

	/**
	 * CMD = "imp_w_excel_data"的操作自己处理填报报表EXCEL的导入
	 *
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID 会话ID
	 *
	 * @throws Exception 导入时可能抛出异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			// 提示重新登录
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		TemplateWorkBook template = null; 
		// One writer serves every outcome after the session check, and each path flushes and
		// closes it exactly once.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		try {
			template = WebExcelUtils.dealWithUploadExcel(req, res);
		} catch (WebExcelUtils.ExcelUploadException e) {
			// An upload failure answers with the exception's own message and skips the import
			// entirely.
			writer.write(e.getMessage());
			writer.flush();
        	writer.close();
        	return;
		}
		try {
			ExcelReportImporter.importExcel2Book((WriteWorkBook)sessionIDInfor.getWorkBook2Show(), sessionIDInfor.getContextBook(), template, sessionIDInfor.getParameterMap4Execute(), false);
        	writer.write("success");
		} catch (WriteExcelImportException wie) {
            FRContext.getLogger().error(wie.getMessage(), wie);
        	writer.write("Error: " + wie.getMessage());
        	// This return still runs the finally block, so the writer is flushed and closed on
        	// this path too.
        	return;
		} catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        	// Other failures are logged with their stack trace, but the client only sees "wrong".
        	writer.write("wrong");
        } finally{
        	writer.flush();
        	writer.close();
        }
	}
}
