/*
 * Keeps the server-wide table of live sessions, keyed by random IDs, along with the code that
 * creates, finds and closes them. generateSessionID builds a new session from a weblet. It first
 * checks the concurrency limit, counted in distinct client IPs of sessions that have not timed
 * out, then registers the weblet's SessionIDInfor under a fresh ID and makes sure the cleanup
 * timer is running. getSessionIDInfor refreshes a session's access time on each lookup, and once a
 * minute the timer closes sessions whose isTimeout is true. The same table feeds the visitor list
 * and the HTML session page.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 管理所有会话(SessionIDInfor)：生成sessionID、按sessionID取会话、关闭会话，
 * 并由定时器清除超时的会话
 */
public class SessionDealWith {

	/**
	 * 清除超时会话的定时器，第一个会话生成时创建，EngineModule停止时取消
	 */
	public static Timer SESSION_DEAL_WITH_TIMER = null;

	// 检查超时会话的间隔：1分钟
	private static final long CHECK_PERIOD = 60 * 1000;
	// 没有有效注册信息时允许同时访问的IP数
	private static final int UNREGISTERED_CONCURRENCY = 5;

	// 本次请求中已生成的会话id所在的请求属性
	private static final String GENERATED_SESSION_ID = SessionDealWith.class.getName() + ".sessionID";

	/**
	 * A concurrent map, because request threads add and look up sessions while the timer thread
	 * iterates and removes. Its iterators do not throw ConcurrentModificationException.
	 */
	private static final Map<String, SessionIDInfor> SESSION_MAP = new ConcurrentHashMap<String, SessionIDInfor>();
	/**
	 * Each session ID starts as a non-negative int below Integer.MAX_VALUE in decimal, then passes
	 * through the cluster helper.
	 */
	private static final Random RANDOM = new SecureRandom();

	private SessionDealWith() {
	}

	/**
	 * 根据sessionID得到会话信息，同时更新会话的访问时间
	 *
	 * @param sessionID 会话id
	 * @return 会话信息，没有此会话时返回null
	 */
	public static SessionIDInfor getSessionIDInfor(String sessionID) {
		// ConcurrentHashMap.get throws on a null key, so a null ID is answered with null first.
		if (sessionID == null) {
			return null;
		}
		SessionIDInfor info = SESSION_MAP.get(sessionID);
		if (info != null) {
			// Each successful lookup counts as activity, so code that only reads a session still
			// keeps it from timing out.
			info.updateTime();
		}
		return info;
	}

	/**
	 * 是否存在此会话
	 *
	 * @param sessionID 会话id
	 * @return 存在则返回true
	 */
	public static boolean hasSessionID(String sessionID) {
		// Unlike getSessionIDInfor, this does not touch the access time.
		return sessionID != null && SESSION_MAP.containsKey(sessionID);
	}

	/**
	 * 由Weblet生成会话信息并登记，返回新的sessionID。
	 * 同时访问的IP数超过注册信息允许的数目时输出溢出页面，返回null
	 *
	 * @param req    请求
	 * @param res    响应
	 * @param weblet 微件
	 * @return sessionID，没有生成会话时返回null
	 * @throws Exception 生成会话出错
	 */
	public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
		// A null weblet means nothing matched the request. It yields null before any overflow
		// check or page output.
		if (weblet == null) {
			return null;
		}
		String remoteAddress = WebUtils.getIpAddr(req);
		// Checked before the weblet builds anything. The overflow page gets the IPs that are
		// currently counted.
		if (isOverflow(remoteAddress)) {
			WebUtils.getPageWhenOverflow(res, getVisitAddresses());
			return null;
		}

		Map parameterMap = WebUtils.parameters4SessionIDInforContainMPCache(req);
		SessionProvider provider = weblet.createSessionIDInfor(req, remoteAddress, parameterMap);
		// A provider of another type is dropped: null is returned and no ID is registered.
		if (!(provider instanceof SessionIDInfor)) {
			return null;
		}
		SessionIDInfor sessionIDInfor = (SessionIDInfor) provider;
		// 不占用会话的Weblet不登记
		if (!weblet.isSessionOccupy()) {
			return null;
		}
		String sessionID = registerSession(sessionIDInfor);
		// 同一请求中之后要会话的地方(如reportlet地址的PDF打印)用这个会话，不再生成一个
		req.setAttribute(GENERATED_SESSION_ID, sessionID);
		return sessionID;
	}

	private static String registerSession(SessionIDInfor sessionIDInfor) {
		String sessionID;
		do {
			// Retried until the ID is unused, so two live sessions never share one. With about two
			// billion possible values and few live sessions, a retry is rare.
			sessionID = ClusterUtilService.clusterHelp(String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE)));
		} while (SESSION_MAP.containsKey(sessionID));
		sessionIDInfor.setSessionID(sessionID);
		// The access time is set before the entry is put, so it is already current when the timer
		// first sees the session.
		sessionIDInfor.updateTime();
		SESSION_MAP.put(sessionID, sessionIDInfor);
		// Called on each registration. startTimer returns at once while a live SessionTimer
		// exists.
		startTimer();
		return sessionID;
	}

	/**
	 * Synchronized so that concurrent first registrations create one timer, not several.
	 */
	private static synchronized void startTimer() {
		// EngineModule.stop只取消定时器而不清空它；取消过的定时器在模块再次启动后重新创建
		if (SESSION_DEAL_WITH_TIMER instanceof SessionTimer && !((SessionTimer) SESSION_DEAL_WITH_TIMER).cancelled) {
			return;
		}
		SESSION_DEAL_WITH_TIMER = new SessionTimer();
		// Fixed-delay schedule: the first check runs 60000 ms after creation and the rest about
		// 60000 ms apart. A session that times out just after a check can therefore remain for
		// nearly another minute.
		SESSION_DEAL_WITH_TIMER.schedule(new TimerTask() {
			public void run() {
				closeTimeoutSessions();
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	/**
	 * 清除超时会话的定时器，记下自己是否已被取消
	 */
	private static class SessionTimer extends Timer {

		/**
		 * Volatile so that startTimer, running on a request thread, sees a cancel made on another
		 * thread.
		 */
		private volatile boolean cancelled = false;

		SessionTimer() {
			// A daemon thread named SessionDealWith, so this timer does not keep the JVM alive.
			super("SessionDealWith", true);
		}

		/**
		 * The flag is set before the Timer stops, so startTimer treats this timer as dead from the
		 * moment cancel begins.
		 */
		public void cancel() {
			cancelled = true;
			super.cancel();
		}
	}

	private static void closeTimeoutSessions() {
		// closeSession removes entries during this loop, which the concurrent map's iterator
		// allows.
		Iterator<Map.Entry<String, SessionIDInfor>> it = SESSION_MAP.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, SessionIDInfor> entry = it.next();
			if (entry.getValue().isTimeout()) {
				// Goes through closeSession, so removal and release happen the same way as for an
				// explicit close.
				closeSession(entry.getKey());
			}
		}
	}

	/**
	 * 关闭会话，释放其占用的资源
	 *
	 * @param sessionID 会话id
	 */
	public static void closeSession(String sessionID) {
		if (sessionID == null) {
			return;
		}
		// remove returns the info to only one caller, so a session closed by the timer and by a
		// request at the same time is released once.
		SessionIDInfor info = SESSION_MAP.remove(sessionID);
		if (info == null) {
			return;
		}
		// Release failures are logged and swallowed. The session is already out of the table
		// either way.
		try {
			info.release();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 请求中有可用的sessionID则返回它，否则按请求生成微件和会话。
	 * 需要提示注册时输出溢出页面，返回null
	 *
	 * @param req 请求
	 * @param res 响应
	 * @return sessionID
	 * @throws Exception 生成会话出错
	 */
	public static String getOrGenerateSessionIDWithCheckRegister(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		// The ID in the request parameter counts only if it names a live session. Otherwise an ID
		// generated earlier in this same request is tried.
		if (!hasSessionID(sessionID)) {
			sessionID = (String) req.getAttribute(GENERATED_SESSION_ID);
		}
		if (hasSessionID(sessionID)) {
			// Called only to refresh the access time; the result is not used.
			getSessionIDInfor(sessionID);
			putSessionID4Template(sessionID);
			return sessionID;
		}
		// Needs both an invalid registration and an IP overflow. With a valid registration,
		// generateSessionID still applies the licensed limit.
		if (generateSessionID_isPromptRegisted(req)) {
			WebUtils.getPageWhenOverflow(res, getVisitAddresses());
			return null;
		}
		// Can still return null: when the factory finds no weblet, when the provider is not a
		// SessionIDInfor, when the weblet occupies no session, or on overflow.
		sessionID = generateSessionID(req, res, WebletFactory.createWebletByRequest(req, res));
		putSessionID4Template(sessionID);
		return sessionID;
	}

	/**
	 * 请求参数中没有的会话id放入本次请求的模板变量，模板中的${sessionID}即为此会话
	 */
	private static void putSessionID4Template(String sessionID) {
		// Nothing is written if no variables are saved, if they are not a Map, or if the ID is
		// null.
		Object variables = Calculator.getSavedVariables();
		if (sessionID != null && variables instanceof Map) {
			((Map) variables).put("sessionID", sessionID);
		}
	}

	/**
	 * 生成会话前是否要提示注册：没有有效的注册信息，且此请求的IP超出了允许同时访问的IP数
	 *
	 * @param req 请求
	 * @return 需要提示注册则返回true
	 */
	public static boolean generateSessionID_isPromptRegisted(HttpServletRequest req) {
		// Example: unregistered, five IPs already counted, and a sixth new IP asks, so the result
		// is true. One of those five asking again gets false.
		return !isLicAvailable() && isOverflow(WebUtils.getIpAddr(req));
	}

	/**
	 * 没有注册时在页面内容后输出未注册的提示
	 *
	 * @param req 请求
	 * @param pw  输出
	 */
	public static void writeRegistrationDiv(HttpServletRequest req, PrintWriter pw) {
		// Only the absence of registration bytes shows the notice; this check does not test
		// whether the bytes are valid.
		if (StableUtils.getBytes() != null) {
			return;
		}
		pw.print("<div class=\"fr-unregistered\" style=\"position:absolute;right:0;bottom:0;color:red;\">");
		pw.print(Inter.getLocText("You_are_using_unregisted_function"));
		pw.print("</div>");
	}

	private static boolean isLicAvailable() {
		byte[] bytes = StableUtils.getBytes();
		return bytes != null && VT4FR.isLicAvailable(bytes);
	}

	/**
	 * 注册信息允许同时访问的IP数，没有有效注册信息时为UNREGISTERED_CONCURRENCY
	 */
	private static int getConcurrency() {
		if (!isLicAvailable()) {
			return UNREGISTERED_CONCURRENCY;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The registration bytes are decoded into UTF-8 JSON text, and its CONCURRENCY entry
			// is the number of IPs allowed.
			StableUtils.decode(StableUtils.getBytes(), out);
			JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
			return jo.getInt("CONCURRENCY");
		} catch (Exception e) {
			// Any failure while decoding or reading the JSON falls back to the unregistered limit
			// instead of failing the request.
			return UNREGISTERED_CONCURRENCY;
		}
	}

	private static boolean isOverflow(String remoteAddress) {
		Set addresses = getVisitAddresses();
		// An IP that already holds a live session is always let in. A new IP is refused once the
		// count reaches the limit. With a limit of 5, four counted IPs let a new one in and five
		// do not.
		return !addresses.contains(remoteAddress) && addresses.size() >= getConcurrency();
	}

	private static Set getVisitAddresses() {
		// The linked set keeps the map's iteration order and drops duplicates, so several sessions
		// from one IP count once.
		Set addresses = new LinkedHashSet();
		Iterator<SessionIDInfor> it = SESSION_MAP.values().iterator();
		while (it.hasNext()) {
			SessionIDInfor info = it.next();
			// Sessions that have timed out but are not yet removed, and sessions with no address,
			// are not counted.
			if (!info.isTimeout() && info.getRemoteAddress() != null) {
				addresses.add(info.getRemoteAddress());
			}
		}
		return addresses;
	}

	/**
	 * 当前所有会话的访问信息，每个会话一个JSONObject：name(模板)、ip、user、startTime
	 *
	 * @return 访问信息列表
	 * @throws JSONException 异常
	 */
	public static List getVisitInforFromSession() throws JSONException {
		List list = new ArrayList();
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. Times use the
		// server's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Iterator<SessionIDInfor> it = SESSION_MAP.values().iterator();
		while (it.hasNext()) {
			SessionIDInfor info = it.next();
			// May be null. Then ip falls back to the session's remote address and user stays null.
			Map duaration = info.duarationParameters();
			JSONObject jo = new JSONObject();
			jo.put("sessionID", info.getSessionID());
			// 读取者用getString取各项，没有模板名的会话(如无路径的表单)记为空字符串
			String name = info.getDuarationPrefix();
			jo.put("name", name == null ? "" : name);
			jo.put("ip", duaration == null ? info.getRemoteAddress() : duaration.get("ip"));
			jo.put("user", duaration == null ? null : duaration.get("username"));
			jo.put("startTime", format.format(new Date(info.getStartTime())));
			list.add(jo);
		}
		return list;
	}

	/**
	 * 以网页表格列出当前所有会话
	 *
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 异常
	 */
	public static void viewSessions(HttpServletRequest req, HttpServletResponse res) throws Exception {
		res.setContentType("text/html");
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.println("<html><head><title>" + Inter.getLocText("SessionID") + "</title></head><body>");
		pw.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"2\">");
		pw.println("<tr><th>" + Inter.getLocText("SessionID") + "</th><th>name</th><th>ip</th><th>user</th><th>startTime</th></tr>");
		List list = getVisitInforFromSession();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jo = (JSONObject) list.get(i);
			// Each value is escaped before it is written into its table cell.
			pw.println("<tr><td>" + escape(jo.optString("sessionID")) + "</td><td>" + escape(jo.optString("name"))
					+ "</td><td>" + escape(jo.optString("ip")) + "</td><td>" + escape(jo.optString("user"))
					+ "</td><td>" + escape(jo.optString("startTime")) + "</td></tr>");
		}
		pw.println("</table></body></html>");
		pw.flush();
		pw.close();
	}

	private static String escape(String text) {
		// The ampersand is replaced first, because replacing it later would turn the &lt; just
		// produced into &amp;lt;. For example, a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
