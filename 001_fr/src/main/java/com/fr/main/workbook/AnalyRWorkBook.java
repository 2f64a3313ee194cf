/*
 * Result workbook that holds analysis reports and is saved under the VRWorkBook tag. readStream
 * fills it from a UTF-8 XML stream and then reconnects box relations through
 * SynchronizedBoxRelation. mainContentWriteXML writes its content through writeXML.
 */
package com.fr.main.workbook;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.io.InputStream;
import java.util.Map;

/**
 * Result WorkBook, a collection of analysis reports.
 */

public class AnalyRWorkBook extends AbstractResWorkBook implements AnalyWorkBook{

	public static final String XML_TAG = "VRWorkBook";//饱和工作薄

	public AnalyRWorkBook(Map executeParamMap) {
		super(executeParamMap);
	}

	public void addReport(String name, AnalyReport report) {
		super.addReport(name, report);
	}

	/**
	 * Returns the base Report type without a cast, unlike PageRWorkBook.getPageReport.
	 */
	public Report getAnalyReport(int index) {
		return super.getReport(index);
	}

	public int getReportIndex(AnalyReport report) {
		return super.getReportIndex(report);
	}

	public String openTag() {
		return XML_TAG;
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
		this.writeXML(writer);
	}

	/**
	 * A root tag other than VRWorkBook is only logged and reading goes ahead. The reader is closed
	 * in the finally block even when parsing throws, and connect runs only after a successful
	 * read.
	 */
	public void readStream(InputStream in) throws Exception {
		XMLableReader xmlReader = XMLReadHelper.createXMLableReader(in, "UTF-8");
		try {
			String nodeName = xmlReader.getTagName();
			if (!XML_TAG.equals(nodeName)) {
				FRContext.getLogger().info("nodeName[" + nodeName + "] does not match as " + XML_TAG + ", might not read success");
			}
			xmlReader.readXMLObject(this);
			SynchronizedBoxRelation.connect();
		} finally {
			xmlReader.close();
		}
	}
}
