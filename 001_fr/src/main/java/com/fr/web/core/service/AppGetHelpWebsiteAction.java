/*
 * Answers cmd get_help_website with Consts.HELP_URL as the plain response body. An IOException
 * while writing is logged through FRContext and not rethrown, so the caller sees a normal return.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回帮助网址
 */
public class AppGetHelpWebsiteAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_help_website";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        try {
            String website = Consts.HELP_URL;
            PrintWriter writer = WebUtils.createPrintWriter(res);
            // Appending an empty string turns a null value into the text null, so write is never
            // handed a null.
            writer.write(website + "");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
