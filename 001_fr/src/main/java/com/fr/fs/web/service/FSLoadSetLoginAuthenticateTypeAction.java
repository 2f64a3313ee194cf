/*
 * Handles the installLoginAuthenticateType command. It checks that the current user holds the
 * custom-module privilege, then stores the request's loginAuthenticateType value in the shared
 * FSConfig instance and persists that config through the current environment. It replies with a
 * JSON object whose success field carries the result of that write.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 安装登录的集成身份验证的类
 */
public class FSLoadSetLoginAuthenticateTypeAction extends ActionNoSessionCMD {

    /**
     * 命令
     */
    public String getCMD() {
        return "installLoginAuthenticateType";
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
        // The check runs before the writer is created, so a user without the privilege gets
        // NoPrivilegeException and no response body is written.
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String loginAuthenticateType = WebUtils.getHTTPRequestParameter(req, "loginAuthenticateType");
        FSConfig.getInstance().setAuthenticateType(loginAuthenticateType);
            
        JSONObject jo = new JSONObject();
        jo.put("success", FRContext.getCurrentEnv().writeResource(FSConfig.getInstance()));
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
