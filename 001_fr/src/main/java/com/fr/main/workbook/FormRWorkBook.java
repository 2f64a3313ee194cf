/*
 * Result workbook for forms that holds FormECReport entries and always reports itself as an
 * element-case book.
 */
package com.fr.main.workbook;

import com.fr.report.report.FormECReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Result WorkBook for form, a collection of element case reports.
 */

public class FormRWorkBook extends AbstractResWorkBook implements FormWorkBook{
	public FormRWorkBook(Map executeParamMap) {
		super(executeParamMap);
	}

	public void addReport(String name, FormECReport report) {
		super.addReport(name, report);
	}
	public boolean isElementCaseBook() {
		return true;
	}
    /**
     * Export, stream reading, the open tag and the main XML content all throw
     * UnsupportedOperationException. Callers must therefore not send this workbook through export
     * or through the XML read and write paths.
     */
    public boolean export(OutputStream out) {
        throw new UnsupportedOperationException();
    }
	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}
	public String openTag() {
		throw new UnsupportedOperationException();
	}
	public void mainContentWriteXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}
}
