/*
 * Holds one visitor's report session: the template, the execution parameters, the result workbook
 * built from them on demand, and cached page sets for paged viewing and print preview. All
 * constructors lead to one that copies the given parameters into a fresh calculator map and hands
 * them to the template. getWorkBook2Show executes the template on first use, and
 * createPageSetChain turns that result into pages through the Actor policy. The methods that touch
 * the result, the page chain and the print page set lock on the instance, so building and clearing
 * them never interleave. clearPageSet drops the result so the next read executes again, and
 * release also drops the print pages and the template.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.io.IOFile;
import com.fr.base.parameter.ParameterUI;
import com.fr.cache.AttachmentSource;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.file.CacheManager;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.privilege.Authentication;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportSessionIDInfor extends WidgetSessionIDInfor implements ReportSession {
	private static final long serialVersionUID = 1321560154824930837L;

	/**
	 * Actor used twice: to choose and execute the template in initBook2Show, and to turn the
	 * result into a page-set chain; getActor hands out this same value.
	 */
	private Actor policy = null;
	/**
	 * Executed result; null until the first getWorkBook2Show or after clearPageSet, unless a
	 * constructor received an already-executed book, in which case the template stays null.
	 */
	private ResultWorkBook book2Show;
	/**
	 * -1 means idle and 0 means initBook2Show is running; because the instance lock is reentrant,
	 * a nested getWorkBook2Show on the same thread sees 0 and returns the still-null book instead
	 * of starting a second execution.
	 */
	private int EXECUTING = -1;
	private TemplateWorkBook workBookDefine;
	private PageSetChainProvider pageSetChain = null;
	private PageSetChainProvider printPageSet = null;
	/**
	 * Two values fed into the paper settings each time the print preview page set is rebuilt;
	 * setoffset replaces the array.
	 */
	private float[] offset = new float[2];
	private Authentication currentAuthentication;
	private boolean isAppletPrintOver = false;

	/**
	 * 初始化ReportSessionIDInfor
	 * @param remoteAddress：访问者的地址
	 * @param parameterMap4Execute：用户输入的模板参数
	 * @param workBookTemplate：目标模板本书对象的引用
	 * @param webTitle：网页标题
	 * @param policy：获取PageSet链使用的策略
	 */
	public ReportSessionIDInfor(String remoteAddress, Map parameterMap4Execute, TemplateWorkBook workBookTemplate,
			String webTitle, Actor policy) {
		// Supplies no result book and no book path, so the result is executed lazily from the
		// template.
		this(remoteAddress, parameterMap4Execute, workBookTemplate, null, webTitle, null, policy);
	}

	public ReportSessionIDInfor(String remoteAddress, Map parameterMap4Execute, TemplateWorkBook workBookTemplate,
			String webTitle, String bookPath, Actor policy, Authentication currentAuthentication) {
		this(remoteAddress, parameterMap4Execute, workBookTemplate, null, webTitle, bookPath, policy,
				currentAuthentication);
	}

	public ReportSessionIDInfor(String remoteAddress, Map parameterMap4Execute, TemplateWorkBook workBookTemplate,
			String webTitle, String bookPath, Actor policy) {
		this(remoteAddress, parameterMap4Execute, workBookTemplate, null, webTitle, bookPath, policy);
	}

	/**
	 * Wraps an already-executed result with no template, so getContextBook falls back to this
	 * result and apply4Parameters only records the parameters.
	 */
	public ReportSessionIDInfor(String remoteAddress, Map parameterMap4Execute, ResultWorkBook book2Show,
			String webTitle, String bookPath, Actor policy) {
		this(remoteAddress, parameterMap4Execute, null, book2Show, webTitle, bookPath, policy);
	}

	private ReportSessionIDInfor(String remoteAddress, Map parameterMap4Execute, TemplateWorkBook workBookTemplate,
			ResultWorkBook book2Show, String webTitle, String bookPath, Actor policy) {
		this(remoteAddress, parameterMap4Execute, workBookTemplate, book2Show, webTitle, bookPath, policy, null);
	}

	private ReportSessionIDInfor(String remoteAddress, Map parameterMap4Execute, TemplateWorkBook workBookTemplate,
			ResultWorkBook book2Show, String webTitle, String bookPath, Actor policy,
			Authentication currentAuthentication) {
		this.remoteAddress = remoteAddress;
		// The caller's map is not kept; its entries are copied into this new map, so later changes
		// to the caller's map do not reach the session.
		this.parameterMap4Execute = CalculatorMap.createEmptyMap();
		this.workBookDefine = workBookTemplate;
		this.book2Show = book2Show;
		this.webTitle = webTitle;
		this.bookPath = bookPath;
		this.policy = policy;
		this.currentAuthentication = currentAuthentication;
		// Runs after workBookDefine is assigned so the template receives the merged parameters.
		apply4Parameters(parameterMap4Execute);
		updateTime();
	}

	/**
	 * 更新当前ReportSessionIDInfor关联的Template的参数
	 */
	public void apply4Parameters(Map parameterMap4Execute) {
		// Merges into the existing map, overwriting equal keys, and then passes the whole merged
		// map, not just the new entries, to the template.
		this.parameterMap4Execute.putAll(parameterMap4Execute);
		if (workBookDefine != null) {
			workBookDefine.apply4Parameters(this.parameterMap4Execute);
		}
	}

	/**
	 * 将请求中的会话参数合并到执行参数中
	 */
	public void applySessionIDInforParameters(HttpServletRequest req) {
		// Unlike apply4Parameters, this only updates the session map and does not pass the values
		// on to the template.
		Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
		if (this.parameterMap4Execute == null) {
			this.parameterMap4Execute = CalculatorMap.createEmptyMap();
		}
		Iterator entryIt = parameterMap.entrySet().iterator();
		while (entryIt.hasNext()) {
			Map.Entry entry = (Map.Entry) entryIt.next();
			// Privilege keys are skipped, so a request can neither set nor replace the stored
			// authority or user-position values.
			if (!isPrivilegeParameter(entry.getKey())) {
				this.parameterMap4Execute.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private static boolean isPrivilegeParameter(Object key) {
		// Only String keys can match, and case is ignored, so "FR_Authority" is filtered as well.
		return key instanceof String && ("fr_authority".equalsIgnoreCase((String) key)
				|| "fr_userposition".equalsIgnoreCase((String) key));
	}

	/**
	 * 获取书本的路径
	 * 
	 * @return String 书本路径
	 */
	public String getBookPath() {
		return bookPath;
	}

	public int getReportCount() {
		return this.getContextBook().getReportCount();
	}

	/**
	 * 生成用于导出遍历的打印预览PageSet
	 */
	public PageSetProvider getPrintPreviewPageSet4Traversing() {
		synchronized (this) {
			// Rebuilds printPageSet from the current result and offset before traversing it.
			checkPrintPreviewPageSet();
			return printPageSet.traverse4Export();
		}
	}

	/**
	 * 获取打印预览PageSet链的分页信息
	 */
	public IntList getPrintPageSetChainPageInfo() {
		synchronized (this) {
			checkPrintPreviewPageSet();
			return printPageSet.getChainPageInfo();
		}
	}

	/**
	 * 清除打印预览PageSet
	 */
	public void clearPrintPreviewPageSet() {
		synchronized (this) {
			if (printPageSet != null) {
				// Release the page set before dropping the reference.
				printPageSet.release();
				printPageSet = null;
			}
		}
	}

	private void initBook2Show() {
		synchronized (this) {
			Map map4Execute = getParameterMap4Execute();

			// initBook2Show() 才需要设置session
			FRLogManager.setSession(this);
			// The search may return a different template from the stored one, chosen by parameters
			// and policy; the local variable shadows the field, and the field itself is not
			// replaced.
			TemplateWorkBook workBookDefine = EngineModuleFactory.searchTemplateWorkBook(this.workBookDefine,
					map4Execute, this.policy);

			showDirect(workBookDefine, map4Execute);
		}
	}

	private void showDirect(TemplateWorkBook workBookDefine, Map map4Execute) {
		// Called under the instance lock from initBook2Show; the new result replaces any earlier
		// one.
		this.book2Show = workBookDefine.execute(map4Execute, this.policy);
	}

	/**
	 * 获取执行结果
	 * 
	 * @return 执行结果
	 */
	public ResultWorkBook getWorkBook2Show() {
		synchronized (this) {
			// Executes only when there is no result and no execution is running; the finally
			// resets the flag even if execution throws, so a later call tries again.
			if (book2Show == null && EXECUTING == -1) {
				EXECUTING = 0;
				try {
					initBook2Show();
				} finally {
					EXECUTING = -1;
				}
			}
			return book2Show;
		}
	}

	@Override
	public TableDataSource getTableDataSource() {
		synchronized (this) {
			return this.workBookDefine;
		}
	}

	/**
	 * 获取书本的定义
	 * 
	 * @return 书本的定义
	 */
	public TemplateWorkBook getWorkBookDefine() {
		synchronized (this) {
			return this.workBookDefine;
		}
	}

	public FineBook getContextBook() {
		// 没有书本定义时，使用计算后的workBook2Show
		if (getWorkBookDefine() != null) {
			return getWorkBookDefine();
		}
		return getWorkBook2Show();
	}

	/**
	 * 如果是写报表的话，将相关属性放入Calculator中
	 * 
	 * @param calculator
	 */
	public void setUpAttribute4dbCommit(Calculator calculator) {
		ResultWorkBook res = getWorkBook2Show();
		// Only write-mode results get these attributes; for any other result the calculator is
		// left unchanged.
		if (res instanceof WriteWorkBook) {
			WriteWorkBook wwb = (WriteWorkBook) res;
			TemplateWorkBook templateBook = getWorkBookDefine();
			int sheetNum = 0;
			try {
				// A missing, non-String or non-numeric "sheetNum" is swallowed and sheet 0 is
				// used; "2" selects write report 2.
				sheetNum = Integer.parseInt((String) calculator.getAttribute("sheetNum"));
			} catch (Exception ex) {
			}

			WriteECReport rreport = wwb.getWriteReport(sheetNum);
			// Stored under the class keys DMLReport and TemplateWorkBook, so commit code can look
			// them up by type.
			calculator.setAttribute(DMLReport.class, rreport);
			calculator.setAttribute(TemplateWorkBook.class, templateBook);
		}
	}

	public String getWebTitle() {
		// Lookup order: the template's web-attribute title rendered with the parameters, then the
		// global web-attribute title, then the book file name, then the localized "Reportlet".
		// Only the last is cached in webTitle, so the others are worked out again on every call.
		if (webTitle == null) {
			String title = titleFromReportWebAttr();
			if (StringUtils.isNotBlank(title)) {
				Calculator calculator = Calculator.createCalculator();
				// The parameters become a namespace, so placeholders in the title take parameter
				// values.
				calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap4Execute));
				title = TemplateUtils.renderTpl(calculator, title);
				return title;
			}
			if (ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class) != null) {
				if (StringUtils.isNotBlank(title = ((ReportWebAttr) ConfigManager.getInstance()
						.getGlobalAttribute(ReportWebAttr.class)).getTitle()))
					return title;
			}

			if (StringUtils.isNotBlank(bookPath)) {
				String filename = new File(bookPath).getName();
				int pointIndex = -1;
				// lastIndexOf strips only the last extension: "reports/a.b.cpt" becomes "a.b".
				if ((pointIndex = filename.lastIndexOf('.')) != -1) {
					filename = filename.substring(0, pointIndex);
				}
				return filename;
			}
			webTitle = Inter.getLocText("Reportlet");
		}

		return webTitle;
	}

	private String titleFromReportWebAttr() {
		FineBook tpl = getContextBook();
		String res = null;

		// Returns null when the book has no web attribute or no title set.
		if (tpl.getReportWebAttr() != null) {
			res = tpl.getReportWebAttr().getTitle();
		}

		return res;
	}

	/**
	 * 获取报表名称
	 * 
	 * @return 报表名
	 */
	public String getReportName(int index) {
		return this.getContextBook().getReportName(index);
	}

	/**
	 * 获取模板中导入的所有css文件链接，顺便更换模板参数
	 * 
	 * @param map4Tpl
	 *            模板参数Map
	 * @return HTML代码
	 */
	public String getCssLinks(Map map4Tpl) {
		String[] csses = ReportUtils.getImportedCssFromWorkBook(getContextBook());
		StringBuffer csslinkSB = new StringBuffer("");
		for (int i = 0; i < csses.length; i++) {
			try {
				String importString = csses[i];
				// An entry whose rendering throws is skipped silently; the others are still
				// emitted, each on its own line.
				importString = TemplateUtils.renderParameter4Tpl(importString, map4Tpl);
				csslinkSB.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(importString)
						.append("\"></link>").append('\n');
			} catch (Exception e) {
			}
		}
		return csslinkSB.toString();
	}

	/**
	 * 获取模板中导入的所有js文件链接，顺便更换模板参数
	 * 
	 * @param map4Tpl
	 *            - 模板参数
	 * @return HTML代码
	 */
	public String getJsLinks(Map map4Tpl) {
		String[] jses = ReportUtils.getImportedJsFromWorkBook(getContextBook());
		StringBuffer jslinkSB = new StringBuffer("");
		for (int i = 0; i < jses.length; i++) {
			try {
				String importString = jses[i];
				// Same rendering and skipping rules as getCssLinks, but emits script tags.
				importString = TemplateUtils.renderParameter4Tpl(importString, map4Tpl);
                jslinkSB.append("<script type=\"text/javascript\" src=\"");
                jslinkSB.append(importString);
				jslinkSB.append("\"></script>").append('\n');
			} catch (Exception e) {
			}
		}
		return jslinkSB.toString();
	}

	/**
	 * 获得前台展现的报表
	 * 
	 * @param index
	 *            - 报表所在sheet索引
	 * @return 报表
	 */
	public ResultReport getReport2Show(int index) {
		// Index is the sheet index; the call executes the template first if there is no result
		// yet.
		return this.getWorkBook2Show().getResultReport(index);
	}

	public Printer getPrinter() {
		return ReportUtils.getPrinterFromWorkBook(getContextBook());
	}

	public void setAppletPrintOver(boolean isAppletPrintOver) {
		this.isAppletPrintOver = isAppletPrintOver;
	}

	public boolean isAppletPrintOver() {
		return this.isAppletPrintOver;
	}

	/**
	 * 获取在服务器端模板中指定的打印机
	 * 
	 * @return 打印机
	 */
	public String[] getServerPrinterNames() {
		// Printer lookup order: the template's printer, then the global web attribute's printer,
		// then the system printer names when the list is null or empty.
		String[] printers = null;
		Printer printer = getPrinter();
		ConfigManager.getInstance();
		if (printer == null) {
			ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getInstance()
					.getGlobalAttribute(ReportWebAttr.class);
			if (webAttr != null) {
				printer = webAttr.getPrinter();
			}
		}

		if (printer != null) {
			printers = printer.getPrinters();
		}

		if (ArrayUtils.isEmpty(printers)) {
			printers = GeneralUtils.getSystemPrinterNameArray();
		}
		return printers;
	}

	public Actor getActor() {
		return this.policy;
	}

	/*
	 * generate PageSetChain from ResultWorkBook
	 */
	private PageSetChainProvider createPageSetChain() {
		synchronized (this) {
			if (this.pageSetChain == null) {
				if (getWorkBook2Show() == null) {
					// 没有执行直接获取pageset,则先执行，保证获得正确的pageSetChain
					initBook2Show();
				}
				// The chain stays cached until clearPageSet, so later page reads reuse it without
				// executing again.
				this.pageSetChain = getActor().getPageSet(getWorkBook2Show());
			}
			return this.pageSetChain;
		}
	}

	public void clearPageSet() {
		synchronized (this) {
			// Resetting book2Show and EXECUTING makes the next read execute the template again
			// with the current parameters; the print preview set is left for
			// clearPrintPreviewPageSet.
			clearImagesAndChartMap();
			if (pageSetChain != null) {
				pageSetChain.release();
				pageSetChain = null;
			}
			book2Show = null;
			EXECUTING = -1;
		}
	}

	/** 获取页数 @return 页数 */
	public int getPageCount() {
		synchronized (this) {
			createPageSetChain();
			// -1 signals that the chain cannot tell its size in advance.
			return pageSetChain.isSizePredictable() ? pageSetChain.size() : -1;
		}
	}

	/** 获取打印页数 @return 打印页数 */
	public int getPrintPageCount() {
		synchronized (this) {
			checkPrintPreviewPageSet();
			return printPageSet.isSizePredictable() ? printPageSet.size() : -1;
		}
	}

	private void checkPrintPreviewPageSet() {
		synchronized (this) {
			ResultWorkBook rw = this.getWorkBook2Show();
			// Replaces printPageSet on every call, so print preview pages always follow the
			// current result and offset.
			printPageSet = rw.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rw, offset));
		}
	}

	// 打印预览的页面，按offset生成打印PageSet
	public ReportPageProvider getPrintPreviewReportPage(int pageNumber) {
		synchronized (this) {
			// Page numbers are 1-based; zero or a negative number returns null.
			if (pageNumber < 1) {
				return null;
			}

			checkPrintPreviewPageSet();
			ReportPageProvider rp = printPageSet.getPage(pageNumber - 1);

			// 若没有此值且pageSet的大小可预测则取最后一页，最后没有返回null
			if (rp == null && printPageSet.isSizePredictable()) {
				// With a predictable size of 5, a request for page 9 reads index 8, gets null, and
				// falls back to index 4.
				rp = printPageSet.getPage(printPageSet.size() - 1);
			}
			return rp;
		}
	}

	/**
	 * Reads from the cached viewing chain, not from the print preview set.
	 */
	public ReportPageProvider getReportPage(int pageNumber) {
		synchronized (this) {
			if (pageNumber < 1) {
				return null;
			}

			createPageSetChain();
			ReportPageProvider rp = pageSetChain.getPage(pageNumber - 1);

			// 若没有此值且pageSet的大小可预测则取最后一页，最后没有返回null
			if (rp == null && pageSetChain.isSizePredictable()) {
				rp = pageSetChain.getPage(pageSetChain.size() - 1);
			}
			return rp;
		}
	}

	/**
	 * reportIndex is 0-based, and pageNumber is 1-based within that one report's pages.
	 */
	public ReportPageProvider getReportPage(int reportIndex, int pageNumber) {
		synchronized (this) {
			if (reportIndex < 0 || pageNumber < 1) {
				return null;
			}

			createPageSetChain();
			PageSetProvider pageSet = pageSetChain.getReportPageSet(reportIndex);
			// A report index past the chain yields no page set and so null.
			if (pageSet == null) {
				return null;
			}
			ReportPageProvider rp = pageSet.getPage(pageNumber - 1);

			// 若没有此值且pageSet的大小可预测则取最后一页，最后没有返回null
			if (rp == null && pageSet.isSizePredictable()) {
				rp = pageSet.getPage(pageSet.size() - 1);
			}
			return rp;
		}
	}

	/**
	 * 清除图片附件和图表缓存
	 */
	@Override
	public void clearImagesAndChartMap() {
		// imageList holds attachment ids; each is removed from AttachmentSource before the list is
		// emptied, then the chart cache for this session ID is cleared.
		int len = imageList.size();
		for (int i = 0; i < len; i++) {
			AttachmentSource.removeAttachment((String) imageList.get(i));
		}

		imageList.clear();
		ChartWebSource.clear(getSessionID());
	}

	public void release() {
		// Detaches session logging and the saved calculator namespace from the current thread.
		FRLogManager.setSession(null);

		Calculator.putThreadSavedNameSpace(null);
		// 清除缓存的PageSet
		clearPageSet();
		clearPrintPreviewPageSet();

		// After this, getWorkBookDefine returns null and apply4Parameters no longer forwards
		// parameters to a template.
		workBookDefine = null;
	}

	@Override
	public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String location = WebUtils.getHTTPRequestParameter(req, "location");
		// Without "location", the widget is looked up by "widgetname" in the parameter panel
		// stored as "paramsheet"; with it, location is JSON such as
		// {"reportIndex":0,"column":2,"row":5} naming a cell.
		if (location == null) {
			String wname = WebUtils.getHTTPRequestParameter(req, "widgetname");
			return ((ParameterUI) this.getAttribute("paramsheet")).convert().getWidgetByName(wname);
		}
		String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
		// Malformed JSON is not caught here and leaves the method as an exception.
		JSONObject jo = new JSONObject(location);
		int reportIndex = jo.getInt("reportIndex");
		int column = jo.getInt("column");
		int row = jo.getInt("row");

		ECReport currentReport = (ECReport) inspectCurrentReport(ftype, reportIndex, column, row);
		if (currentReport == null) {
			return null;
		}
		CellElement cell = currentReport.getCellElement(column, row);
		if (cell == null) {
			return null;
		}
		// Only cells that carry widget attributes yield a widget; plain cells give null.
		if (cell instanceof WidgetAttrElem) {

			return ((WidgetAttrElem) cell).getWidget();
		}
		return null;
	}

	@Override
	public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
		String location = WebUtils.getHTTPRequestParameter(req, "location");
		Calculator c = super.createSessionCalculator(req, res);
		// A bad location is logged and the calculator is still returned, just without the report
		// attribute and cell-value namespace.
		if (location != null) {
			String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");

			try {
				JSONObject jo = new JSONObject(location);
				int reportIndex = jo.getInt("reportIndex");
				int column = jo.getInt("column");
				int row = jo.getInt("row");
				c.setAttribute(Report.class, inspectCurrentReport(ftype, reportIndex, column, row));
				c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		// Every calculator gets the context book as its table data source, with or without a
		// location.
		c.setAttribute(TableDataSource.class, getContextBook());
		return c;
	}

	private Report inspectCurrentReport(String ftype, int reportIndex, int column, int row) {
		Report currentReport = null;
		// A null ftype targets a result sheet, "parameter" targets the stored parameter sheet, and
		// any other value gives null.
		if (ftype == null) {
			ResultWorkBook storedWorkBook = this.getWorkBook2Show();

			if (invalidReport(storedWorkBook, reportIndex, column, row)) {
				return null;
			}

			currentReport = storedWorkBook.getResultReport(reportIndex);
		} else if ("parameter".equals(ftype)) {
			currentReport = (Report) this.getAttribute("paramsheet");
		}
		return currentReport;
	}

	private boolean invalidReport(ResultWorkBook storedWorkBook, int reportIndex, int column, int row) {
		// Column and row are checked only for being non-negative, not against the sheet's size.
		return reportIndex < 0 || storedWorkBook.getReportCount() <= reportIndex || column < 0 || row < 0;
	}

	// 生成打印预览PageSet时使用的offset
	public void setoffset(float[] offset) {
		// The array is stored as given, so later changes by the caller show up in the next print
		// preview.
		this.offset = offset;
	}

	/**
	 * 对于ColumnRow.这样的类型，需要获取提交的某个数据列内容
	 * 
	 * @param var
	 *            var
	 * @param calculatorProvider
	 *            calculator
	 * @return
	 */
	@Override
	protected Object resolveVariable(Object var, CalculatorProvider calculatorProvider) {
		// Column-row ranges resolve against the first element case of the first result report, a
		// sheet reference (Sheet1!A1) against that of the report with the sheet's name (case ignored).
		// "Current_Au" yields the session's authentication, and anything else yields null.
		if (var instanceof SheetIntervalLiteral) {
			SheetIntervalLiteral sil = (SheetIntervalLiteral) var;
			ResultWorkBook rwb = getWorkBook2Show();
			for (int i = 0; i < rwb.getReportCount(); i++) {
				// A sheet that matches but has no element case does not stop the loop; a later
				// sheet with the same name can still answer, and a non-range sheet atom gives
				// null.
				if (sil.getSheetName() != null && sil.getSheetName().equalsIgnoreCase(rwb.getReportName(i))
						&& sil.getSheetAtom() instanceof ColumnRowRange) {
					Iterator caseIt = rwb.getResultReport(i).iteratorOfElementCase();
					if (caseIt.hasNext()) {
						return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) sil.getSheetAtom(), (ElementCase) caseIt.next());
					}
				}
			}
		} else if (var instanceof ColumnRowRange) {

			ResultWorkBook rwb = getWorkBook2Show();
			// Unqualified ranges always resolve against sheet index 0.
			ResultReport rp = rwb.getResultReport(0);
			Iterator caseIt = rp.iteratorOfElementCase();
			if (caseIt.hasNext()) {
				ElementCase ec = (ElementCase) caseIt.next();
				return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) var, ec);
			}
		}
		// 把var为String的当变量找
		else if (var instanceof String && ComparatorUtils.equals(var, "Current_Au")) {
			return currentAuthentication;
		}
		return null;
	}

	public String getDuarationPrefix() {
		if (this.getBookPath() != null) {
			// Takes the last "/"-separated segment with its extension: "demo/sales.cpt" gives
			// "sales.cpt"; without a path it falls back to the web title.
			String[] path = this.getBookPath().split("/");
			return path[path.length - 1];
		} else {
			return this.getWebTitle();
		}
	}

	@Override
	public Map duarationParameters() {
		// The type check passes for every instance of this class, so the inherited duration
		// parameters are returned.
		if (this instanceof ReportSessionIDInfor) {
			return super.duarationParameters();
		}
		return null;
	}

	private String getUserRoleString() {

		// No authority gives ROLE_UNDEFINED; a non-empty FArray gives its first element; a plain
		// value is cast to String.
		if (getParameterValue("fr_authority") == null) {
			return PrivilegeConstants.ROLE_UNDEFINED;
		} else if (getParameterValue("fr_authority") instanceof FArray) {
			FArray fa = (FArray) getParameterValue("fr_authority");
			if (fa.length() > 0) {
				return (String) fa.elementAt(0);
			} else {
				// With an empty authority array, the first user position's "departments" and
				// "jobTitle" are joined, e.g. "Sales" and "Manager" give "SalesManager"; a missing
				// key gives ROLE_UNDEFINED.
				FArray up = (FArray) getParameterValue("fr_userposition");
				if (up.length() > 0) {
					JSONObject jo = (JSONObject) up.elementAt(0);
					try {
						return jo.getString("departments") + jo.getString("jobTitle");
					} catch (JSONException e) {
						return PrivilegeConstants.ROLE_UNDEFINED;
					}
				} else {
					return PrivilegeConstants.ROLE_UNDEFINED;
				}
			}
		} else {
			return (String) getParameterValue("fr_authority");
		}
	}



	@Override
	public IOFile getForm() {
		// Needs a template: the form is the template's parameter UI cast to IOFile.
		return (IOFile) getWorkBookDefine().getReportParameterAttr().getParameterUI();
	}

	/**
	 * 导出图片
	 * 
	 * @param req
	 * @return
	 */
	@Override
	public File exportTemplateAsImage(HttpServletRequest req) {
		AppExporter exporter = null;
		String suffix = "png";
		// Each export gets its own directory, "_" plus the current milliseconds under the cache
		// directory, holding report.png.
		File imageFile = new File(CacheManager.getInstance().getCacheDirectory(),
				"_" + System.currentTimeMillis() + File.separator + "report." + suffix);
		StableUtils.mkdirs(imageFile.getParentFile());
		FileOutputStream imageFileOutput = null;
		try {
			imageFileOutput = new FileOutputStream(imageFile);
			exporter = new ImageExporter(suffix);

			if (exporter != null) {
				// Exports through a ReportRepositoryDeal that wraps the request and this session,
				// and logs a PNG export record; any failure is logged and gives null after the
				// stream is closed.
				LogUtils.exportAndLogRecord(exporter, imageFileOutput, new ReportRepositoryDeal(req, this),
						DeclareRecordType.EXPORT_TYPE_IMAGE_PNG);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			if (imageFileOutput != null) {
				try {
					imageFileOutput.close();
				} catch (IOException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		// The directory is registered first because deleteOnExit deletes in reverse order of
		// registration, so report.png goes before its then-empty directory.
		imageFile.getParentFile().deleteOnExit();
		imageFile.deleteOnExit();
		return imageFile;
	}

	/** 报表用ReportPageProviderAction管理器 **/
	private static Map reportPageProviderActionMap = new HashMap();

	/**
	 * Keyed by the action's class name, so registering another instance of the same class replaces
	 * the earlier one; null is ignored, and the map is shared by all sessions.
	 */
	public static void regiestProviderAction(ReportPageProviderAction action) {
		if (action != null) {
			reportPageProviderActionMap.put(action.getClass().getName(), action);
		}
	}
}
