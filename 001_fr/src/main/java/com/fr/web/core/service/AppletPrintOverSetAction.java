/*
 * Handles the "printover" command by storing, in the caller's report session, whether applet
 * printing has finished. The flag comes from the printvalue request parameter.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletPrintOverSetAction implements ActionCMD {

    public AppletPrintOverSetAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // If the session ID no longer maps to a session, the request is dropped without writing
        // any response.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null)
            return;
        String printvalue = WebUtils.getHTTPRequestParameter(req, "printvalue");
        // new Boolean(String) is true only for a case-insensitive "true". A missing or any other
        // printvalue therefore stores false.
        sessionIDInfor.setAppletPrintOver(new Boolean(printvalue));
    }

    public String getCMD() {
        return "printover";
    }
}
