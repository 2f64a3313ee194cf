/*
 * Builds one combined report from several reportlets that are described in a single text value.
 * The text is trimmed and cjk-decoded. If it starts with '(' it is rewritten into a JSON array by
 * quoting the value of each key:value pair. Each array element becomes a parameter map, and its
 * "reportlet" entry is resolved to a template through NormalReportletGenerator. createReport runs
 * each template with the shared parameters overlaid by that element's own map, then appends all
 * template reports and result reports onto the first book of each kind. It wraps the two books in
 * a workbook whose execute returns the result that was already computed.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.web.ParameterConsts;
import com.fr.io.attr.ReportExportAttr;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.AnalyECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.FormECReport;
import com.fr.report.report.PageReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebletException;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 由多个模板组成的Reportlet.
 */
public class MultiTemplateReportlet extends Reportlet {
	/**
	 * Finds a run with a colon and no braces or commas, such as "reportlet:a.cpt" inside
	 * "{reportlet:a.cpt,p:1}". Braces and commas mark where pairs end, so a value that contains a
	 * comma is cut at that comma. A run may hold more than one colon, as in "a:b:c", and
	 * transferToJSONString then copies it without quoting.
	 */
	private final static Pattern KEY_VALUE_PATTERN = Pattern
			.compile("[^{,}]*:[^{,}]*");
	
	/**
	 * Raw multi-reportlet description, either already in JSON-array form or in the parenthesised
	 * form. A null value produces no templates, so createReport throws.
	 */
	private String reportletsinfo = null;
	/**
	 * Actor passed to every template's execute call. It stays null unless the constructor or
	 * setActor supplies one.
	 */
	private Actor policy = null;
	/**
	 * Parameters shared by every sub-report. Each element's own map is laid over these in
	 * getPatameterMap4Execute, and null is allowed.
	 */
	private Map parameter4Execute = null;
	/**
	 * Applied only to the first result book, and only when that book is an AbstractResWorkBook.
	 * ReportletCreator passes false only when the request value is exactly "false".
	 */
	private boolean cumulatePageNubmer = true;

	/**
	 * 构造函数.
	 * @param reportletsinfo reportlet信息
	 * @param actor 用户
	 * @param parameter4Execute 参数MAP
	 * @param cumulatePN 不累计分页页码的模板指定为false
	 */
	public MultiTemplateReportlet(String reportletsinfo, Actor actor,
			Map parameter4Execute, boolean cumulatePN) {
		this.reportletsinfo = reportletsinfo;
		this.policy = actor;
		this.parameter4Execute = parameter4Execute;
		this.cumulatePageNubmer = cumulatePN;
	}

	/**
	 * 构造函数.
	 * @param reportletsinfo 重低信息
	 * @param parameter4Execute 参数MAP
	 * @param cumulatePN 不累计分页页码的模板指定为false
	 */
	public MultiTemplateReportlet(String reportletsinfo,
			Map parameter4Execute, boolean cumulatePN) {
		// Leaves the actor null, so setActor must be called before createReport if templates need
		// a user.
		this(reportletsinfo, null, parameter4Execute, cumulatePN);
	}

	/**
	 * 设置模板路径.
	 * @param tplPath 模板路径
	 */
	public void setTplPath(String tplPath) {
		// Replaces the whole multi-reportlet description, not one path. The new value is read at
		// the next createReport.
		this.reportletsinfo = tplPath;
	}

	/**
	 * 设置参数MAP.
	 * @param map 参数MAP
	 */
	public void setParameterMap(Map map) {
		this.parameter4Execute = map;
	}

	/**
	 * @see com.fr.web.core.Reportlet#createReport(com.fr.web.request.ReportletRequest)
	 */
	public TemplateWorkBook createReport(ReportletRequest req)
			throws WebletException {

		// After createReportsFromReportlets the three lists are filled in step, so index i in each
		// list refers to the same reportlet. An element whose template could not be made is
		// missing from all three lists.
		List reportTemplateList = new ArrayList();
		List paraMapList = new ArrayList();
		List reportPathList = new ArrayList();

		createReportsFromReportlets(this.reportletsinfo, reportPathList,
				reportTemplateList, paraMapList, req);

		// 定义存放报表模版和执行结果的空结构，以便之后添加真正的模版和执行结果
		TemplateWorkBook tbooks = null;
		ResultWorkBook rbooks = null;
		TemplateWorkBook tbook = null;
		ResultWorkBook rbook = null;

		for (int i = 0; i < reportTemplateList.size(); i++) {
			// The size check only guards the index. A null map here means that only the shared
			// parameters apply to this template.
			tbook = (TemplateWorkBook) reportTemplateList.get(i);

			// 根据单个reportlet的情况，先取该报表的真实参数Map
			rbook = tbook.execute(
					getPatameterMap4Execute((paraMapList.size() > i) ? (Map) paraMapList
							.get(i)
							: null), getActor());

			// 将前一段中生成的报表模版和面板加进去
			if (tbooks == null) {
				// The first template book becomes the container itself, so the object returned for
				// the first reportlet has every later report added into it.
				tbooks = tbook;
			} else {
				for (int j = 0; j < tbook.getReportCount(); j++) {
					tbooks.addReport(tbook.getReportName(j), tbook
							.getTemplateReport(j));
				}
			}

			if (rbooks == null) {
				rbooks = rbook;
				
				// The page-number setting is placed on the first result book only. Later result
				// reports are moved into it instead of keeping their own books.
				if (rbooks instanceof AbstractResWorkBook) {
					((AbstractResWorkBook) rbooks)
							.setCumulatePageNumber(this.cumulatePageNubmer);
				}
			} else {
				// Each later report is cast to the report type that matches the first result
				// book's class. For example, if the first book is a PageWorkBook, every later
				// report is cast to PageReport. If the first book is none of the four checked
				// types, nothing is added.
				for (int j = 0; j < rbook.getReportCount(); j++) {
					if (rbooks instanceof PageWorkBook) {
						((PageWorkBook) rbooks).addReport(
								rbook.getReportName(j), (PageReport) rbook
										.getResultReport(j));
					} else if (rbooks instanceof FormWorkBook) {
						((FormWorkBook) rbooks).addReport(
								rbook.getReportName(j), (FormECReport) rbook
										.getResultReport(j));
					} else if (rbooks instanceof AnalyWorkBook) {
						((AnalyWorkBook) rbooks).addReport(
								rbook.getReportName(j), (AnalyECReport) rbook
										.getResultReport(j));
					} else if (rbooks instanceof WriteWorkBook) {
						((WriteWorkBook) rbooks).addReport(
								rbook.getReportName(j), (WriteECReport) rbook
										.getResultReport(j));
					}
				}
			}
		}

		// Both are null when the description is null, when it fails to parse, or when every
		// element failed to resolve, because each of these leaves the lists empty.
		if (tbooks == null || rbooks == null) {
			throw new WebletException("No template could be created from reportlets info.");
		}

		return new MultiTempalteWorkBook(tbooks, rbooks);
	}

	/**
	 * 设置用户.
	 * @param policy 用户
	 */
	public void setActor(Actor policy) {
		this.policy = policy;
	}

	/**
	 * 获取用户.
	 * @return 用户
	 */
	public Actor getActor() {
		return this.policy;
	}

	/**
	 * Builds a new map for each sub-report: the shared parameters go in first, the element's own
	 * entries then replace any equal keys, and the reserved names are removed last. For example,
	 * shared {a:1,b:2} and element {b:3} give {a:1,b:3}. Because a new map is built each time, the
	 * shared map is never modified.
	 */
	private Map getPatameterMap4Execute(Map paraMap) {
		Map param4E = new HashMap();

		if (this.parameter4Execute != null) {
			param4E.putAll(this.parameter4Execute);
		}

		if (paraMap != null) {
			param4E.putAll(paraMap);
		}

		// Every name listed in ParameterConsts.ALL is removed, so those keys never reach a
		// template's execute call, whichever map supplied them.
		for (int i = 0; i < ParameterConsts.ALL.length; i++) {
			if (param4E.containsKey(ParameterConsts.ALL[i])) {
				param4E.remove(ParameterConsts.ALL[i]);
			}
		}

		return param4E;
	}
	
	/**
	 * 根据重低信息生成多重patilet组成的多重模板.
	 * @param reportletsInfo 重低信息
	 * @param reportPathList 模版路径列表
	 * @param reportTemplateList 模版列表
	 * @param paraMapList 参数map列表
	 * @param req 请求
	 */
	public static void createReportsFromReportlets(String reportletsInfo,
			List reportPathList, List reportTemplateList, List paraMapList,
			ReportletRequest req) {
		// The lists are cleared first, so callers may reuse them. With a null description they
		// stay empty.
		reportPathList.clear();
		reportTemplateList.clear();
		paraMapList.clear();

		if (reportletsInfo == null) {
			return;
		}

		String jsonString = transferReportletsInfo(reportletsInfo);

		// The converted string is logged at info level on every call, including when it is null.
		FRContext.getLogger().info("reportletsInfo:" + jsonString);

		if (jsonString != null) {
			createFromReportlets(jsonString, reportPathList, reportTemplateList,
					paraMapList, req);
		}
	}

	/**
	 * Every array element must be a JSON object. Its keys become the parameter map, string values
	 * go through CodeUtils.decodeText, and other values are kept unchanged.
	 */
	private static void createFromReportlets(String jsonString,
			List reportPathList, List reportTemplateList, List paraMapList,
			ReportletRequest req) {
		try {
			JSONArray reportlets = new JSONArray(jsonString);
			int len = reportlets.length();
			JSONObject jsonObject;
			Object value;
			Object key;
			Iterator it;

			for (int i = 0; i < len; i++) {
				final Map paraMap = new HashMap();
				jsonObject = reportlets.getJSONObject(i);
				it = jsonObject.keys();

				while (it.hasNext()) {
					key = it.next();
					value = jsonObject.get((String) key);
					value = ((value instanceof String) ? CodeUtils
							.decodeText(String.valueOf(value)) : value);
					paraMap.put(key, value);
				}

				// An element without a "reportlet" key is skipped without any log entry.
				final String reportletPath = (String) paraMap.get("reportlet");

				if (reportletPath != null) {
					try {
						// The generator decides between a class name and a template path. Any
						// failure is logged, the element is dropped, and the loop moves on to
						// later elements. This includes the generator returning null, which makes
						// the createReport call fail.
						TemplateWorkBook rt = NormalReportletGenerator
								.getInstance().generate(reportletPath)
								.createReport(req);

						// Entries are added only after createReport succeeds, which keeps the
						// three lists aligned by index.
						reportPathList.add(reportletPath);
						reportTemplateList.add(rt);
						paraMapList.add(paraMap);
					} catch (Exception e) {// 只记录出错，此层次的空指针不处理
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		} catch (JSONException e) {// 只记录出错，此层次的空指针不处理
			// Malformed JSON, or a non-object element, ends the loop at that point. Elements that
			// were already added stay in the lists.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 转换重低信息为JSON字符串.
	 * @param reportletsInfo 重低信息
	 * @return json字符串
	 */
	public static String transferReportletsInfo(String reportletsInfo) {// 传入的重低信息，还可能有js编码信息
		// 此处会出现解码出错，应该先检测是否为json串，再决定是否要解码；先trim掉
		try {
			// If decoding throws, the original untrimmed text is kept. Callers in this class pass
			// only non-null input.
			reportletsInfo = CodeUtils.cjkDecode(reportletsInfo.trim());
		} catch (Exception e) {
			// 此处解码时假设出错，则不处理
		}
		String jsonString;

		// Only text that begins with '(' is treated as the parenthesised form. Anything else, for
		// example "[{reportlet:'a.cpt'}]", is returned unchanged for JSON parsing.
		if (reportletsInfo.length() > 0 && reportletsInfo.charAt(0) == '(') {
			jsonString = transferToJSONString(reportletsInfo);
		} else {
			jsonString = reportletsInfo;
		}

		return jsonString;
	}

	/**
	 * 转换重低信息为JSON字符串.
	 * @param reportletsInfo 重低信息
	 * @return json字符串
	 */
	public static String transferToJSONString(String reportletsInfo) {
		if (reportletsInfo == null) {
			return null;
		}

		reportletsInfo = reportletsInfo.trim();

		if (reportletsInfo.length() <= 0) {
			return null;
		} else {
			// Drops the first and last characters as the enclosing parentheses. For example,
			// "({reportlet:a.cpt})" becomes "{reportlet:a.cpt}".
			reportletsInfo = reportletsInfo.substring(1, reportletsInfo
					.length() - 1);// 将括号去掉
		}

		StringBuffer rpSB = new StringBuffer("[");
		Matcher matcher = KEY_VALUE_PATTERN.matcher(reportletsInfo);
		int start = 0;
		int end = 0;

		// Text between matches is copied unchanged, and the value of each pair is quoted. For
		// example, "{reportlet:a.cpt,p:1}" becomes [{reportlet:"a.cpt",p:"1"}], so numbers also
		// turn into strings.
		while (matcher.find()) {// 识别组成元素并加引号
			end = matcher.start();

			String between = reportletsInfo.substring(start, end);

			if (between != null && between.length() > 0) {
				rpSB.append(between);
		}

			start = matcher.end();

			String pair = matcher.group();
			String[] parts = pair.split(":");

			// A pair that does not split into exactly two parts is copied unquoted. Examples are
			// "a:b:c", or "a:", whose trailing empty part split discards.
			if (parts.length != 2) {
				rpSB.append(pair);

				continue;
		}

			rpSB.append(parts[0]).append(':').append(JSONObject.quote(parts[1]));
		}

		// Appends whatever follows the last match, usually the closing brace.
		rpSB.append(reportletsInfo.substring(start, reportletsInfo.length()));
		rpSB.append(']');

		return rpSB.toString();
	}

	/** 用于支持多表组成的浏览 */
	private static class MultiTempalteWorkBook implements TemplateWorkBook {
		private TemplateWorkBook template;
		private ResultWorkBook result;

		private MultiTempalteWorkBook(TemplateWorkBook template,
				ResultWorkBook result) {
			this.template = template;
			this.result = result;
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#addReport(com.fr.report.report.TemplateReport)
		 */
		public void addReport(TemplateReport report) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#addReport(java.lang.String, com.fr.report.report.TemplateReport)
		 */
		public void addReport(String reportName, TemplateReport report) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#apply4Parameters(java.util.Map)
		 */
		public void apply4Parameters(Map parameterMap) {
			this.template.apply4Parameters(parameterMap);
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#execute(java.util.Map, com.fr.stable.Actor)
		 */
		public com.fr.main.workbook.ResultWorkBook execute(Map parameterMap,
				Actor actor) {
			// Ignores both arguments: every call returns the same result object that createReport
			// built.
			return this.result;
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getParameters()
		 */
		public Parameter[] getParameters() {
			// Returns an empty array rather than the template's parameters.
			return new Parameter[0];
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getReportIndex(com.fr.report.report.TemplateReport)
		 */
		public int getReportIndex(TemplateReport report) {
			return this.template.getReportIndex(report);
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getReportParameterAttr()
		 */
		public ReportParameterAttr getReportParameterAttr() {
			return this.template.getReportParameterAttr();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getTemplateReport(int)
		 */
		public TemplateReport getTemplateReport(int index) {
			return this.template.getTemplateReport(index);
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#setReport(int, com.fr.report.report.TemplateReport)
		 */
		public void setReport(int index, TemplateReport report) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#setReport(int, java.lang.String, com.fr.report.report.TemplateReport)
		 */
		public void setReport(int index, String reportName,
				TemplateReport report) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#setReportParameterAttr(com.fr.main.parameter.ReportParameterAttr)
		 */
		public void setReportParameterAttr(
				ReportParameterAttr reportParameterAttr) {
			this.template.setReportParameterAttr(reportParameterAttr);
		}

		/**
		 * @see com.fr.base.io.WorkBookXMLable#getReport(int)
		 */
		public Report getReport(int index) {
			return this.template.getReport(index);
		}

		/**
		 * @see com.fr.report.ResultReportsContainer#getReportCount()
		 */
		public int getReportCount() {
			return this.template.getReportCount();
		}

		public ECReport getElementCaseReport(int index) {
			return this.template.getElementCaseReport(index);
		}

		public WorkSheet getTemplateElementCaseReport(int index) {
			return this.template.getTemplateElementCaseReport(index);
		}

		public boolean isElementCaseBook() {
			return this.template.isElementCaseBook();
		}

		/**
		 * @see com.fr.base.io.WorkBookXMLable#getReportExportAttr()
		 */
		public ReportExportAttr getReportExportAttr() {
			return this.template.getReportExportAttr();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getReportName(int)
		 */
		public String getReportName(int index) {
			return this.template.getReportName(index);
		}

		/**
		 * @see com.fr.base.io.WorkBookXMLable#getReportWebAttr()
		 */
		public ReportWebAttr getReportWebAttr() {
			return this.template.getReportWebAttr();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#removeReport(java.lang.String)
		 */
		public void removeReport(String reportName) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#removeReport(int)
		 */
		public void removeReport(int index) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#removeReports()
		 */
		public void removeReports() {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#setReportExportAttr(com.fr.io.attr.ReportExportAttr)
		 */
		public void setReportExportAttr(ReportExportAttr reportExportAttr) {
			this.template.setReportExportAttr(reportExportAttr);
			// Set on both books so that exported output and the template carry the same export
			// attribute.
			this.result.setReportExportAttr(reportExportAttr);
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#setReportName(int, java.lang.String)
		 */
		public void setReportName(int index, String reportName) {
			this.template.setReportName(index, reportName);
			// Uses the same index on both books. This relies on createReport having appended
			// template reports and result reports in the same order.
			this.result.setReportName(index, reportName);
		}

		/**
		 * @see com.fr.base.io.WorkBookXMLable#setReportWebAttr(com.fr.web.attr.ReportWebAttr)
		 */
		public void setReportWebAttr(ReportWebAttr reportWebAttr) {
			this.template.setReportWebAttr(reportWebAttr);
			this.result.setReportWebAttr(reportWebAttr);
		}

		/**
		 * @see com.fr.stable.xml.XMLable#readXML(com.fr.stable.xml.XMLableReader)
		 */
		public void readXML(XMLableReader reader) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.stable.xml.XMLable#writeXML(com.fr.stable.xml.XMLPrintWriter)
		 */
		public void writeXML(XMLPrintWriter writer) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#clearAllTableData()
		 */
		public void clearAllTableData() {
			this.template.clearAllTableData();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getTableData(java.lang.String)
		 */
		public TableData getTableData(String tableDataName) {
			return this.template.getTableData(tableDataName);
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#getTableDataNameIterator()
		 */
		public Iterator getTableDataNameIterator() {
			return this.template.getTableDataNameIterator();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#putTableData(java.lang.String, com.fr.base.TableData)
		 */
		public void putTableData(String tableDataName,
				TableData innerTableData) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#removeTableData(java.lang.String)
		 */
		public void removeTableData(String tableDataName) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @see com.fr.main.TemplateWorkBook#renameTableData(java.lang.String, java.lang.String)
		 */
		public boolean renameTableData(String oName, String nName) {
			throw new UnsupportedOperationException();
		}
     
        /**
         * The copy receives its own clones of the template and result books instead of sharing
         * them with the original.
         */
        public Object clone() throws CloneNotSupportedException {
            MultiTempalteWorkBook wb = (MultiTempalteWorkBook) super.clone();
            wb.template = (TemplateWorkBook) template.clone();
            wb.result = (ResultWorkBook) result.clone();
            return wb;
        }
	}
}
