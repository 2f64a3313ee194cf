/*
 * Saves the mail server settings: host, sender address, user name and password. Each value is
 * taken from a request parameter into the shared EmailManager. The client's fr_platform_version is
 * checked first by ServerConfigService.renewVersion, and on a mismatch the action writes -1 and
 * changes nothing. Otherwise the ConfigManager is persisted through the current env and "success"
 * is written, or the message of a caught JSONException.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器邮件配置项设置
 */
public class ServerConfigEmailAttrSetAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        // 客户端传过来的配置项版本号
        long clientPlatformVersion = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
        // 版本不一致,认为是配置已变,返回-1; 一致则重新生成平台版本号
        if (!ServerConfigService.renewVersion(clientPlatformVersion)) {
            printWriter.print(-1);
            printWriter.flush();
            printWriter.close();
            return;
        }

        JSONObject jo = new JSONObject();
        String rv = "success";
        // 真正的逻辑处理
        try {
            EmailManager em = ConfigManager.getInstance().getEmailManager();
            // Parameter names differ from the fields they set: serverName sets the host,
            // fromAddress the sender, userName the user and passWord the password.
            em.setMailHost(WebUtils.getHTTPRequestParameter(req, "serverName"));
            em.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "fromAddress"));
            em.setUser(WebUtils.getHTTPRequestParameter(req, "userName"));
            em.setPassword(WebUtils.getHTTPRequestParameter(req, "passWord"));

            // Persists only after all four setters, so the saved file holds the complete new mail
            // settings.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
    		rv = e.getMessage();
        }
        // 将返回信息写到页面上
        printWriter.write(rv);
        printWriter.flush();
        printWriter.close();

    }

    /**
     * Command name this action answers to.
     */
    public String getCMD() {
        return "sc_email_attr";
    }

}
