/*
 * Result workbook of page reports that is saved and loaded as XML under the RWorkBook tag.
 * mainContentWriteXML writes through writeCommonXML, and readStream reads a UTF-8 stream back into
 * this instance.
 */
package com.fr.main.workbook;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.report.report.PageReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Map;

/**
 * Result WorkBook, a collection of page reports.
 */

public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook{

	public static final String XML_TAG = "RWorkBook";//饱和工作薄 结果工作簿
	
	/**
	 * Passes a null parameter map to the base class.
	 */
	public PageRWorkBook(){
		super(null);
	}
	
	public PageRWorkBook(Map executeParamMap) {
		super(executeParamMap);
	}

	/**
	 * Starts the book with the given report and a null parameter map.
	 */
	public PageRWorkBook(PageReport report) {
		super(report, null);
	}	
	
	public void addReport(String name, PageReport report) {
		super.addReport(name, report);
	}

	/**
	 * Casts the stored report, so an index that holds anything other than a PageReport throws
	 * ClassCastException.
	 */
	public PageReport getPageReport(int index) {
		return (PageReport) super.getReport(index);
	}
	

	public String openTag() {
		return XML_TAG;
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
	    this.writeCommonXML(writer);
	}

	public void readStream(InputStream in) throws Exception {
		XMLableReader xmlReader = XMLReadHelper.createXMLableReader(in, "UTF-8");
		try {
			String nodeName = xmlReader.getTagName();
			// Both the RWorkBook and WorkBook root tags are accepted without a message; any other
			// tag is only logged and reading continues. Unlike the analysis book, no box relations
			// are reconnected afterwards.
			if (!XML_TAG.equals(nodeName) && !"WorkBook".equals(nodeName)) {
				FRContext.getLogger().info("nodeName[" + nodeName + "] does not match as " + XML_TAG + ", might not read success");
			}
			xmlReader.readXMLObject(this);
		} finally {
			xmlReader.close();
		}
	}
}
