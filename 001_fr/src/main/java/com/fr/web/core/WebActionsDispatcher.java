package com.fr.web.core;

import com.fr.general.ComparatorUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把服务的请求按参数cmd交给服务中同名的命令.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * 按请求参数cmd选出命令, 以sessionID处理请求.
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     * @param actions   服务的命令
     * @throws Exception 命令处理出错
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions) throws Exception {
        dealForActionCMD(req, res, sessionID, actions, WebUtils.getHTTPRequestParameter(req, "cmd"));
    }

    /**
     * 选出名为cmd的命令, 以sessionID处理请求; 没有这个命令时写回错误.
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     * @param actions   服务的命令
     * @param cmd       命令名
     * @throws Exception 命令处理出错
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions, String cmd) throws Exception {
        for (int i = 0; i < actions.length; i++) {
            if (ComparatorUtils.equals(actions[i].getCMD(), cmd)) {
                actions[i].actionCMD(req, res, sessionID);
                return;
            }
        }
        ErrorHandlerHelper.getErrorHandler().error(req, res, "Cannot find the cmd \"" + cmd + "\" of op \""
                + WebUtils.getHTTPRequestParameter(req, "op") + "\".");
    }

    /**
     * 按请求参数cmd选出命令, 不用sessionID处理请求.
     *
     * @param req     请求
     * @param res     响应
     * @param actions 服务的命令
     * @throws Exception 命令处理出错
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
        dealForActionCMD(req, res, null, actions);
    }
}
