/*
 * Entry point for the BI design page. Each new session is a BIDesignSessionIDInfo for the
 * requesting user with an empty BIAnalyReport, and the request itself is passed to
 * InitDeziPaneAction.
 */
package com.fr.bi.design.session;

import com.fr.bi.report.BIAnalyReport;
import com.fr.bi.web.action.InitDeziPaneAction;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开BI设计界面：为当前用户建一个空的分析会话
 */
public class BIWeblet implements Weblet {

    @Override
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws Exception {
        // The user id comes from the current request, and it is the id the session later uses for
        // its row rights.
        return new BIDesignSessionIDInfo(remoteAddress, parameterMap4Execute, ServiceUtils.getCurrentUserID(req), new BIAnalyReport());
    }

    @Override
    public boolean isSessionOccupy() {
        return true;
    }

    @Override
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InitDeziPaneAction.dealWidthWeblet(req, res, this);
    }
}
