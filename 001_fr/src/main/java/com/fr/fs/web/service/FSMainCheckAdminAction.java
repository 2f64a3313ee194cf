/*
 * Answers check_admin by reading the current user ID from the request and writing a JSON object
 * whose isAdmin field is true only when that ID equals -999. Any other ID, including other
 * negative values, gives false.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断当前用户是否为超级管理员的类
 */
public class FSMainCheckAdminAction extends ActionNoSessionCMD {
    
    /**
     * 判断当前用户是否为超级管理员的方法
     * @param req HttpServletRequest的请求
     * @param res HttpServletResponse的响应
     * @throws Exception IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        result.put("isAdmin", userid == -999);
        result.write(pw);
        pw.flush();
        pw.close();
    }

    /**
     * 命令
     */
    public String getCMD() {
        return "check_admin";
    }

}
