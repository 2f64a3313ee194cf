/*
 * Writes a response body either plain or wrapped as a JSONP call, depending on the request's
 * callback parameter.
 */
package com.fr.base;

import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 离线填报: 离线的网页从本地文件访问服务器, 只能用带回调的跨域请求(JSONP), 所以响应包在回调函数里.
 */
public class OfflineUtils {

    /**
     * 离线填报提交的数据里, 插入的行(每项为"行-列")
     */
    public static final String INS_ROW_ARRAY = "insRowArray";
    /**
     * 离线填报提交的数据里, 填过的格子
     */
    public static final String RESULT_CELLS = "resultCells";

    private OfflineUtils() {
    }

    /**
     * 写出响应: 请求带callback参数且为合法函数名时写成callback(内容), 否则直接写内容. 写完关闭.
     *
     * @param req    请求
     * @param res    响应
     * @param writer 输出
     * @param value  内容
     */
    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, Object value) {
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        String text = String.valueOf(value);
        // The callback must be a plain or dotted identifier, e.g. "cb" or "jQuery1.done"; anything
        // else, such as "f(1)", gets the bare text.
        if (StringUtils.isNotEmpty(callback) && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            res.setContentType("text/javascript;charset=UTF-8");
            writer.print(callback + "(" + text + ")");
        } else {
            writer.print(text);
        }
        // The writer is closed here, so callers must not write to it afterwards; the plain branch
        // keeps whatever content type the caller set.
        writer.flush();
        writer.close();
    }
}
