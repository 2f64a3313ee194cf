/*
 * Answers "ssout" by overriding LogoutAction's signOut. It writes a JSONP reply with status
 * "logout", wrapped in the cleaned callback name from the request.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SingleSignOutAction extends LogoutAction {

    public SingleSignOutAction() {

    }

    public String getCMD() {
        return "ssout";
    }

    protected void signOut(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // 回调名只保留合法的标识符字符
        if (callback != null) callback = callback.replaceAll("[^\\w$.]", "");

        // A missing callback parameter gives the text "null({\"status\":\"logout\"})".
        writer.println(callback + "(" + "{\"status\":\"logout\"}" + ")");
        writer.flush();
        writer.close();

    }

}
