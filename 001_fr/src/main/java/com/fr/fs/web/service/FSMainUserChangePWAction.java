/*
 * Handles "user_changepw" for the current user. It can rename the root manager and can change the
 * password, then replies with a JSON object holding one "success" flag. The rename, and the write
 * of PrivilegeManager to the environment, happen only when the caller's ID equals the super
 * manager ID and a "username" parameter is present. The password step runs only when "oldp" is
 * present. When the update succeeds, modifyUserInfo puts the new password into the browser cookie
 * info.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.UserInfo;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改密码
 */
public class FSMainUserChangePWAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "user_changepw";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long user = ServiceUtils.getCurrentUserID(req);

        //输出流
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String username = WebUtils.getHTTPRequestParameter(req, "username");
        JSONObject jo = new JSONObject();
        // success starts as true, so a request that sends no "oldp" reports success, for example
        // one that only renames the root manager.
        boolean success = true;
        //有修改超级管理名，是超级用户的权力
        if (user == UserControl.getInstance().getSuperManagerID() && username != null) {
            PrivilegeManager.getInstance().setRootManagerName(username);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        }

        //原密码
        String oldp = WebUtils.getHTTPRequestParameter(req, "oldp");
        if (oldp != null) {
            String np = WebUtils.getHTTPRequestParameter(req, "np");
            success = UserControl.getInstance().updatePassword(user, oldp, np);
            //修改用户信息的cookie中的密码
            if (success) {
                modifyUserInfo(req, res, np);
            }
        }

        jo.put("success", success);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Builds a UserInfo from the request and stores in it the password as encoded by
     * UserControl.encodePassword, not the plain text. dealBrowserCookies then applies that info to
     * the response cookies.
     */
    private void modifyUserInfo(HttpServletRequest req, HttpServletResponse res, String pw) throws Exception {
        UserInfo ui = new UserInfo(req);
        //加密密码
        pw = UserControl.getInstance().encodePassword(pw);
        ui.setPassword(pw);

        ui.dealBrowserCookies(res);

        ui = null;
    }
}
