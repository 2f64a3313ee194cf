/*
 * Reports which privilege filter is active, for callers with the privilege-module right. The JSON
 * holds the filter's id under "rType". For the digital-signature filter it also holds that
 * filter's key URL under "keyUrl".
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取模板权限的Action.
 *
 */
public class FSSetAuthGetTemplatePrivilegeAction extends ActionNoSessionCMD {

    /**
     * 最终执行的cmd命令
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        //判断当前属性界面的使用权限
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        PrivilegeFilter pf = PrivilegeManager.getInstance().getPrivilegeFilter();
        // -1 is sent when no privilege filter is set.
        int rType = -1;
        if(pf != null) {
            rType = pf.getID();
        }
        JSONObject jo = new JSONObject();
        jo.put("rType", rType);
        // 2 为数字签名认证
        if (rType == 2) {
            // The cast relies on id 2 belonging to a DigitalSignPrivilegeFilter, and any other
            // class with that id would throw ClassCastException here.
            jo.put("keyUrl", ((DigitalSignPrivilegeFilter)pf).getKeyURL());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * 获取 认证模块获取权限cmd
     *
     * @return 命令
     */
    public String getCMD() {
        return "auth_getTemplatePrivilege";
    }
}
