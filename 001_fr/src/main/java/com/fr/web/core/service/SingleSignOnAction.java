/*
 * Answers the "sso" command with JSONP replies by overriding LoginAction's failure and success
 * hooks. Each reply is a call to the request's callback name with a status object, and success
 * also carries the from URL. Each hook flushes and closes the writer.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SingleSignOnAction extends LoginAction {

    protected void loginFailure(HttpServletRequest req, PrintWriter writer) {
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // 回调名只保留合法的标识符字符
        if (callback != null) callback = callback.replaceAll("[^\\w$.]", "");
        // Without a callback parameter the concatenation yields "null(...)"; with "cb();x" the
        // cleaned name is "cbx".
        writer.println(callback + "(" + "{\"status\":\"fail\"}" + ")");
        writer.flush();
        writer.close();
    }

    protected void loginSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String from, boolean isRoot) throws Exception {
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // 回调名只保留合法的标识符字符
        if (callback != null) callback = callback.replaceAll("[^\\w$.]", "");
        // from is placed between quotes as it is, with no escaping.
        writer.println(callback + "(" + "{\"status\" : \"success\"," + "\"url\" : \"" + from + "\"}" + ")");
        writer.flush();
        writer.close();
    }


    public SingleSignOnAction() {
    }

    public String getCMD() {
        return "sso";
    }
}
