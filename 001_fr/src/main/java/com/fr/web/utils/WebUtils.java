/*
 * Static helpers for servlet requests and responses: typed parameter reads, writing strings, JSON
 * and templates to the response, and building the merged parameter map used by report requests. In
 * parameters4SessionIDInfor, a plugin or the default RequestParameterCollector supplies session,
 * attribute, request and JSON parameters, and later sources override earlier ones. It then adds
 * the locale, drops filtered names and adds privilege values. dealWithExecuteParamMap expands
 * JSONObject values and removes reserved names. The string, JSON and template writers flush and
 * close the response writer.
 */
package com.fr.web.utils;

import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.data.DataUtils;
import com.fr.file.ExtraClassManager;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.web.ParameterConsts;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.ResourceService;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * WebUtils专门处理http的问题.
 *
 */
public class WebUtils {

    /**
     * 私有构造函数, 只提供静态方法
     */
    private WebUtils() {
    }


    /**
     * Delegates to DataUtils, so every parameter read in this class goes through the same lookup.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
        return DataUtils.getHTTPRequestParameter(req, paraName);
    }

    /**
     * 取得提交来的整型参数
     *
     * @param req      请求
     * @param paraName 参数名
     * @return 参数值
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String paraName) {
        // -1 is the value returned when the parameter is missing or not numeric.
        return getHTTPRequestIntParameter(req, paraName, -1);
    }

    /**
     * 取得提交来的整型参数
     *
     * @param req          请求
     * @param paraName     参数名
     * @param defaultValue 参数默认值
     * @return 参数值
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String paraName, int defaultValue) {
        String parameterValue = DataUtils.getHTTPRequestParameter(req, paraName);
        Number num = Utils.string2Number(parameterValue);

        // Null from string2Number covers both a missing and an unparsable value. A non-integer
        // Number is truncated by intValue.
        if (num == null) {
            return defaultValue;
        }
        return num.intValue();
    }


    /**
     * 从Servlet请求中得到报表的title
     *
     * @param req servlet请求
     * @return 在servlet请求的URL中记录的报表title
     */
    public static String getReportTitleFromRequest(HttpServletRequest req) {
        // The first non-null of reportlet, reportlets and resultlet wins, checked in that order.
        String title = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (title == null) {
            title = WebUtils.getHTTPRequestParameter(req, "reportlets");
        }
        if (title == null) {
            title = WebUtils.getHTTPRequestParameter(req, "resultlet");
        }
        return title;
    }

    /**
     * 创建web url
     *
     * @param req Servlet请求
     * @return 请求的基UR字符串
     */
    public static String createServletURL(HttpServletRequest req) {
        return DataUtils.createServletURL(req);
    }

    /**
     * 用户创建输出流
     *
     * @param res Servlet响应
     * @return 输出流
     * @throws IOException 异常
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return DataUtils.createPrintWriter(res);
    }

    /**
     * 用户创建输出流
     *
     * @param res         Servlet响应
     * @param charsetName 字符串编码名称
     * @return 输出流
     * @throws IOException IO异常
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charsetName) throws IOException {
        return DataUtils.createPrintWriter(res, charsetName);
    }

    /**
     * 把一个JSON对象输出到内容部件中
     *
     * @param res Servlet响应
     * @param jo  JSON对象
     * @throws Exception 异常
     */
    public static void printAsJSON(HttpServletResponse res, JSONObject jo) throws Exception {
        WebUtils.printAsString(res, jo.toString());
    }

    /**
     * 把一个JSON数组输出到内容部件中
     *
     * @param res Servlet响应
     * @param ja  JSON数组
     * @throws Exception 异常
     */
    public static void printAsJSON(HttpServletResponse res, JSONArray ja) throws Exception {
        WebUtils.printAsString(res, ja.toString());
    }

    /**
     * 把字符串按流写入客户端
     *
     * @param res Servlet响应
     * @param jo  字符串
     * @throws Exception 异常
     */
    public static void printAsString(HttpServletResponse res, String jo) throws Exception {
        // The writer is closed after printing, so nothing more can be written to this response.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(jo);
        pw.flush();
        pw.close();
    }

    /**
     * 将对象转为JSON化的对象
     *
     * @param object 需要打印的对象
     * @return 可序列化的对象
     * @throws JSONException 打印异常
     */
    public static Object object2JSONable(Object object) throws JSONException {
        // -1 for both sizes means images are stored unscaled.
        return object2JSONable(object, -1, -1);
    }

    /**
     * 将对象转为JSON化的对象
     * 类型为Image的对象, 在部件宽度和高度都大于0时按部件的宽度和高度进行缩放.
     *
     * @param object     需要打印的对象
     * @param cellwidth  部件宽度
     * @param cellheight 部件高度
     * @return 可序列化的对象
     * @throws JSONException 打印异常
     */
    public static Object object2JSONable(Object object, int cellwidth, int cellheight) throws JSONException {
        if (object instanceof Date) {
            // A Date becomes an object with one field. For example, the epoch start gives
            // {"date_milliseconds":0}.
            return new JSONObject().put("date_milliseconds", new Long(((Date) object).getTime()));
        } else if (object instanceof Image) {
            // Both sizes must be positive to scale. For example, width 80 with height 0 stores the
            // image unscaled.
            if (cellheight > 0 && cellwidth > 0) {
                return AttachmentService.getInstance().addAttachment((Image) object, cellwidth, cellheight).toConfig();
            } else {
                return AttachmentService.getInstance().addAttachment((Image) object).toConfig();
            }
        } else if (object instanceof Double) {
            // JSON has no form for NaN or infinity, so those values become strings. Finite values
            // fall through and are returned unchanged.
            if (((Double) object).isInfinite() || ((Double) object).isNaN()) {
                return Utils.objectToString(object);
            }
        } else if (object instanceof Float) {
            if (((Float) object).isInfinite() || ((Float) object).isNaN()) {
                return Utils.objectToString(object);
            }
        }
        return object;
    }


    /**
     * 当服务器端缓冲区已超出最大数据块的时候,
     * 输出 HTML 片段(不是完整的 HTML 页面)
     *
     * @param res       Servlet 响应
     * @param addresses 可访问的IP地址列表
     * @throws IOException 输出HTML异常则抛出.
     */
    public static void getPageWhenOverflow(HttpServletResponse res, Collection addresses) throws IOException {

        Map context = new HashMap();

        // The template variable isRegistered holds script text, not a boolean. It is a window.open
        // call when getBytes returns null and an empty string otherwise.
        boolean isRegistered = com.fr.stable.StableUtils.getBytes() == null;
        String script = "";

        if (isRegistered) {
            script = "window.open(\"http://www.vendor.example\");";
        }

        context.put("addresses", new FArray(addresses));
        context.put("isRegistered", script);

        writeOutTemplate("/com/fr/web/core/overflow.html", res, context);
    }

    /**
     * 在拥有变量环境的情况下, 解析模板并输出.
     *
     * @param resource 路径
     * @param response 请求响应
     * @throws IOException 解析错误抛出
     */
    public static void dealWithTemplate(String resource, HttpServletResponse response) throws IOException {
        // Renders the template with no variables.
        writeOutTemplate(resource, response, Collections.EMPTY_MAP);
    }

    /**
     * 把模板中某段信息输出到输出流中
     *
     * @param resource 模板名
     * @param response 网页响应
     * @param map      模板中需要替换的数据
     * @throws IOException 模板解析错误抛出
     */
    public static void writeOutTemplate(String resource, HttpServletResponse response, Map map) throws IOException {
        PrintWriter writer = createPrintWriter(response);

        ResourceService.setResourceContentType(resource, response);

        // The writer is flushed and closed only after the whole template has been rendered into
        // it.
        TemplateUtils.dealWithTemplate(resource, writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * 从请求中得到参数集合
     *
     * @param req 请求
     * @return 参数集合
     * @throws Exception 异常
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception {
        HashMap parameterMap = new HashMap();

        Enumeration parameterNames = req.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String parameterName = (String) parameterNames.nextElement();
            // Blank names are skipped, as are reportlet, format and op, whatever their case. Each
            // remaining name maps to its single looked-up value.
            if (StringUtils.isBlank(parameterName)) {
                continue;
            }

            if (isSpecificParameters(parameterName)) {
                continue;
            }

            parameterMap.put(parameterName, WebUtils.getHTTPRequestParameter(req, parameterName));
        }

        return parameterMap;
    }

    private static boolean isSpecificParameters(String parameterName) {
        return "reportlet".equalsIgnoreCase(parameterName) ||
                "format".equalsIgnoreCase(parameterName) ||
                "op".equalsIgnoreCase(parameterName);
    }

    /**
     * 把部分值是JSONObject而不是对象的参数map,转为参数值是对象的map
     *
     * @param paramMap 参数map
     * @return map
     */
    public static Map dealWithExecuteParamMap(Map paramMap) {
        // For each JSONObject value, its entries are added first. The later putAll then puts back
        // the original entries, which win on a name clash. For example, {a={a:2,b:1}} becomes
        // {b=1, a=<the JSONObject>}. A null input yields an empty map.
        Map map4Execute = new HashMap();

        if (paramMap != null) {
            for (Iterator it = paramMap.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                Object ob = paramMap.get(key);
                if (ob instanceof JSONObject) {
                    Map jsMap = ((JSONObject) ob).toMap();
                    for (Iterator jsIt = jsMap.keySet().iterator(); jsIt.hasNext(); ) {
                        String name = (String) jsIt.next();
                        map4Execute.put(name, jsMap.get(name));
                    }

                }
            }
            map4Execute.putAll(paramMap);
        }

        // Names listed in ParameterConsts.ALL are always removed, whether they came from the input
        // or from an expanded JSONObject.
        for (int i = 0; i < ParameterConsts.ALL.length; i++) {
            if (map4Execute.containsKey(ParameterConsts.ALL[i])) {
                map4Execute.remove(ParameterConsts.ALL[i]);
            }
        }

        return map4Execute;
    }

    /**
     * 获得WEB-INF路径。
     *
     * @param servletContext Servlet上下文
     * @return 以分隔符结尾的WEB-INF路径, 取不到根路径时返回null
     */
    public static String getWebINFPath(ServletContext servletContext) {
        String realPath = servletContext.getRealPath("/");
        // getRealPath returns null when the container cannot map the path to the file system, for
        // example when the application runs from an unpacked archive.
        if (realPath == null) {
            return null;
        }
        // A separator is added only when missing. For example, "/srv/app" becomes
        // "/srv/app/WEB-INF/" where the separator is "/".
        if (!realPath.endsWith("/") && !realPath.endsWith("\\")) {
            realPath += File.separator;
        }
        return realPath + "WEB-INF" + File.separator;
    }

    /**
     * 获取参数, 并合并session中缓存的移动端参数(合并后从session中移除)
     *
     * @param req 请求
     * @return Map
     */
    public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
        Map map = parameters4SessionIDInfor(req);
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object info = session.getAttribute("__FR_MOBILE_PARAM_CACHE__");
            if (info != null) {
                Map tMap = (Map) info;
                // Cached mobile values override same-named collected parameters. The attribute is
                // removed afterwards, so the cache is applied to one request only.
                map.putAll(tMap);
                session.removeAttribute("__FR_MOBILE_PARAM_CACHE__");
            }
        }

        return map;
    }


    /**
     * @param req http请求
     * @return 从session中获取map
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();

        // A null request gets an empty map, not an exception.
        if (req == null) {
            return parameterMap;
        }
        //优先加载自定义扩展插件
        RequestParameterCollector collector = ExtraClassManager.getInstance().getRequestParameterCollector();
        // A plugin collector registered with ExtraClassManager takes precedence over the default
        // one.
        if (collector == null) {
            collector = DefaultRequestParameterCollector.getInstance();
        }

        //同名参数后加入的覆盖先加入的: Session, Attribute, 请求参数, __parameters__中的JSON参数
        parameterMap.putAll(collector.getParametersFromSession(req));

        parameterMap.putAll(collector.getParametersFromAttribute(req));

        parameterMap.putAll(collector.getParametersFromParameter(req));

        // The merged map itself is passed in, so the JSON step can remove __parameters__ and
        // upper-case duplicates from it before its typed values are added.
        parameterMap.putAll(collector.getParametersFromJSON(req, parameterMap));

        HttpSession httpSession = req.getSession(false);

        // The locale is put after all collectors, so it replaces any incoming __locale__ unless
        // the filter list below removes it.
        parameterMap.put("__locale__", req.getLocale());// locale

        //移除需要过滤的参数
        String[] FILTER_PARAMS = BaseSessionFilterParameterManager.getFilterParameters();
        // Filtering runs after merging, so a filtered name is dropped whichever source supplied
        // it.
        for (int i = 0; i < FILTER_PARAMS.length; i++) {
            parameterMap.remove(FILTER_PARAMS[i]);
        }

        //内置权限参数
        if (httpSession != null) {
            Object fr_authority_obj = PrivilegeInfoSessionMananger.getCurrentAuthorities(httpSession);
            if (fr_authority_obj != null) {
                parameterMap.put("fr_authority", fr_authority_obj);
            }

            String fr_username = PrivilegeInfoSessionMananger.getCurrentUserName(httpSession);
            if (fr_username != null) {
                parameterMap.put("fr_username", fr_username);
            }

            FArray fr_department_post = PrivilegeInfoSessionMananger.getCurrentDepartmentAndPost(httpSession);
            if (fr_department_post != null) {
                parameterMap.put("fr_userposition", fr_department_post);
            }
        }

        return parameterMap;
    }

    /**
     * Starts a new session at a login, so the id held before it is no longer valid; the new session
     * keeps the attributes the old one held.
     */
    public static HttpSession renewSession(HttpServletRequest req) {
        HttpSession oldSession = req.getSession(false);
        Map<String, Object> oldAttributes = new HashMap<String, Object>();
        if (oldSession != null) {
            // Attributes are copied before invalidate, because an invalidated session can no
            // longer be read.
            Enumeration<?> names = oldSession.getAttributeNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                oldAttributes.put(name, oldSession.getAttribute(name));
            }
            oldSession.invalidate();
        }
        // With the old session invalidated, getSession(true) creates a new session with a new id.
        // The same attribute objects are set on it.
        HttpSession session = req.getSession(true);
        for (Map.Entry<String, Object> entry : oldAttributes.entrySet()) {
            session.setAttribute(entry.getKey(), entry.getValue());
        }
        return session;
    }

    private static void readParaFromSession(Map parameterMap, HttpSession httpSession) {

        if (httpSession != null) {

            Enumeration hsessionEnum = httpSession.getAttributeNames();
            while (hsessionEnum.hasMoreElements()) {
                Object nextElem = hsessionEnum.nextElement();
                // Same rule as the collector's session read: the decoded name is upper-cased as
                // the key, and the value is read under the raw name.
                String decodedElem = CodeUtils.decodeText("" + nextElem);

                parameterMap.put(decodedElem.toUpperCase(), httpSession.getAttribute("" + nextElem));
            }
        }
    }

    private static void readParaFromAttr(Map parameterMap, HttpServletRequest req) {

        Enumeration attrEnum = req.getAttributeNames();

        while (attrEnum.hasMoreElements()) {
            Object nextElem = attrEnum.nextElement();
            String decodedElem = CodeUtils.decodeText("" + nextElem);

            try {
                // Drops the upper-case twin before storing the decoded name as is. An exception
                // for one attribute skips only that attribute.
                if (parameterMap.containsKey(decodedElem.toUpperCase())) {
                    parameterMap.remove(decodedElem.toUpperCase());
                }
                parameterMap.put(decodedElem, getHTTPRequestParameter(req, "" + nextElem));
            } catch (Exception exp) {
            }
        }

    }

    private static void readParaFromParameter(Map parameterMap, HttpServletRequest req) {

        Enumeration paramEnum = req.getParameterNames();
        while (paramEnum.hasMoreElements()) {
            Object nextElem = paramEnum.nextElement();
            String decodedElem = CodeUtils.decodeText("" + nextElem);

            try {
                if (parameterMap.containsKey(decodedElem.toUpperCase())) {
                    parameterMap.remove(decodedElem.toUpperCase());
                }
                parameterMap.put(decodedElem, getHTTPRequestParameter(req, "" + nextElem));
                // reportlet and formlet are also copied under reportName and formletName. Every
                // value is also stored under its URL-decoded name.
                if ("reportlet".equalsIgnoreCase(decodedElem)) {// NO.1
                    parameterMap.put("reportName", getHTTPRequestParameter(req, "" + nextElem));
                }
                if ("formlet".equalsIgnoreCase(decodedElem)) {// NO.2
                    parameterMap.put("formletName", getHTTPRequestParameter(req, "" + nextElem));
                }
                parameterMap.put(URLDecoder.decode(decodedElem, "UTF-8"), getHTTPRequestParameter(req, "" + nextElem));// NO.3
                // ?name=value
            } catch (Exception exp) {
            }
        }

    }

    private static void readParaFromJSONParameter(Map parameterMap) {
        Object typeSensitiveParameter = parameterMap.get("__parameters__");
        if (typeSensitiveParameter instanceof String) {
            try {
                Map tMap = GeneralUtils.jsonString2Map((String) typeSensitiveParameter);
                Iterator iter = tMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    // Unlike the collector version, this puts the parsed JSON entries directly
                    // into parameterMap. It removes __parameters__ only when parsing succeeds.
                    if (parameterMap.containsKey(key.toUpperCase())) {
                        parameterMap.remove(key.toUpperCase());
                    }
                }
                parameterMap.putAll(tMap);
                parameterMap.remove("__parameters__");
            } catch (JSONException jexp) {
                FRLogger.getLogger().error(jexp.getMessage(), jexp);
            }
        }

    }


    /**
     * 从请求中得到当前URL
     *
     * @param req :请求
     * @return url, 为后台使用的url地址,不是Image中的src属性(前台可能需要进一步修改)
     */
    public static String getOriginalURL(HttpServletRequest req) {
        return DataUtils.getOriginalURL(req);
    }


    /**
     * 得到ip地址
     *
     * @param req 请求
     * @return 请求访问者的IP地址
     */
    public static String getIpAddr(HttpServletRequest req) {
        // An empty value or "unknown" counts as missing and moves on to the next header, then to
        // getRemoteAddr. The chosen header value is returned as received.
        String ip = req.getHeader("x-forwarded-for");
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = req.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = req.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = req.getRemoteAddr();
        }
        return ip;
    }

    /**
     * 是否是本地访问
     *
     * @param ip ip
     * @return 是否是本地访问
     */
    public static boolean isLocalHost(String ip) {
        return "127.0.0.1".equals(ip) || "localhost".equals(ip) || (ip != null && ip.startsWith("0:0:0:0:0:0:0:1"));
    }

    /**
     * 获取分页
     *
     * @param req 请求
     * @return 分页号, 若在请求参数中找不到则为0, 若不是数字或为负数则取Integer.MAX_VALUE
     */
    public static int receivePageNumber(HttpServletRequest req) {
        int pn = 0;
        String pnValue = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pnValue != null) {
            Number num = Utils.string2Number(pnValue);
            // The assignment inside the condition sets pn before the sign test. An absent pn gives
            // 0, "5" gives 5, and "-2" or "x" give Integer.MAX_VALUE.
            if ((num == null) || ((pn = num.intValue()) < 0)) {
                pn = Integer.MAX_VALUE;
            }
        }
        return pn;
    }

    public static boolean isMobileAPPRequest(HttpServletRequest req) {
        // Only the exact, case-sensitive string "true" counts. "TRUE" or an absent parameter gives
        // false.
        return "true".equals(getHTTPRequestParameter(req, "__mobileapp__"));
    }


}
