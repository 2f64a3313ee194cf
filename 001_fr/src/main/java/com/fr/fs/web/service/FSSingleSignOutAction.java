/*
 * Answers the ssout command by reusing the logout flow of FSLoadLogoutAction and writing the
 * result as a JSONP call named by the filtered callback parameter.
 */
package com.fr.fs.web.service;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 单点登出Action，以JSONP形式返回登出状态
 */
public class FSSingleSignOutAction extends FSLoadLogoutAction {

    public String getCMD() {
        return "ssout";
    }

    protected void writeSignOutInfo(HttpServletRequest req, PrintWriter writer) throws Exception {
        String jsonpCallback = WebUtils.getHTTPRequestParameter(req, "callback");
        if (jsonpCallback != null) {
            // 回调名只保留标识符字符，防止脚本注入
            jsonpCallback = jsonpCallback.replaceAll("[^\\w.$]", "");
        }
        // With callback cb this prints cb({"status":"logout"}).
        writer.println(jsonpCallback + "(" + "{\"status\":\"logout\"}" + ")");
    }
}
