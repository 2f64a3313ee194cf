/*
 * Answers the fit_fs_paper command, without needing a session, with the global fit-paper setting
 * held by ConfigManager.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ActionCMD for <code>Flash_Print_Fit_Paper</code>.
 *
 */
public class FlashPrintFitPaperAction extends ActionNoSessionCMD {

    /**
     * 获得cmd值为fit_fs_paper 时被调用，输出 ConfigManager.getInstance().isFitPaper()的返回值
     *
     * @param req http请求.
     * @param res http响应.
     * @throws Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // String concatenation turns the boolean into the bare text true or false, with no JSON
        // wrapping.
        writer.write(ConfigManager.getInstance().isFitPaper() + "");

        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "fit_fs_paper";
    }

}
