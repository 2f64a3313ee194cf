/*
 * Answers cmd is_registered with true or false as plain text. The value comes from comparing
 * StableUtils.getBytes() against null with ComparatorUtils.equals.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断服务器是否已经注册
 */
public class AppIsRegisteredAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "is_registered";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Only IOException is caught and logged; any other exception reaches the caller through
        // the throws clause.
        try {
            boolean isRegistered = !ComparatorUtils.equals(StableUtils.getBytes(), null);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write(isRegistered + "");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
