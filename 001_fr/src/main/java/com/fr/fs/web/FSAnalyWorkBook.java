/*
 * Wraps a template file on disk in the TemplateWorkBook interface for analysis views.
 * apply4Parameters reads the file into an AnalyRWorkBook built with the request parameters, then
 * fills parameterMap with evaluated template and global parameters. execute4Analysis and the
 * report getters only read that cached workbook, so apply4Parameters must run first. execute, by
 * contrast, reads the same file into a fresh PageRWorkBook on every call, and most editing methods
 * throw UnsupportedOperationException.
 */
package com.fr.fs.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;

public class FSAnalyWorkBook implements TemplateWorkBook{
	
	/**
	 * The path is stored encoded and passed through CodeUtils.decodeText each time the file is
	 * opened.
	 */
	private String path;
	/**
	 * This stays null until apply4Parameters runs, and only initAnalyRworkBook assigns it.
	 */
	private AnalyRWorkBook analyRWorkBook;
	/**
	 * This is set only through the setter; when it is null, apply4Parameters skips template
	 * parameters and applies only global ones.
	 */
	private ReportParameterAttr reportParameterAttr;
	
	public FSAnalyWorkBook(String path){
		this.path = path;
	}

	/**
	 * The result comes only from the file. A read error is logged, and the empty or partly read
	 * PageRWorkBook is returned instead of an exception.
	 */
	public PageWorkBook execute(Map parameterMap, Actor actor) {
		PageRWorkBook fsRWB = new PageRWorkBook();
		
		FileInputStream in = null;
		try {
			File fsFile = new File(CodeUtils.decodeText(path));
			in = new FileInputStream(fsFile);
			fsRWB.readStream(in);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			// The stream is closed in finally whether or not reading failed, and errors from close
			// are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
		
		return fsRWB;
	}
	
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

	/**
	 * Each call attaches this workbook as the table data source of the parameter UI before
	 * returning the attribute.
	 */
	public ReportParameterAttr getReportParameterAttr() {
		if(reportParameterAttr != null){
			ParameterUI pui = reportParameterAttr.getParameterUI();
			if(pui != null) {
				pui.setTableDataSource(this);
			}
		}
		return reportParameterAttr;
	}

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		this.reportParameterAttr = reportParameterAttr;
	}



	public void addReport(TemplateReport report) {
		throw new UnsupportedOperationException();		
	}

	public void addReport(String reportName, TemplateReport report) {
		throw new UnsupportedOperationException();			
	}

	public void clearAllTableData() {
		throw new UnsupportedOperationException();		
	}

	/**
	 * These getters delegate straight to analyRWorkBook, so they throw NullPointerException if
	 * apply4Parameters has not run; only getReportCount guards this, returning 0.
	 */
	public Report getReport(int index) {
		return analyRWorkBook.getAnalyReport(index);
	}

	public int getReportCount() {
		if(analyRWorkBook != null) {
			return analyRWorkBook.getReportCount();
		}
		return 0;
	}

	public ECReport getElementCaseReport(int index) {
		return analyRWorkBook.getElementCaseReport(index);
	}

	public WorkSheet getTemplateElementCaseReport(int index) {
		// The cast throws ClassCastException if the report at that index is not a WorkSheet.
		return (WorkSheet)analyRWorkBook.getReport(index);
	}

	public boolean isElementCaseBook() {
		return false;
	}

	public int getReportIndex(TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	public String getReportName(int index) {
		return analyRWorkBook.getReportName(index);
	}

	public ReportWebAttr getReportWebAttr() {
		return analyRWorkBook.getReportWebAttr();
	}

	public TableData getTableData(String name) {
		throw new UnsupportedOperationException();
	}

	public Iterator getTableDataNameIterator() {
		throw new UnsupportedOperationException();
	}

	public void putTableData(String name, TableData innerTableData) {
		throw new UnsupportedOperationException();
	}

	public void removeReport(String reportName) {
		throw new UnsupportedOperationException();
	}

	public void removeReport(int index) {
		throw new UnsupportedOperationException();
	}

	public void removeReports() {
		throw new UnsupportedOperationException();
	}

	public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}

	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	public void setReport(int index, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	public void setReport(int index, String reportName, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	public void setReportName(int index, String reportName) {
		throw new UnsupportedOperationException();
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		throw new UnsupportedOperationException();
	}

	public Calculator prepare4Recalculate(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	public void recalculate(Calculator cal) {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}
	
	public ReportExportAttr getReportExportAttr() {
		return null;
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		throw new UnsupportedOperationException();
	}

	/**
	 * This mirrors execute but keeps the result. On a read failure the field is still replaced,
	 * with the empty or partly read workbook.
	 */
	private void initAnalyRworkBook(Map parameterMap) {
		AnalyRWorkBook result = new AnalyRWorkBook(parameterMap);
		
		FileInputStream in = null;
		try {
			File fsFile = new File(CodeUtils.decodeText(path));
			in = new FileInputStream(fsFile);
			result.readStream(in);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
		
		analyRWorkBook = result;
	}
	
	/**
	 * The steps run in a fixed order: reload the workbook, then template parameters, then global
	 * parameters. The caller's map is changed in place and carries the results out.
	 */
	public void apply4Parameters(Map parameterMap) {
		
		this.initAnalyRworkBook(parameterMap);
		
		ReportParameterAttr book_pa = getReportParameterAttr();
		if (book_pa != null) {
			// 需要执行的参数延迟到后面统一计算
			ListMap delayMap = new ListMap();
			ListMap calculatedMap = new ListMap();
			Parameter[] parameters = book_pa.getParameters();

			// For example, a supplied a=5 whose template value is not a formula goes to
			// calculatedMap. A parameter b whose value is "=$a*2" is delayed even when supplied,
			// so its evaluated result replaces the supplied value.
			for (int i = 0; i < parameters.length; i++) {
				// 已传入值且无需执行的参数直接放入已计算Map
				if ((parameterMap.get(parameters[i].getName()) != null)
						&& (!shouldExecuteParameter(parameters[i]))) {
					calculatedMap.put(parameters[i].getName(), parameterMap
							.get(parameters[i].getName()));
				} else {
					// 其他的参数都不计算，放到后面延迟加载
					delayMap.put(parameters[i].getName(), parameters[i]
							.getValue());
				}
			}

			// Values fixed in the first pass are made visible to the delayed formulas through this
			// namespace.
			Calculator calculator = Calculator.createCalculator();
			
			// 增加已计算变量Map
			ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(calculatedMap);
			calculator.pushNameSpace(nameSpace);
			
			// ---- 处理计算延迟对象 开始 ---- //
			// 然后对每一个参数进行计算
			Iterator it = delayMap.keySet().iterator();
			// Delayed parameters are evaluated in the ListMap's key order, each with a namespace
			// over the current parameterMap pushed first.
			while (it.hasNext()) {
				// 压入当前参数Map的命名空间
				ParameterMapNameSpace exeNameSpace = ParameterMapNameSpace.create(parameterMap);
				calculator.pushNameSpace(exeNameSpace);
				
				String name = (String) it.next();
				Object ob = delayMap.get(name);

				// 公式执行
				Object value = (ob instanceof Formula) ? ScriptUtils.executeNormalFormula(calculator, (Formula) ob) : ob;

				parameterMap.put(name, value);
			}
			// ---- 处理计算延迟对象 结束 ---- //
			calculator.removeNameSpace(nameSpace);
		}

		// 支持全局参数
		ConfigManager reportServerManager = ConfigManager.getInstance();
		Parameter[] globeParameters = reportServerManager.getGlobal_Parameters();
		if (globeParameters != null) {
			for (int i = 0; i < globeParameters.length; i++) {
				if (parameterMap.get(globeParameters[i].getName()) == null) {
					Object ob = globeParameters[i].getValue();

					// 优化，只对公式类型参数进行计算
					ob = (ob instanceof Formula) ? ScriptUtils.executeNormalFormula(Calculator.createCalculator(), (Formula) ob) : ob;
					parameterMap.put(globeParameters[i].getName(), ob);
				}
			}
		}
	}

	/**
	 * This always returns an empty array; the template's parameters are reached through
	 * getReportParameterAttr.
	 */
	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	public TemplateReport getTemplateReport(int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 得到分析结果，直接返回已初始化的AnalyRWorkBook
	 */
	public AnalyWorkBook execute4Analysis(Map parameterMap) {
		// The map is ignored; if apply4Parameters has not run, the result is null.
		return analyRWorkBook;
	}

	public AnalyWorkBook execute4Edit(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	/**
	 * For example, a Formula whose text is "=$p+1" returns true, "=today()" returns false, and a
	 * plain string "$p" returns false because it is not a Formula.
	 */
	private boolean shouldExecuteParameter(Parameter parameter) {
		Object value = parameter.getValue();
		if (!(value instanceof Formula)) {
			return false;
		}
		String sValue = Utils.objectToString(value);
		return (value != null && sValue.startsWith("=") && (sValue
				.indexOf('$') != -1));
	}

}
