/*
 * Serves the "read_pp_content" command by passing the session id, request and response to the
 * shared PrintPreviewContentReader.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览, 出报表的Action
 */
public class PrintPreviewReadContentAction implements ActionCMD{

    public String getCMD() {
        return "read_pp_content";

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        PrintPreviewContentReader.getInstance().readPageContent(sessionID, req, res);
    }
}
