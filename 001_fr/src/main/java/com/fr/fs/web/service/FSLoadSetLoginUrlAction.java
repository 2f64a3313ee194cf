/*
 * Handles setLoginUrl. A user with the title privilege replaces the login URL in FSConfig with the
 * loginUrl request parameter, then persists the config; FSLoadSignInAction redirects to this URL
 * whenever it is not blank.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置登录URL地址
 */
public class FSLoadSetLoginUrlAction extends ActionNoSessionCMD {

    /**
     * 命令
     *
     * @return 返回命令
     */
    public String getCMD() {
        return "setLoginUrl";
    }

    /**
     * 执行
     *
     * @param req HttpServletRequest请求
     * @param res HttpServletResponse相应
     * @throws Exception IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");

        // The literal text "null", in any letter case, becomes a real null so a client can clear
        // the URL; for example loginUrl=NULL stores null.
        if ("null".equalsIgnoreCase(loginUrl)) {
            loginUrl = null;
        }
        FSConfig.getInstance().setLoginUrl4FS(loginUrl);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}
