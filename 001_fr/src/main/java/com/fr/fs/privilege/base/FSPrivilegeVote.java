/*
 * Supplies the platform's failed-authentication vote, which never permits the request and instead
 * sends the browser to the sign-in page. Before redirecting it records the requested URL in the
 * session, but only when the cmd parameter equals FSMainEntryReportAction's command.
 */
package com.fr.fs.privilege.base;

import com.fr.base.TemplateUtils;
import com.fr.fs.web.service.FSMainEntryReportAction;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * FS 的权限 投票类
 */
public class FSPrivilegeVote {

    /**
     * FS权限的序列ID
     */
    public final static long UID = 1L;

    /**
     * 权限认证出错的VOTE 用于filter
     */
    public final static PrivilegeVote FS_AUTH_ERROR = new PrivilegeVote() {

        @Override
        public boolean isPermitted() {
            return false;
        }

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String cmd = req.getParameter("cmd");
            FSMainEntryReportAction entryReportAction = new FSMainEntryReportAction();
            if( ComparatorUtils.equals(cmd, entryReportAction.getCMD())){//记录原始地址到session中
                // A session is created if none exists so the recorded URL has somewhere to live
                // until sign-in.
                HttpSession session = req.getSession(true);
                session.setAttribute("originalURL", WebUtils.getOriginalURL(req));
            }
            FSPrivilegeVote.jumpToLoginPage(req, res);
        }

        @Override
        public String toString() {
            return "VOTE:FS_AUTH_ERROR";
        }
    };

    /**
     * 跳转到登陆界面
     */
    private static void jumpToLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {

        LoginUI loginoutUI = new LoginUI() {
            private static final long serialVersionUID = 1L;

            @Override
            public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
                // ${servletURL} is filled in by TemplateUtils.render; the current-time value in
                // the _ parameter makes each sign-in URL distinct.
                return TemplateUtils.render("${servletURL}?op=fs_load&cmd=fs_signin&_=" + System.currentTimeMillis());
            }
        };

        loginoutUI.redirect2LoginUI(req, res);
    }
}
