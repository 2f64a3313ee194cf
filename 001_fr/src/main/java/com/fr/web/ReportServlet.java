/*
 * Boots the report server inside a servlet container and sends all traffic to one dispatcher. init
 * must run first: it installs a ServerEnv built from the servlet context as the current
 * environment and only then starts the platform module, so the environment is already set when the
 * module starts. GET and POST take the same path, and destroy stops the started modules.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表服务器的Servlet: 启动时把环境设为web应用的WEB-INF, 再按类名启动模块;
 * 每个GET和POST请求交给ReportDispatcher处理.
 */
public class ReportServlet extends HttpServlet {

    /**
     * 平台模块, 它继承引擎模块, 由引擎模块启动其余的模块.
     */
    public static final String START_MODULE = "com.fr.fs.FSModule";

    /**
     * 初始化: 设置环境, 启动模块.
     *
     * @param config servlet配置
     * @throws ServletException 初始化出错
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        FRContext.setCurrentEnv(new ServerEnv(config.getServletContext()));
        // The module is named by a string, so this servlet does not refer to the platform module
        // class directly.
        ModuleContext.startModule(START_MODULE);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ReportDispatcher.dealWithRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST takes the same path as GET, so form submissions and query-string requests reach the
        // same services.
        ReportDispatcher.dealWithRequest(req, res);
    }

    /**
     * 停止已启动的模块, 释放它们的资源.
     */
    public void destroy() {
        // Modules stop before super.destroy runs.
        ModuleContext.stopModules();
        super.destroy();
    }
}
