/*
 * Handles the "issessionalive" command. It reports as the text "true" or "false" whether the
 * "sessionid" parameter names a session known to SessionDealWith. It performs no user or module
 * privilege check.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryIsSessionAlive
        extends ActionNoSessionCMD {

    public FSEntryIsSessionAlive() {

    }

    public String getCMD() {
        return "issessionalive";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionid");
        // The answer depends only on whether the id is registered; the session's owner and the
        // caller are not examined.
        boolean hasSessionID = SessionDealWith.hasSessionID(sessionID);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Prints the boolean directly, so the body is exactly "true" or "false".
        writer.print(hasSessionID);
        writer.flush();
        writer.close();
    }
}
