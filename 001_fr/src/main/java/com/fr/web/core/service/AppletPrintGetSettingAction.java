/*
 * Answers cmd applet_print_setting with ConfigManager's flag for popping up the applet print
 * settings.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回是否弹出applet打印设置
 */
public class AppletPrintGetSettingAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The boolean is written as the text true or false.
        writer.write(ConfigManager.getInstance().isPopupAppletPrintSetting() + "");
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "applet_print_setting";
    }
}
