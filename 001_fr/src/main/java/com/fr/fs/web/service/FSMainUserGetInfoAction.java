/*
 * Handles "user_getinfo". It resolves the current user ID from the request, looks that user up
 * through UserControl, prints the JSON from createEditInfoJSONConfig and closes the writer. There
 * is no privilege check beyond resolving the user, and there are no parameters to read.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得用户信息
 */
public class FSMainUserGetInfoAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "user_getinfo";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long user = ServiceUtils.getCurrentUserID(req);

        //输出流
        PrintWriter writer = WebUtils.createPrintWriter(res);

        //获得用户信息
        writer.print(UserControl.getInstance().getUser(user).createEditInfoJSONConfig());
        writer.flush();
        writer.close();
    }
}
