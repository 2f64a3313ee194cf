/*
 * Answers cmd is_printover with true or false, telling the applet whether printing for the given
 * session has finished.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletIsPrintOver implements ActionCMD {
    public String getCMD() {
        return "is_printover";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The cast fails with ClassCastException for a session that is not a ReportSessionIDInfor.
        // A null lookup passes the cast and is reported as finished.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // session消失则认为打印完毕
        boolean isPrintOver = sessionIDInfor == null ? true : sessionIDInfor.isAppletPrintOver();

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(isPrintOver + "");
        writer.flush();
        writer.close();
    }
}
