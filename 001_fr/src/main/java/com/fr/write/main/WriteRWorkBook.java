package com.fr.write.main;

import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 填报用的工作簿
 *
 */
public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook{
	
	public WriteRWorkBook(Map executeParamMap) {
		super(executeParamMap);
	}
	
	/**
	 * Accepts only WriteECReport, which keeps the cast in getWriteReport valid for reports added
	 * through this method.
	 */
	public void addReport(String reportName, WriteECReport report){
		super.addReport(reportName, report);
	}
	
	/**
	 * 得到report
	 * @param index index
	 */
	public WriteECReport getWriteReport(int index) {
		return (WriteECReport)super.getReport(index);
	}

    /**
     * 返回是否是ECBook
     * @return 是则返回true
     */
	public boolean isElementCaseBook() {
		// Always true for this workbook.
		return true;
	}

	/**
	 * 导出到指定的输出流，不支持
	 * @param out 输出流
     * @return 是否成功导出
	 */
	public boolean export(OutputStream out) {
		// This workbook cannot be exported, read from a stream or written as XML. These four
		// methods always throw UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * 从指定流中读取内容到模版，不支持
	 * @param in 输入流
     * @throws Exception 异常
	 */
	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}


	/**
	 * 开始标签，不支持
	 * @return 开始标签的字符串形式
	 */
	public String openTag() {
		throw new UnsupportedOperationException();
	}

	/**
	 * 写内容，不支持
     * @param writer 输出
	 */
	public void mainContentWriteXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}
	
}
