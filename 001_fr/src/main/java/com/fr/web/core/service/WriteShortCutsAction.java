/*
 * Answers the "write_shortcuts" command with the plain text "true" or "false", which is the
 * inverse of the configured write-shortcuts setting.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteShortCutsAction implements ActionCMD {

    public String getCMD() {
        return "write_shortcuts";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The value is negated before it is written: a config value of true sends "false" to the
        // client.
        writer.write(!ConfigManager.getInstance().isWriteShortCuts() + "");

        writer.flush();
        writer.close();
    }
}
