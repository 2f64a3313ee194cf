/*
 * Base class for actions that save filled-in report data. It parses the posted editReportXML
 * parameter as UTF-8 into a fresh PageRWorkBook. It then walks every cell of every report, pairing
 * each one with the cell at the same column and row in the matching report of the session's
 * displayed workbook. Each edited cell compares itself with that stored cell through
 * checkDirtyValueAndStyle. When the parameter is missing or empty, nothing happens.
 */
package com.fr.web.core.service;

import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.report.AnalyECReport;
import com.fr.report.report.ECReport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存填报数据的基类。
 */

public abstract class SaveDataAction {
	
	protected void saveData (ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception{
		String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "editReportXML");
		if(reportXMLStr != null && reportXMLStr.length()>0){
	        ByteArrayInputStream input = new ByteArrayInputStream(reportXMLStr.getBytes("UTF-8"));
	        PageRWorkBook newWorkBook = new PageRWorkBook();
	        newWorkBook.readStream(input);
	        // The session's displayed workbook must be an AnalyWorkBook, or the cast throws.
	        AnalyWorkBook storedWorkBook = (AnalyWorkBook)sessionIDInfor.getWorkBook2Show();
	        for (int i = 0, len = newWorkBook.getReportCount(); i < len; i++) {
                ECReport newReport = (ECReport)newWorkBook.getReport(i);
                // Each posted report's name must be a decimal index into the stored workbook. For
                // example, name "0" selects stored report 0. A non-numeric name throws
                // NumberFormatException and aborts the save.
                AnalyECReport storedReport = (AnalyECReport) storedWorkBook.getAnalyReport(Integer.valueOf(newWorkBook.getReportName(i)));
                Iterator ceIt = newReport.cellIterator();
                while (ceIt.hasNext()) {
                    // Every cell in the posted report is expected to be an EditCellELement. Any
                    // other cell type throws ClassCastException.
                    EditCellCaseCreator.EditCellELement newCellElement = (EditCellCaseCreator.EditCellELement) ceIt.next();
                    AnalyCellElement storedCellement = storedReport.getAnalyCellElement(newCellElement.getColumn(), newCellElement.getRow());
                    newCellElement.checkDirtyValueAndStyle(storedCellement, storedReport);
                }
	        }
	    }
	}

}
