/*
 * Answers a request with a JSON object whose "url" key holds the server's configured HTTP address.
 * The caller must hold the custom-module privilege, or a NoPrivilegeException is thrown.
 */
package com.fr.fs.web.service;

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
 * 获取当前服务器的地址.
 *
 */
public class FSSetAuthGetHttpProviderAction extends ActionNoSessionCMD {

    /**
     * 执行方法
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 错误
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        // The privilege check comes before the writer is created, so a refused request writes no
        // body.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        String httpurl = FSConfig.getInstance().getHttpUrl();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The "url" key is put even when no address is configured, with a null value.
        jo.put("url", httpurl == null ? null : httpurl);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * 获取cmd命令
     *
     * @return cmd命令
     */
    public String getCMD() {
        return "sc_http_get";
    }

}
