/*
 * Stands in for a template workbook held by a ReportEntry and loads it only when it is first
 * needed. Every TemplateWorkBook method, including XML reading and writing, first calls
 * __GetCacheWorkBookTemplate and then forwards to the loaded workbook, so edits made through the
 * delegate change that loaded workbook. execute is the only method that adds work of its own. It
 * hands the loaded template, the entry, the parameters and the useCache flag to the Actor, which
 * builds a ReportCache and then supplies the result workbook.
 */
package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import java.util.Iterator;
import java.util.Map;

public class WorkBookTemplateDelegate implements TemplateWorkBook {

	// 模板在首次使用时从ReportEntry中读取并缓存
	private transient TemplateWorkBook _cacheWorkBookTemplate = null;
	private ReportEntry reportEntry;
	/**
	 * Only execute reads this flag, passing it to Actor.createReportCache; the forwarding methods
	 * ignore it.
	 */
	private boolean useCache = false;

	/**
	 * A null result from the entry is never cached: the method throws and the field stays null, so
	 * a later call asks the entry again.
	 */
	private TemplateWorkBook __GetCacheWorkBookTemplate() {

		if (_cacheWorkBookTemplate == null) {
			_cacheWorkBookTemplate = reportEntry.getWorkBookTemplate();
			// 模板不存在(或读不出)时报错, 而不是让之后的调用遇到空指针
			if (_cacheWorkBookTemplate == null) {
				// The message includes the entry's book path so the missing template can be
				// identified.
				throw new IllegalStateException("Cannot find the template \"" + reportEntry.getBookPath() + "\".");
			}
		}

		return _cacheWorkBookTemplate;
	}

	/**
	 * reportEntry is not checked here, but execute and every forwarded call dereference it, so it
	 * must be non-null.
	 */
	public WorkBookTemplateDelegate(ReportEntry reportEntry, boolean useCache) {
		this.reportEntry = reportEntry;
		this.useCache = useCache;
	}

	/**
	 * 执行操作
	 * @param parameterMap 参数ParameterMap
	 * @param actor 操作
	 * @return 执行结果
	 */
	public ResultWorkBook execute(Map parameterMap, Actor actor) {
		// Loading first means a missing template fails with IllegalStateException before the Actor
		// is involved.
		TemplateWorkBook workBookDefine = this.__GetCacheWorkBookTemplate();
		ReportCache reportCache = actor.createReportCache(workBookDefine, reportEntry, parameterMap, useCache);
		return actor.getResultBookFromCacheIfNeed(workBookDefine, reportEntry.getBookPath(), reportCache, parameterMap);
	}

	public void addReport(TemplateReport report) {
		this.__GetCacheWorkBookTemplate().addReport(report);
	}

	public void addReport(String name, TemplateReport report) {
		this.__GetCacheWorkBookTemplate().addReport(name, report);
	}

	public void clearAllTableData() {
		this.__GetCacheWorkBookTemplate().clearAllTableData();
	}

	public Parameter[] getParameters() {
		return this.__GetCacheWorkBookTemplate().getParameters();
	}

	public Report getReport(int index) {
		return this.__GetCacheWorkBookTemplate().getReport(index);
	}

	public int getReportCount() {
		return this.__GetCacheWorkBookTemplate().getReportCount();
	}

	public ECReport getElementCaseReport(int index) {
		return this.__GetCacheWorkBookTemplate().getElementCaseReport(index);
	}

	public WorkSheet getTemplateElementCaseReport(int index) {
		return this.__GetCacheWorkBookTemplate().getTemplateElementCaseReport(index);
	}

	public boolean isElementCaseBook() {
		return this.__GetCacheWorkBookTemplate().isElementCaseBook();
	}

	public ReportExportAttr getReportExportAttr() {
		return this.__GetCacheWorkBookTemplate().getReportExportAttr();
	}

	public int getReportIndex(TemplateReport report) {
		return this.__GetCacheWorkBookTemplate().getReportIndex(report);
	}

	public String getReportName(int index) {
		return this.__GetCacheWorkBookTemplate().getReportName(index);
	}

	public ReportParameterAttr getReportParameterAttr() {
		return this.__GetCacheWorkBookTemplate().getReportParameterAttr();
	}

	public ReportWebAttr getReportWebAttr() {
		return this.__GetCacheWorkBookTemplate().getReportWebAttr();
	}

	public TableData getTableData(String name) {
		return this.__GetCacheWorkBookTemplate().getTableData(name);
	}

	public Iterator getTableDataNameIterator() {
		return this.__GetCacheWorkBookTemplate().getTableDataNameIterator();
	}

	public void putTableData(String name, TableData innerTableData) {
		this.__GetCacheWorkBookTemplate().putTableData(name, innerTableData);
	}

	public void removeReport(String name) {
		this.__GetCacheWorkBookTemplate().removeReport(name);
	}

	public void removeReport(int i) {
		this.__GetCacheWorkBookTemplate().removeReport(i);
	}

	public void removeReports() {
		this.__GetCacheWorkBookTemplate().removeReports();
	}

	public void removeTableData(String innerName) {
		this.__GetCacheWorkBookTemplate().removeTableData(innerName);
	}

	public boolean renameTableData(String oldName, String newName) {
		return this.__GetCacheWorkBookTemplate().renameTableData(oldName, newName);
	}

	public void setReport(int index, TemplateReport report) {
		this.__GetCacheWorkBookTemplate().setReport(index, report);
	}

	public void setReport(int index, String name, TemplateReport report) {
		this.__GetCacheWorkBookTemplate().setReport(index, name, report);
	}

	public void setReportExportAttr(ReportExportAttr ea) {
		this.__GetCacheWorkBookTemplate().setReportExportAttr(ea);
	}

	public void setReportName(int index, String name) {
		this.__GetCacheWorkBookTemplate().setReportName(index, name);
	}

	public void setReportParameterAttr(ReportParameterAttr rpa) {
		this.__GetCacheWorkBookTemplate().setReportParameterAttr(rpa);
	}

	public void setReportWebAttr(ReportWebAttr attr) {
		this.__GetCacheWorkBookTemplate().setReportWebAttr(attr);
	}

	/**
	 * The XML is read into the loaded template, so the entry's template is fetched before the
	 * reader is consumed.
	 */
	public void readXML(XMLableReader reader) {
		this.__GetCacheWorkBookTemplate().readXML(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		this.__GetCacheWorkBookTemplate().writeXML(writer);
	}

	/**
	 * Object.clone makes a shallow copy. The copy shares reportEntry and, if the template was
	 * already loaded, the same cached workbook, so edits through either delegate reach that one
	 * workbook.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public TemplateReport getTemplateReport(int index) {
		return this.__GetCacheWorkBookTemplate().getTemplateReport(index);
	}

	public void apply4Parameters(Map parameterMap) {
		this.__GetCacheWorkBookTemplate().apply4Parameters(parameterMap);
	}

	/**
	 * Returns the entry without loading the template, so this works even when the template cannot
	 * be found.
	 */
	public ReportEntry getReportEntry() {
		return reportEntry;
	}
}
