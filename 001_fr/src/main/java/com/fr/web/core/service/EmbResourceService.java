/*
 * Serves the bundled web-client scripts and stylesheets, choosing the content by the "resource"
 * request parameter; a "refresh" command drops cached script instead. Script bundles are built by
 * reading classpath resources, letting any registered JavaScriptChanger rewrite each one, and
 * joining them with newlines. The resulting blocks are kept in static buffers that later requests
 * reuse. The default script is the jQuery block, then a locale-specific i18n block that begins
 * with the FR server URLs, then the product scripts. The i18n block is cached per locale and the
 * full script per request URL and locale, all under class-level synchronization.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.file.ExtraClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.web.Browser;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不需要传递sessionID的OP参数
 * Servlet所管理的无Session服务.
 *
 */
public class EmbResourceService extends NoSessionIDOPService {

	
	/**
	 * Values of the "resource" parameter that dealWithEmbResource compares exactly to decide what
	 * to write.
	 */
	public static final String DEFAULT_JS_NAME = "finereport.js";
	public static final String TOOLBAR_CSS_NAME = "toolbar.css";
	public static final String DEFAULT_CSS_NAME = "finereport.css";
	public static final String I18N_JS_4DEBUG = "i18n.js";
	public static final String CHART_JS_NAME = "finereport.chart.js";
	
	public static final String FS_JS_NAME = "finereport.fs.js";
	public static final String FS_CSS_NAME = "finereport.fs.css";

	
	public static final String FMOBILE_JS_NAME = "finereport.fmobile.js";
	public static final String FMOBILE_CSS_NAME = "finereport.fmobile.css";

	
	/**
	 * JavaScript template rendered in createI18NJs: it creates window.FR when absent and merges
	 * server URLs and flags into it; the map passed to render supplies only session_heart_beat,
	 * and the other placeholders are left to TemplateUtils and the calculator.
	 */
	private static final String FR_SERVLETURL = "if (window.FR == null) {window.FR = {};}"
			+ "$.extend(FR, {"
			+ "servletURL : '${servletURL}',"
			+ "serverURL : '${serverURL}',"
			+ "server : '${serverURL}${contextPath}',"
			+ "PROJECTNAME:'${lic_PROJECTNAME}',"
			+ "shouldSendHeartBeat : ${session_heart_beat}"
			+ "});";
	
	/******
	 *依赖和独立的js文件公共存储
	 */
	private static StringBuffer unnecessaryJS = null;

	/**
	 * Replaces the cached product-script block; null makes the next createDefaultJs call rebuild
	 * it from StableFactory.getFiles4WebClient(). DEFAULT_JS_MAP is not cleared, so a full script
	 * already cached keeps the old block until that map is cleared.
	 */
	public static synchronized void setNoReplaceJS(StringBuffer noReplaceJS) {
		EmbResourceService.noReplaceJS = noReplaceJS;
	}

	/**
	 * Lazy caches where null means not yet built; each is filled on first use and reused
	 * afterwards.
	 */
	private static StringBuffer noReplaceJS = null;
	private static StringBuffer defaultCss = null;

	/**
	 * Counterparts of the caches above, used only for mobile app requests.
	 */
	private static StringBuffer mobile_unnecessaryJS = null;
	private static StringBuffer mobile_noReplaceJS = null;
	private static StringBuffer mobile_defaultCss = null;
	
	
	/**
	 * Rendered i18n block for lastLocale; ensureI18n rebuilds it whenever a different locale is
	 * requested.
	 */
	private static StringBuffer i18nJS = null;
	
	/**
	 * Set only after an i18n block renders successfully, so it always names the locale held in
	 * i18nJS.
	 */
	public static Locale lastLocale = null;

	/**
	 * Single instance created at class load; its constructor fixes the lastModified timestamp.
	 */
	private static EmbResourceService EMBRESOURCE_SERVICE = new EmbResourceService();
	
	static {

		// On any environment change only the combined default scripts are dropped; the jQuery,
		// product, CSS and i18n buffers survive.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				clearJsCache();	
			}
			
		});
		
	}
	
	/**
	 * Synchronized on the class like createDefaultJs, so a clear cannot interleave with a build
	 * that reads and refills the map.
	 */
	private static synchronized void clearJsCache() {
		DEFAULT_JS_MAP.clear();
	}

	/**
	 * Instance creation time, reported for every resource except the toolbar CSS.
	 */
	private long lastModified = -1;
	
	private EmbResourceService() {
		this.lastModified = System.currentTimeMillis();
	}
	
	public static EmbResourceService getInstance() {
		return EMBRESOURCE_SERVICE;
	}

	/**
	 * 操作
	 */
	public String actionOP() {
		// Value of the op parameter this service handles.
		return "emb";
	}
	
	/**
	 * 处理.
	 * @param req 请求对象
	 * @param res 响应对象
	 * @throws Exception 向上抛出异常
	 */
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// A cmd of "refresh" only clears caches and writes no body; any other request serves a
		// resource.
		if(isRefreshCmd(req)) {
			refresh();
		} else {
			dealWithEmbResource(req, res);
		}
	}
	
	private boolean isRefreshCmd(HttpServletRequest req) {
		return ComparatorUtils.equals("refresh", WebUtils.getHTTPRequestParameter(req, "cmd"));
	}
	
	/**
	 * After this the next default-script request re-reads the files listed by
	 * StableFactory.getFiles4WebClient(); the jQuery, CSS and i18n caches are kept.
	 */
	private void refresh() {
		clearJsCache();
		noReplaceJS = null;
	}

	/**
	 * 获取最后修改时间
	 * @return 这个服务最后的修改时间
	 */
	public long getLastModified(String resouce) {
		// The toolbar CSS follows IconManager's modification time, so it reports changes
		// independently of the service start time.
		if(ComparatorUtils.equals(TOOLBAR_CSS_NAME, resouce)) {
			return IconManager.getLastModified();
		}
		
		return this.lastModified;
	}
	
	/**
	 * 返回js文件或者css文件
	 */
	public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // The content type is set from the resource name first; the chart, mobile and FS scripts
        // then go through writeJS, which sets its own type and opens its own writer.
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ResourceService.setResourceContentType(resource, res);
        if (ComparatorUtils.equals(DEFAULT_JS_NAME, resource)) {          	
        	// Uses the request's locale, or the server locale when there is no request.
        	Locale locale = req == null ? FRContext.getLocale() : req.getLocale();
        	// Mobile browsers go through createDefaultMobileJs, which throws
        	// RegistEditionException when mobile display is not licensed.
        	writer.write(Browser.resolve(req).isMobile() ? createDefaultMobileJs(req, locale) : createDefaultJs(req, locale));
        } else if (ComparatorUtils.equals(DEFAULT_CSS_NAME, resource)) {
            //replace标签相关信息加入到css文件中
        	String cssFileContent = Browser.resolve(req).isMobile() ? createDefaultMobileCss(req) : createDefaultCss();
            // CSS is passed through TemplateUtils.dealWithTemplate so its placeholders are
            // resolved as it is written, unlike the default script.
            TemplateUtils.dealWithTemplate(new StringReader(cssFileContent), writer);
        } else if (ComparatorUtils.equals(TOOLBAR_CSS_NAME, resource)) {
        	String css = createToolbarCss(req);
        	// A null result from IconManager is sent as an empty body.
        	if(css == null) {
        		css = "";
        	}
        	writer.write(css);
        } else if (ComparatorUtils.equals(I18N_JS_4DEBUG, resource)) {
            Locale locale = req == null ? FRContext.getLocale() : req.getLocale();
            // Serves the i18n block on its own, the same text that sits in the middle of the
            // default script.
            writer.write(createI18NJs(req, locale));
        } else if (ComparatorUtils.equals(CHART_JS_NAME, resource)) {
        	// Browsers that should load canvas get the IE chart file list; all others get the
        	// standard list.
        	boolean useIe = Browser.resolve(req).shouldLoadCanvas();
        	writeJS(res, useIe ? contactArrayString(StableFactory.getChartFiles4IEWebClient()) : contactArrayString(StableFactory.getChartFiles4WebClient()));
        } else if (ComparatorUtils.equals(FMOBILE_JS_NAME, resource)) {
            // Whatever registerFMobileJs last stored, or an empty string if nothing was
            // registered.
            writeJS(res, fmobile_js);
        } else if (ComparatorUtils.equals(FMOBILE_CSS_NAME, resource)) {
            TemplateUtils.dealWithTemplate(new StringReader(fmobile_css), writer);
        } else if (ComparatorUtils.equals(FS_JS_NAME, resource)) {
            writeJS(res, contactArrayString(StableFactory.getFSJavaScriptFiles4WebClient()));
        } else if (ComparatorUtils.equals(FS_CSS_NAME, resource)) {
            writeCss(res, contactArrayString(StableFactory.getFSCssFiles4WebClient()));
        }
        // Unknown or missing resource names fall through to here and produce an empty body.
        writer.flush();
        writer.close();
	}
	
	/**
	 * Stored as given and served unchanged on each later finereport.fmobile.js request.
	 */
	public static void registerFMobileJs(String fmobileJS) {
		fmobile_js = fmobileJS;
	}
	
	public static void registerFMobileCss(String fmobileCss) {
		fmobile_css = fmobileCss;
	}
	
	/**
	 * Declares JavaScript with the server's configured charset before writing.
	 */
	private static void writeJS(HttpServletResponse res, String js) throws IOException {
		String charset = ConfigManager.getInstance().getServerCharset();
		res.setContentType("text/javascript;charset=" + charset);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(js);
		writer.flush();
		writer.close();
	}
	
	/**
	 * Renders the CSS template straight into the response so its placeholders are resolved.
	 */
	private static void writeCss(HttpServletResponse res, String css) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        TemplateUtils.dealWithTemplate(new StringReader(css), writer);		
	}
	
	/**
	 * Renders the URL header with session_heart_beat forced to false, appends ";", then the cached
	 * i18n block for the locale. Class-level locking protects the shared i18nJS and lastLocale
	 * that ensureI18n swaps.
	 */
	private static synchronized String createI18NJs(HttpServletRequest req, Locale locale) throws Exception {
		// ${session_heart_beat}: 页面是否定时发心跳来保持报表会话; 服务器没有要求心跳的设置, 不发送
		Map<String, Object> heartBeat = new HashMap<String, Object>();
		heartBeat.put("session_heart_beat", Boolean.FALSE);
		StringBuffer servlet = new StringBuffer().append(TemplateUtils.render(FR_SERVLETURL, heartBeat, Calculator.createCalculator())).append(";");
	
        ensureI18n(locale);
		
		return new StringBuffer().append(servlet).append(i18nJS).toString();
	}
	
	private static synchronized void ensureI18n(Locale locale) {
		// Only one locale is cached, so alternating requests rebuild each time: zh_CN, then en_US,
		// then zh_CN renders three times.
		if(i18nJS!=null && lastLocale!=null && ComparatorUtils.equals(lastLocale, locale)){
			return;
		}
		
		JSONObject jo = new JSONObject();
		ResourceBundle r;
		try{
			// Loads the bundle through Inter's class loader with the standard locale fallback
			// chain.
			r = ResourceBundle.getBundle("com/fr/general/locale/fr", locale, Inter.class.getClassLoader());
		}catch(Exception e){
			// When no bundle is found at all, retries with US English; if that also fails the
			// exception propagates.
			r = ResourceBundle.getBundle("com/fr/general/locale/fr", Locale.US, Inter.class.getClassLoader());
			FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
		}
		
		Enumeration<String> enumeration = r.getKeys();
		// getKeys also returns keys inherited from parent bundles, so fallback texts are included.
		while(enumeration.hasMoreElements()) {
			String key = enumeration.nextElement();
			try {
				jo.put(key, r.getString(key));
			} catch (JSONException e) {
				// A key that cannot be put is logged and skipped; the others are still added.
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}

		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		map.put("i18n_props", jo);

		try {
			// The template receives the collected texts as the JSON object named i18n_props.
			i18nJS = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", map));
			// On IOException neither field changes, so the previous block, possibly null, is kept
			// and the next call retries.
			lastLocale = locale;
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * Evaluated once at class load; licence changes afterwards do not affect it.
	 */
	private static boolean supportMobileShow = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MOBILE_SHOW.support();
	
	private static synchronized String createDefaultMobileJs(HttpServletRequest req, Locale locale) throws Exception {
		if (!supportMobileShow) {
			throw new RegistEditionException(VT4FR.MOBILE_SHOW);
		}
		// Only app requests get the reduced mobile bundle; other mobile browsers receive the
		// desktop script.
		return WebUtils.isMobileAPPRequest(req) ? createDefaultMobileAppJs(req, locale) : createDefaultJs(req, locale);
	}
	
	/**
	 * Same layout as createDefaultJs but with StableFactory.getFiles4MobileWebClient(); the full
	 * string is not cached, so the i18n block is rechecked on every call.
	 */
	private static synchronized String createDefaultMobileAppJs(HttpServletRequest req, Locale locale) throws Exception {
		if (mobile_unnecessaryJS == null) {
			String[] unnecessaryReplaceJS =
				{
					"/com/fr/web/jquery.js",
					"/com/fr/web/jquery-migrate.js",
					"/com/fr/web/core/js/jquery.hotkeys.js",
					"/com/fr/web/core/js/jquery.draggable.js",
					"/com/fr/web/core/js/jquery.droppable.js",
					"/com/fr/web/core/js/jquery.resizable.js",
					"/com/fr/web/core/js/jquery.sortable.js"
				};
			// The trailing newline separates the jQuery block from the i18n block that follows.
			mobile_unnecessaryJS = new StringBuffer().append(customAndContactJs(unnecessaryReplaceJS)).append("\n");
		}

		if (mobile_noReplaceJS == null) {
			String[] noReplaceAfterBaseJS = StableFactory.getFiles4MobileWebClient();
			mobile_noReplaceJS = new StringBuffer().append(customAndContactJs(noReplaceAfterBaseJS));
		}

		return new StringBuffer().append(mobile_unnecessaryJS).append(createI18NJs(req, locale)).append(mobile_noReplaceJS).toString();		
	}

	/**
	 * Maps a JsCacheKey to a full script and holds at most one entry.
	 */
	private final static Map DEFAULT_JS_MAP = new HashMap();

	/**
	 * Returns the jQuery block, the i18n block and the product block in that order. The outer
	 * blocks are built once; the whole string is cached by request URL and locale. req must be
	 * non-null here.
	 */
	public static synchronized String createDefaultJs(HttpServletRequest req, Locale locale) throws Exception {
		if (unnecessaryJS == null) {
			String[] unnecessaryReplaceJS =
				{
					"/com/fr/web/jquery.js",
					"/com/fr/web/jquery-migrate.js",
					"/com/fr/web/core/js/jquery.hotkeys.js",
					"/com/fr/web/core/js/jquery.draggable.js",
					"/com/fr/web/core/js/jquery.droppable.js",
					"/com/fr/web/core/js/jquery.resizable.js",
					"/com/fr/web/core/js/jquery.sortable.js"
				};
			unnecessaryJS = new StringBuffer().append(customAndContactJs(unnecessaryReplaceJS)).append("\n");
		}

		if (noReplaceJS == null) {
			String[] noReplaceAfterBaseJS = StableFactory.getFiles4WebClient();
			noReplaceJS = new StringBuffer().append(customAndContactJs(noReplaceAfterBaseJS));
		}
		
		JsCacheKey jsCacheKey = new JsCacheKey(req.getRequestURL().toString(), locale);
		String js = (String)DEFAULT_JS_MAP.get(jsCacheKey);
		if (js == null) {
			 js = new StringBuffer()
					.append(unnecessaryJS)
					.append(createI18NJs(req, locale))
					.append(noReplaceJS).toString();
			
			// Clearing before the put keeps only the latest entry: a request for /a, then /b, then
			// /a again rebuilds the script three times.
			DEFAULT_JS_MAP.clear();
			DEFAULT_JS_MAP.put(jsCacheKey, js);
		}
		return js;
	}
	
	/**
	 * Reads each resource, lets the changer registered for that exact path rewrite it, and puts
	 * '\n' between entries with none at the end; an empty array yields "".
	 */
	private static String customAndContactJs(String[] pathArray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pathArray.length; i++) {
			String str = BaseUtils.readResourceAsString(pathArray[i]);
			JavaScriptChanger jc = ExtraClassManager.getInstance().getJSChanger(pathArray[i]);
			if (jc != null) {
				str = jc.getChangedScript(str);
			}
			sb.append(str);
			if (i < pathArray.length - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	
	/**
	 * App requests get the app stylesheet; other mobile requests get the desktop one.
	 */
	private static synchronized String createDefaultMobileCss(HttpServletRequest req) throws Exception {
		return WebUtils.isMobileAPPRequest(req) ?  createDefaultMobileAppCss() : createDefaultCss();
	}
	
	/**
	 * app css文件暂不支持替换
	 */
	private static synchronized String createDefaultMobileAppCss() throws Exception {
		// Built once and never cleared by refresh or by an environment change.
		if (mobile_defaultCss != null) {
			return mobile_defaultCss.toString();
		}
		String[] cssArray = StableFactory.getCssFiles4MobileWebClient();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < cssArray.length; i++) {
			// Joined with newlines between files; unlike the scripts, no JavaScriptChanger is
			// applied.
			sb.append(BaseUtils.readResourceAsString(cssArray[i]));
			if (i < cssArray.length -1) {
				sb.append("\n");
			}
		}
		mobile_defaultCss = sb;
		return mobile_defaultCss.toString();

	}
	
	/**
	 * Same build-once pattern over StableFactory.getCssFiles4WebClient().
	 */
	public static synchronized String createDefaultCss() throws Exception {
		if (defaultCss != null) {
			return defaultCss.toString();
		}
		String[] cssArray = StableFactory.getCssFiles4WebClient();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < cssArray.length; i++) {
			sb.append(BaseUtils.readResourceAsString(cssArray[i]));
			if (i < cssArray.length -1) {
				sb.append("\n");
			}
		}
		defaultCss = sb;
		return defaultCss.toString();

	}
	
	private static String createToolbarCss(HttpServletRequest req) {
	    // IconManager produces the CSS for this servlet URL and browser and may return null.
	    return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
	}

	/**
	 * Joins the contents of the listed files with a newline separator.
	 */
	private static String contactArrayString(String[] files) {
		return Utils.concatFiles(files, '\n');
	}

	/**
	 * Empty until the register methods are called.
	 */
	private static String fmobile_js = "";
	private static String fmobile_css = "";
}
