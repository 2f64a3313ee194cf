/*
 * Builds the maps that HTML page templates for a report session are rendered with, and builds JSON
 * trees of the template files in the current environment. context4CommonPaneTpl fills the session
 * basics, and context4PolicyPaneTpl layers the panel entries from policyMap4Tpl on top of them. It
 * then picks a script template by browser kind, mobile-app request, frozen or zoom state and
 * toolbar flag, and stores the rendered text under "script". Toolbar configuration starts from the
 * actor's toolbar managers and is extended when the request carries a process task id or a
 * write-by-page cut. getReportletsOfCurrentEnv lists a directory, keeps folders and matching
 * templates through filterAndSortFile, and recurses into each folder.
 */
package com.fr.web.core;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.SubmitForcibly;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.service.RTypeService;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表网页响应工具类.
 */
public class ReportWebUtils {

	// 模板的过滤器
	private static final FileNodeFilter CPTFILTER = new IOFileNodeFilter(new String[]{".cpt"});

	// 表单的过滤器
	private static final FileNodeFilter FRMFILTER = new IOFileNodeFilter(new String[]{".frm", ".form"});

	
	/**
	 * Only static members are used, so no instances are made.
	 */
	private ReportWebUtils() {
	}

	/**
	 * 生成渲染模板需要的Map.
	 *
	 * @param req           请求
	 * @param sessionIDInfor sessionID描述符
	 * @return Map, 所有的用于渲染模板的环境数据
	 */
	public static Map context4PageTpl(HttpServletRequest req, ReportSession sessionIDInfor) {
		// A null policy makes context4PolicyPaneTpl fall back to the session's own actor.
		return context4PolicyPaneTpl(req, sessionIDInfor, null);
	}

	/**
	 * 生成渲染模板需要的Map.
	 *
	 * @param req           请求
	 * @param sessionIDInfor sessionID描述符
	 * @return Map, 所有的用于渲染模板的环境数据
	 */
	public static Map context4EditTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
		// The common entries come first; "sheets", "param" and "browserbg" are added on top of
		// them.
		Map map4Tpl = context4CommonPaneTpl(req, sessionIDInfor);
		Repository ry = new ReportRepositoryDeal(req, sessionIDInfor, 96);

		try {
			// Each sheet becomes {"title": name} in report index order, so reports "A" and "B"
			// give [{"title":"A"},{"title":"B"}]; if anything here throws, "sheets" is left out
			// but the map is still returned.
			int reportCount = sessionIDInfor.getReportCount();

			JSONArray ja = new JSONArray();
			for (int i = 0; i < reportCount; i++) {
				ja.put(new JSONObject().put("title", sessionIDInfor.getReportName(i)));
			}

			map4Tpl.put("sheets", ja);
		} catch (Exception e1) {
			FRContext.getLogger().error(e1.getMessage(), e1);
		}

		try {
			// The panel flag comes from the "__pi__" request parameter, so a request with
			// __pi__=false gets a configuration that hides the panel.
			map4Tpl.put("param", RTypeService.config4ParameterPanel(ry, isShowParameterPanel(ry)));
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		map4Tpl.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), ry));

		return map4Tpl;
	}

	/**
	 * 构建渲染html所需要的环境数据.
	 *
	 * @param req           请求对象
	 * @param sessionIDInfor sessionID描述符
	 * @return 环境数据
	 */
	public static Map context4CommonPaneTpl(HttpServletRequest req, ReportSession sessionIDInfor) {
		// With no session the shared immutable empty map is returned, so nothing can be added to
		// that result.
		if (sessionIDInfor == null) {
			return Collections.EMPTY_MAP;
		}

		Map map = new HashMap();
		 
		map.put("charset", ConfigManager.getInstance().getServerCharset());
		map.put("sessionID", sessionIDInfor.getSessionID());
		map.put("reportlet_title", sessionIDInfor.getWebTitle());
		// The sizes are doubles turned into strings, so a book with no reports gives "0.0".
		map.put("reportlet_paperwidth", getReportWidthPixI(sessionIDInfor) + "");
		map.put("reportlet_paperheight", getReportHeightPixI(sessionIDInfor) + "");
		// The link builders receive the map being filled, so they can read the entries put above
		// it (charset, sessionID, title, paper sizes) but not the map sources added after.
		map.put("csslink", sessionIDInfor.getCssLinks(map));
		map.put("jslink", sessionIDInfor.getJsLinks(map));
		map.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
		map.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());

		return map;
	}

	/**
	 * Height of the first report's paper, converted with toPixI(96); an empty book gives 0, which
	 * also keeps getReport(0) from being called.
	 */
	private static double getReportHeightPixI(ReportSession sessionIDInfor) {
		if (sessionIDInfor.getContextBook().getReportCount() == 0) {
			return 0d;
		}
		
		PaperSettingProvider paperSetting = sessionIDInfor.getContextBook().getReport(0).getReportSettings().getPaperSetting();
		
		return paperSetting.getPaperSize().getHeight().toPixI(96);
	}

	/**
	 * Width counterpart of getReportHeightPixI, with the same first-report rule and the same 0 for
	 * an empty book.
	 */
	private static double getReportWidthPixI(ReportSession sessionIDInfor) {
		if (sessionIDInfor.getContextBook().getReportCount() == 0) {
			return 0d;
		}
		
		PaperSettingProvider paperSetting = sessionIDInfor.getContextBook().getReport(0).getReportSettings().getPaperSetting();
				
		
		return paperSetting.getPaperSize().getWidth().toPixI(96);
	}

	/**
	 * 构建渲染html所需要的环境数据.
	 *
	 * @param req           请求对象
	 * @param sessionIDInfor sessionID描述符
	 * @param policy        对应的报表或表单方案
	 * @return 环境数据
	 */
	public static Map context4PolicyPaneTpl(HttpServletRequest req, ReportSession sessionIDInfor, Actor policy) {
		// A null extra map adds no entries.
		return context4PolicyPaneTpl(req, sessionIDInfor, policy, null);
	}

	/**
	 * 构建渲染html所需要的环境数据.
	 *
	 * @param req           请求对象
	 * @param sessionIDInfor sessionID描述符
	 * @param policy        对应的报表或表单方案
	 * @param anoMap        附加环境
	 * @return 环境数据
	 */
	public static Map context4PolicyPaneTpl(HttpServletRequest req, ReportSession sessionIDInfor, Actor policy, Map anoMap) {
		// Merge order sets precedence: policy entries overwrite common ones, anoMap overwrites
		// both, and the script template is rendered last so it sees every entry.
		Map map = context4CommonPaneTpl(req, sessionIDInfor);

		// The calculator carries the context book under the Report.class attribute and is handed
		// on for building the toolbar JSON.
		Calculator c = Calculator.createCalculator();
		c.setAttribute(Report.class, sessionIDInfor.getContextBook());
		policy = (policy == null) ? sessionIDInfor.getActor() : policy;
		try {
			// The session must also be a SessionIDInfor, or this cast fails.
			Repository ry = new ReportRepositoryDeal(req, (SessionIDInfor) sessionIDInfor, 96);

			map.putAll(policyMap4Tpl(ry, policy, c, req));

			if (anoMap != null) {
				map.putAll(anoMap);
			}
			// Mobile user agents go through dealMobile; every other browser gets the desktop
			// script, with or without a toolbar.
			if (Browser.resolve(req).isMobile()) {
				dealMobile(req, policy, ry, map, sessionIDInfor);
			} else {

				if (isNeedToolbar(ry)) {
					map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", map));
				} else {
					map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", map));
				}
			}
		} catch (IOException e) {
			// A rendering failure is only logged, so the returned map may lack "script".
			FRContext.getLogger().error(e.getMessage(), e);
		}

		return map;
	}


	/**
	 * Mobile-app requests get the app script templates plus, for write panels with a toolbar, the
	 * first submit action; other mobile browsers are handled by formMobileBrowser.
	 */
	private static void dealMobile(HttpServletRequest req, Actor policy, Repository ry, Map map, ReportSession sessionIDInfor) throws IOException {

		if (WebUtils.isMobileAPPRequest(req)) {

			//针对mobileAPP的定制，有submit按钮使用如下toolbar
			if (policy != null && policy.panelType() == "write" && isNeedToolbar(ry)) {
				ToolBarManager[] toolbars = policy.toolbarManagers(ry);
				// The flag defaults to false before the scan, so a write page with a toolbar
				// always has the key even when no submit widget exists.
				map.put("has_msubmit", Boolean.FALSE);
				toolbarloop:
				for (int i = 0; toolbars != null && i < toolbars.length; i++) {
					ToolBar toolbar = toolbars[i].getToolBar();

					for (int j = 0; j < toolbar.getWidgetSize(); j++) {

						if (toolbar.getWidget(j) instanceof Submit) {

							Submit s = (Submit) toolbar.getWidget(j);
							map.put("has_msubmit", Boolean.TRUE);
							map.put("msubmit_fun", s.clickAction(ry).getContent());

							// The labelled break leaves both loops at the first Submit or
							// SubmitForcibly found, so earlier toolbars and earlier widgets take
							// precedence.
							break toolbarloop;
						} else if (toolbar.getWidget(j) instanceof SubmitForcibly) {

							SubmitForcibly sf = (SubmitForcibly) toolbar.getWidget(j);
							map.put("has_msubmit", Boolean.TRUE);
							map.put("msubmit_fun", sf.clickAction(ry).getContent());

							break toolbarloop;
						}
					}
				}
			}

			// Any frozen element-case report selects the no-zoom app script.
			if (checkFrozenState(policy, sessionIDInfor)) {
				map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar_nozoom.js", map));
			} else {
				map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar.js", map));
			}
			//普通手机情况作为浏览器
		} else {
			formMobileBrowser(req, policy, ry, map, sessionIDInfor);
		}
	}

	private static boolean notPageAndPriview(Actor policy) {
		// True for a non-null policy whose panel type is neither "page" nor "preview", for example
		// "write" or "view".
		return policy != null && policy.panelType() != "page" && policy.panelType() != "preview";
	}

	private static boolean isViewOrFrozen(Actor policy, ReportPageAttrProvider attr, ReportSettingsProvider rs) {
		// View and page panels count when the page attributes hold a freeze column-row; write
		// panels count when the report settings hold a write-frozen column-row.
		return ((policy.panelType() == "view" || policy.panelType() == "page") && attr != null && attr.getFreezeColumnRow() != null) || (policy.panelType() == "write" && rs != null && rs.getWriteFrozenColumnRow() != null);
	}

	private static boolean checkFrozenState(Actor policy, ReportSession sessionIDInfor) {
		// Returns true at the first element-case report that qualifies; reports of other kinds are
		// skipped.
		FineBook book = sessionIDInfor.getContextBook();
		for (int i = 0; i < book.getReportCount(); i++) {
			Report report = book.getReport(i);
			if (report.isElementCaseReport()) {
				ECReport re = (ECReport) report;
				ReportPageAttrProvider attr = re.getReportPageAttr();
				ReportSettingsProvider rs = re.getReportSettings();
				if (isViewOrFrozen(policy, attr, rs)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Chooses whether a plain mobile browser gets the desktop (no-zoom) script.
	 */
	private static boolean checkNoZoomState(Actor policy, ReportSession sessionIDInfor) {
		FineBook book = sessionIDInfor.getContextBook();
		boolean nozoom = false;
		// Several reports: non-page/preview panels give true, and a page panel gives true if any
		// element-case report is frozen, so two sheets under "write" give true while "preview"
		// gives false.
		if (book.getReportCount() > 1) {
			if (notPageAndPriview(policy)) {
				nozoom = true;
			} else if (policy.panelType() == "page") {
				for (int i = 0; i < book.getReportCount(); i++) {
					Report report = book.getReport(i);
					if (report.isElementCaseReport()) {
						ECReport re = (ECReport) report;
						ReportPageAttrProvider attr = re.getReportPageAttr();
						if (attr != null && attr.getFreezeColumnRow() != null) {
							return true;
						}
					}
				}
			}
		} else if (book.getReportCount() == 1) {
			// A single report gives true when it is not an element case, or when it is and
			// isViewOrFrozen accepts it; a book with zero reports stays false.
			Report report = book.getReport(0);
			if (report.isElementCaseReport()) {
				ECReport re = (ECReport) report;
				ReportPageAttrProvider attr = re.getReportPageAttr();
				ReportSettingsProvider rs = re.getReportSettings();
				if (isViewOrFrozen(policy, attr, rs)) {
					nozoom = true;
				}
			} else {
				nozoom = true;
			}
		}
		return nozoom;
	}

	private static void formMobileBrowser(HttpServletRequest req, Actor policy, Repository ry, Map map, ReportSession sessionIDInfor) throws IOException {
		// The no-zoom case reuses the desktop templates; otherwise the browser-only mobile
		// templates are used, each in a toolbar and a no-toolbar form.
		if (checkNoZoomState(policy, sessionIDInfor)) {
			if (isNeedToolbar(ry)) {
				map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", map));
			} else {
				map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", map));
			}
		} else {
			if (isNeedToolbar(ry)) {
				map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_browseronly.js", map));
			} else {
				map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_browseronly_without_toolbar.js", map));
			}
		}
	}

	private static boolean isNeedToolbar(Repository repo) {
		// The toolbar is shown unless __showtoolbar__ is "false" in any letter case, and a valid
		// process task forces it on even then, so __showtoolbar__=FALSE with a valid task id still
		// yields true.
		return !"false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(repo.getHttpServletReques(), "__showtoolbar__")) || isReportProcess(repo.getHttpServletReques());
	}

	/**
	 * 构建policy面板生成工具条脚本JS方法以及写HTML所用到的环境数据
	 *
	 * @param repo   资源仓库
	 * @param policy policy面板
	 * @param c      计算器
	 * @param req    请求
	 * @return map
	 */
	public static Map policyMap4Tpl(Repository repo, Actor policy, Calculator c, HttpServletRequest req) {
		// Collects the panel configuration, the loading markup and the toolbar configuration for
		// one actor.
		Map map = new HashMap();

		SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);


		// Any value of __isdebug__, even an empty one, turns on indented JSON output.
		boolean isdebug = sessionIDInfor.getParameterValue("__isdebug__") != null;
		String cutpage = Utils.objectToString(sessionIDInfor.getParameterValue("__cutpage__"));
		// "__cutpage__" is put before the null check, so a null policy returns a map holding only
		// that entry.
		map.put("__cutpage__", cutpage);
		if (policy == null) {
			return map;
		}

		JSONObject jo = null;
		try {
			jo = policy.panelConfig(repo);
			// The panel type is written into the configuration under "type" so the page script
			// receives it with the rest of the settings.
			jo.put("type", policy.panelType());
		} catch (JSONException e1) {
			FRContext.getLogger().error(e1.getMessage());
		}
		String joString = null;
		try {
			if (isdebug) {
				// In debug mode the JSON is indented by four spaces; if that throws, the compact
				// form is used instead.
				joString = jo.toString(4);
			} else {
				joString = jo.toString();
			}
		} catch (JSONException e) {
			joString = jo.toString();
		}
		map.put("panel_config", joString);
		// Stored as the text "true" or "false".
		map.put("__pi__", String.valueOf(isShowParameterPanel(repo)));
		StringWriter stringWriter = new StringWriter();
		try {
			// Loading markup is written into a string buffer; on failure it is logged and
			// "loading" gets whatever was written, possibly nothing.
			RTypeService.dealWithLoading(repo, new PrintWriter(stringWriter), policy, isShowParameterPanel(repo));
		} catch (Exception e1) {
			FRContext.getLogger().error(e1.getMessage(), e1);
		}
		map.put("loading", stringWriter.getBuffer().toString());

		// The toolbar entries are added last, after the panel entries.
		dealWithToolbar(repo, policy, req, c, map, isdebug);
		return map;
	}

	private static void dealWithToolbar(Repository repo, Actor policy, HttpServletRequest req, Calculator c, Map map, boolean isdebug) {
		// 工具栏
		if (isNeedToolbar(repo)) {
			ToolBarManager[] toolbars = makeToolbarManager(repo, policy, req);
			JSONArray ja = new JSONArray();
			for (int i = 0; toolbars != null && i < toolbars.length; i++) {
				ja.put(toolbars[i].toJSONConfig(repo, c));
			}
			String jaString = null;
			try {
				if (isdebug) {
					jaString = ja.toString(4);
				} else {
					jaString = ja.toString();
				}
			} catch (JSONException e) {
				jaString = ja.toString();
			}
			map.put("toolbar_conf", jaString);
		}
	}
    /**
     * 构造ToolBarManager[]
     * 支持报表平台流程
     */
    private static ToolBarManager[] makeToolbarManager(Repository repo, Actor policy, HttpServletRequest req) {
        // The actor's managers are the fallback: any exception in the steps below returns this
        // array unchanged.
        ToolBarManager[] toolbars = policy.toolbarManagers(repo);

        try {
            List<ToolBarManager> res = new ArrayList<ToolBarManager>();

            //处理分页保存按钮
            boolean writeByPage = isWriteByPage(req);
            boolean isProcess = isReportProcess(req);
            // A missing process bridge leaves the process steps skipped even when a task id is
            // present.
            ProcessProvider pro = (ProcessProvider) StableFactory.createNewObject("processBridge");

            if (toolbars != null) {
                Collections.addAll(res, toolbars);
            }

            if (isProcess && pro != null) {
                // isProcess being true already means this id parses and the bridge accepted the
                // user for the task.
                long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "__processtaskid__"));
                String ops = pro.getTaskAuthority(id);

                if (toolbars == null) {
                    //前台toolbar为空的时候,直接返回默认的流程工具栏
                    return new ToolBarManager[]{pro.createDefaultReportProcessToolbar(ops, id)};
                }

                dealReportProcessToolbar(repo, toolbars, res, pro, ops, id);

                //填报流程 处理stash data
                dealProcessStashData(repo, id, pro);
            }

            if (writeByPage) {
                if (!res.isEmpty()) {
                    // The first manager is replaced in the result by a clone that receives the
                    // page-navigation buttons.
                    ToolBarManager tm = (ToolBarManager) res.get(0).clone();

                    modifyWriteByPageToolbar(tm);

                    res.set(0, tm);
                }
            }

            return res.toArray(new ToolBarManager[res.size()]);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return toolbars;
        }
    }

	private static boolean isReportProcess(HttpServletRequest req) {
		// True only when "__processtaskid__" is present, the bridge exists and the bridge accepts
		// the user for that task; a non-numeric id gives false.
		ProcessProvider pro = (ProcessProvider) StableFactory.createNewObject("processBridge");
		String taskIdStr = WebUtils.getHTTPRequestParameter(req, "__processtaskid__");
		try {
			return  taskIdStr != null && pro != null && pro.isValidTaskUser(req, Long.parseLong(taskIdStr));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean isWriteByPage(HttpServletRequest req) {
		// Requires a "__cutpage__" parameter; then op=write qualifies with any cut value, while
		// op=fs_main also needs cmd=entry_report and cut value "v", so
		// op=fs_main&cmd=entry_report&__cutpage__=h gives false.
		Object cutPage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");

        if (cutPage == null) {
            return false;
        }


        String op = WebUtils.getHTTPRequestParameter(req, "op");

		return ComparatorUtils.equals(op, "write") ||
                ( ComparatorUtils.equals(op, "fs_main") &&
                    ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "cmd"), "entry_report") &&
                    ComparatorUtils.equals(Utils.objectToString(cutPage), "v")
                );
	}

	private static void dealReportProcessToolbar(Repository repo, ToolBarManager[] toolbars, List<ToolBarManager> res, ProcessProvider pro, String ops,
			long id) {
		try {
			// When the bridge reports that it added nothing, a default process toolbar is
			// appended.
			boolean added = pro.modifyToolbar(toolbars, res, ops, id);

			if (!added) {
				res.add(pro.createDefaultReportProcessToolbar(ops, id));
			}

			// Task fields and task parameters are applied to the session as parameters; a task
			// parameter sharing a name with a fr_task_* key overwrites it, since it is put later.
			Map m = new HashMap();

			m.put("fr_task_id", id);
			m.put("fr_task_state", pro.getTaskState(id));
			m.put("fr_task_name", pro.getTaskName(id));
			m.put("fr_task_sender", pro.getTaskSender(id));
			Parameter[] ps = pro.getTaskParameters(id, repo);
			for (int i = 0; i < ps.length; i++) {
				m.put(ps[i].getName(), ps[i].getValue());
			}
			((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).apply4Parameters(m);
		} catch (Exception e) {
			// Failures here are logged by message only and the toolbar list keeps whatever was
			// already added.
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private static void dealProcessStashData(Repository repo, long taskId, ProcessProvider pro) throws Exception {
		String data = pro.getStashData(repo, taskId);

		// With no stashed data, the session's "stash_data" attribute is left as it was.
		if (data == null) {
			return;
		}

		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);

		sessionIDInfor.setAttribute("stash_data", data);
	}

	/**
	 * 用流程任务的权限处理报表流程工具栏.
	 */
	public static void dealReportProcessToolbar(Repository repo, ToolBarManager[] toolbars, List<ToolBarManager> res, long taskId) {
		// Looks up the task authority through the bridge itself, then follows the same path as the
		// private variant.
		ProcessProvider pro = (ProcessProvider) StableFactory.createNewObject("processBridge");

		dealReportProcessToolbar(repo, toolbars, res, pro, pro.getTaskAuthority(taskId), taskId);
	}

	private static void modifyWriteByPageToolbar(ToolBarManager tm) {
		ToolBar tb = tm.getToolBar();

		// The resulting toolbar starts First, Previous, PageNavi, Next, Last, followed by the
		// widgets it already had.
		tb.addWidgetAhead(new Last());
		tb.addWidgetAhead(new Next());
		tb.addWidgetAhead(new PageNavi());
		tb.addWidgetAhead(new Previous());
		tb.addWidgetAhead(new First()); //插入的时候是依次向前插入的，所以要反着来
	}

	/**
	 * 处理模板配置的参数.
	 *
	 * @param tpl         模板
	 * @param map4Execute 配置在html上的参数(针对模板配置的参数)
	 * @return 合并后返回参数
	 */
	public static Map dealWithReportParameters(TemplateWorkBook tpl, Map map4Execute) {
		// Template parameters give the defaults and entries of map4Execute override them by key:
		// template a=1 with {a:2, b:3} yields a=2, b=3.
		Parameter[] params = tpl == null ? null : tpl.getParameters();
		CalculatorMap paramMap;

		if (map4Execute == null) {
			if (params == null || params.length == 0) {
				// Only when both sources are empty is the shared empty map returned; every other
				// case yields a new CalculatorMap.
				return Collections.EMPTY_MAP;
			}
			paramMap = CalculatorMap.create(params);
		} else {
			if (params == null || params.length == 0) {
				paramMap = new CalculatorMap();
			} else {
				paramMap = CalculatorMap.create(params);
			}
			paramMap.putAll(map4Execute);
		}

		return paramMap;
	}

	private static boolean isShowParameterPanel(Repository repo) {
		// The panel is shown unless "__pi__" equals "false".
		return !ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(repo.getHttpServletReques(), "__pi__"), "false");
	}


	public static FileNode[] filterAndSortFile(FileNode[] fn, String fileType) {

		List fnList = new ArrayList();
		// fileType is matched by substring, so "cpt,frm" enables both filters and a type
		// containing neither keeps only directories.
		boolean isCpt = (fileType.indexOf("cpt") > -1);
		boolean isFrm = (fileType.indexOf("frm") > -1);

		for (int i = 0; i < fn.length; i++) {
			if (needToAddNode(isCpt, isFrm, fn, i)) {
				fnList.add(fn[i]);
			}
		} // end for i.

		// The kept nodes are copied into an array so they can be sorted.
		FileNode[] res_fns = new FileNode[fnList.size()];
		Iterator iter = fnList.iterator();

		int i = 0;

		while (iter.hasNext()) {
			res_fns[i] = (FileNode) iter.next();
			i++;
		}

		// 目录在前, 同类按名称忽略大小写排序
		Arrays.sort(res_fns, new Comparator() {

			// Directories come first, then names compare ignoring case: dir "Z", "b.cpt" and
			// "A.cpt" sort as Z, A.cpt, b.cpt.
			public int compare(Object o1, Object o2) {
				if (!(o1 instanceof FileNode && o1 instanceof FileNode)) {
					return -1;

				}

				FileNode nameNode1 = (FileNode) o1;
				FileNode nameNode2 = (FileNode) o2;
				int returnVal;

				if (nameNode1.isDirectory()) {
					if (nameNode2.isDirectory()) {
						returnVal = nameNode1.getName().toLowerCase().compareTo(nameNode2.getName().toLowerCase());
					} else {
						returnVal = -1;
					}
				} else if (nameNode2.isDirectory()) {
					returnVal = 1;
				} else {
					returnVal = nameNode1.getName().toLowerCase().compareTo(nameNode2.getName().toLowerCase());
				}

				return returnVal;

			}
		});

		return res_fns;
	}

	private static boolean needToAddNode(boolean isCpt, boolean isFrm, FileNode[] fn, int i) {
		// Directories are always kept so the tree can be walked into them.
		return fn[i].isDirectory() || (isCpt && CPTFILTER.accept(fn[i]))
				|| (isFrm && FRMFILTER.accept(fn[i]));
	}

	/**
	 * 得到当前环境(目前只支持文件,包括数据库环境)所有的报表.
	 *
	 * @param directory   开始构建的起始目录
	 * @param idGenerator id生成器
	 * @param fileType    模板类型
	 * @return 配置好的JS数组, 以后在js中根据格式渲染
	 */
	public static JSONArray getAllReportletsOfCurrentEnv(String directory, IdGenerator idGenerator, String fileType) {
		// Same result as getReportletsOfCurrentEnv with the same arguments.
		return getReportletsOfCurrentEnv(directory, idGenerator, fileType);
	}

	/**
	 * 得到fileType所在的模板.
	 *
	 * @param directory   开始构建的起始目录
	 * @param idGenerator id生成器
	 * @param fileType    模板类型
	 * @return 配置好的JS数组, 以后在js中根据格式渲染
	 */
	public static JSONArray getReportletsOfCurrentEnv(String directory, IdGenerator idGenerator, String fileType) {
		JSONArray reportletsJSONA = new JSONArray();
		FileNode[] fns = null;

		try {
			// A listing failure is logged and treated like an empty directory, giving an empty
			// array.
			fns = FRContext.getCurrentEnv().listFile(directory);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		if (fns == null || fns.length == 0) {
			return reportletsJSONA;
		}

		return getReportletsOfCurrentEnv(fns, idGenerator, fileType);
	}

	/**
	 * 得到当前环境(目前只支持文件,包括数据库环境)所有的报表.
	 *
	 * @param fns         开始构建的起始文件节点数组
	 * @param idGenerator id生成器
	 * @param fileType    模板类型
	 * @return 配置好的JS数组, 以后在js中根据格式渲染
	 */
	public static JSONArray getReportletsOfCurrentEnv(FileNode[] fns, IdGenerator idGenerator, String fileType) {
		JSONArray reportletsJSONA = new JSONArray();

		fns = filterAndSortFile(fns, fileType);
		for (int i = 0; i < fns.length; i++) {
			FileNode fn = fns[i];
			// Drops the leading "reportlets" plus one separator, so "reportlets/sales/a.cpt"
			// becomes "sales/a.cpt"; every env path is expected to start that way.
			String reportletPath = fn.getEnvPath().substring("reportlets".length() + 1);

			JSONObject reportletsJSON = new JSONObject();

			// The object joins the array before it is filled, so a JSONException partway leaves a
			// partial entry in the result.
			reportletsJSONA.put(reportletsJSON);

			try {
				reportletsJSON.put("id", idGenerator.generateId());
				reportletsJSON.put("text", fn.getName());
				reportletsJSON.put("value", fn.getName());
				reportletsJSON.put("path", reportletPath);
				reportletsJSON.put("complete", true);
				reportletsJSON.put("isexpand", false);
				reportletsJSON.put("page", 1);
				reportletsJSON.put("write", 1);
				reportletsJSON.put("design", 1);

				if (fn.isDirectory()) {
					reportletsJSON.put("hasChildren", true);
					// Folders recurse by env path, drawing ids from the same generator across the
					// whole tree.
					reportletsJSON.put("ChildNodes", getReportletsOfCurrentEnv(fn.getEnvPath(), idGenerator, fileType));
				}

			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		return reportletsJSONA;
	}
}
