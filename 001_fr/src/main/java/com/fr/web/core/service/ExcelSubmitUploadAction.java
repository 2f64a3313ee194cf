/*
 * Handles "es_upload" for an existing submit process. It reads the task's template and executes it
 * in write mode to get a writable book. It then parses the uploaded Excel from the request and
 * imports it into that book. The executed book and the template are stored on the SubmitProcess
 * for the later submit command. The progress tracker moves through a two-step scale that
 * es_get_process can report.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitUploadAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "es_upload";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		String processId = WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID);
		SubmitProcess sp = ExcelSubmitService.getSubmitProcess(processId);
		if (sp == null) {
			JSONObject jo = new JSONObject();
			jo.put("error", "Timeout!");
			jo.write(pw);
			pw.flush();
			pw.close();
			return;
		}
		ESProgressPercent pp = sp.getProcessPercent();
		pp.setCurrentStage(ESProgressPercent.UPLOAD_STAGE);
		long id = sp.getTaskId();
		ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(id);
    	// The template is read again here, because the preload step only checked that it exists.
    	InputStream in = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
		Map excelMap = new HashMap();
		excelMap.put(ESProgressPercent.ES_PROCESS_TAG, pp);
		// A total of 2 with current 0 marks the first of two steps, parsing the upload; it becomes
		// 1 before the import.
		pp.setTotalSheet(2);
		pp.setCurrentSheet(0);
		WorkBook baseTemplate = new WorkBook();
		baseTemplate.readStream(in);
		WriteWorkBook wwb = (WriteWorkBook)baseTemplate.
			execute(new HashMap(), ActorFactory.getActor("write"));
		TemplateWorkBook template = WebExcelUtils.dealWithUploadExcel(req, res, excelMap);
		// Stored before the import runs, so the process already holds the book and template even
		// if the import throws.
		sp.setBook(wwb);
		sp.setTemplate(baseTemplate);
		// Parameters come from the template with an empty input map, and the same tracker is then
		// added under the tag used for the upload map.
		Map parameterMap = ReportWebUtils
				.dealWithReportParameters(baseTemplate, new HashMap());
		parameterMap.put(ESProgressPercent.ES_PROCESS_TAG, pp);
		pp.setCurrentSheet(1);
		ExcelReportImporter.importExcel2Book(wwb, baseTemplate, template, parameterMap, false);
		JSONObject jo = new JSONObject();
		jo.put("success", true);
		jo.write(pw);
		pw.flush();
		pw.close();
	}
	
}
