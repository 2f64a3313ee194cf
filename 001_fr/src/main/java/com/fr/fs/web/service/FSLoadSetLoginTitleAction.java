/*
 * Handles setLoginTitle. A user with the title privilege replaces the login title kept in FSConfig
 * with the loginTitle request parameter, and the config is written back through the current
 * environment; no response body is produced.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录标题的类
 */
public class FSLoadSetLoginTitleAction extends ActionNoSessionCMD {

    /**
     * 命令
     */
    public String getCMD() {
        return "setLoginTitle";
    }

    /**
     * 执行
     * @param req HttpServletRequest请求
     * @param res HttpServletResponse相应
     * @throws Exception IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String loginTitle = WebUtils.getHTTPRequestParameter(req, "loginTitle");

        // A null or empty parameter is normalised to an empty string, so a null title is never
        // stored and sending nothing clears the title.
        if(StringUtils.isEmpty(loginTitle)) {
            loginTitle = "";
        }
        FSConfig.getInstance().setLoginTitle4FS(loginTitle);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

}
