/*
 * Handles "user_saveinfo". It loads the current user, overwrites email, mobile and real name with
 * whichever of those parameters are present, and replies with JSON whose "success" is the result
 * of updateUserAuthInfo.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存用户信息
 */
public class FSMainUserSaveInfoAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "user_saveinfo";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        String email = WebUtils.getHTTPRequestParameter(req, "email");
        String mobile = WebUtils.getHTTPRequestParameter(req, "mobile");
        String realname = WebUtils.getHTTPRequestParameter(req, "realname");

        User user = UserControl.getInstance().getUser(userid);
        // The loaded object's password is set to null before it is passed to updateUserAuthInfo.
        user.setPassword(null);
        // Each of the three fields changes only when its parameter is non-null. A request that
        // sends only "email" leaves mobile and real name as loaded.
        if (email != null) {
            user.setEmail(email);
        }

        if (mobile != null) {
            user.setMobile(mobile);
        }

        if (realname != null) {
            user.setRealname(realname);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        jo.put("success", UserControl.getInstance().updateUserAuthInfo(user));
        jo.write(writer);
        writer.flush();
        writer.close();

    }
}
