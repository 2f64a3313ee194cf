/*
 * Handles "fs_get_titleinfo". For users with the FS title privilege, it gathers the login page and
 * home page appearance settings from FSConfig into one JSON object and prints it. "isloginimg"
 * decides which login source is included, and the remaining keys are sent in either case.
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
 * 获取标题信息
 */
public class FSManagerGetTitleInfoAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fs_get_titleinfo";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userid = ServiceUtils.getCurrentUserID(req);
        //只有相应权限的人才能看到这些数据
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();

        boolean isLoginImg = FSConfig.getInstance().isLoginPageImg();

        jo.put("isloginimg", isLoginImg);
        // When isloginimg is true, the reply carries "loginimg" with the image ID and has no
        // "loginurl". When it is false, the reply carries "loginurl" and has no "loginimg", so
        // clients must branch on "isloginimg".
        if (isLoginImg) {
            jo.put("loginimg", FSConfig.getInstance().getLoginImageID4FS());
        } else {
            jo.put("loginurl", FSConfig.getInstance().getLoginUrl4FS());
        }

        jo.put("logintitle", FSConfig.getInstance().getLoginTitle4FS());
        jo.put("homepageurl", FSConfig.getInstance().getHomePageURL());
        jo.put("hasnavigation", FSConfig.getInstance().hasNavigation());
        jo.put("navigationimgs", FSConfig.getInstance().getNavigationImages4FS());
        jo.put("style", FSConfig.getInstance().getStyle());
        jo.put("backgroundimg", FSConfig.getInstance().getBgImageID4FS());

        pw.print(jo);
        pw.flush();
        pw.close();
    }
}
