/*
 * Supplies fixed PrivilegeVote constants that an authorization check can return. SUCCESS permits
 * the request and its action does nothing, while each of the other votes denies it and writes its
 * own response in action. Those responses are a no-privilege HTML page, a session-timeout page, a
 * redirect to a plugin-supplied address or the login UI, or a redirect to the platform logout
 * command. The two redirecting votes first store the original request URL in the session, and
 * toString gives every vote a fixed label.
 */
package com.fr.privilege.filter.core;

import com.fr.base.TemplateUtils;
import com.fr.data.DataUtils;
import com.fr.file.ExtraClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.ManagerFactory;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.fun.NoPrivilegeDirector;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PrivilegeVoteImpls {
    /**
     * 权限验证成功
     */
    public static final PrivilegeVote SUCCESS = new PrivilegeVote() {
        @Override
        public boolean isPermitted() {
            return true;
        }

        // A permitted request gets no extra output, so nothing is written to the response here.
        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {

        }

        @Override
        public String toString() {
            return "VOTE:SUCCESS";
        }
    };

    /**
     * 无权访问时输出无权限页面
     */
    public static final PrivilegeVote MP_ROLE_ERROR = new PrivilegeVote() {

        @Override
        public boolean isPermitted() {
            return false;
        }

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            Map map = new HashMap();
            // The template is filled from this map, so the page uses the server's configured
            // charset and a localized title.
            map.put("charset", ManagerFactory.getConfigProvider().getServerCharset());
            map.put("title", Inter.getLocText("HasNoPrivilegeToVisit"));// 您无权操作该链接对应模块
            DataUtils.writeOutTemplate("/com/fr/fs/privilege/html/noPri.html", res, map);
        }

        @Override
        public String toString() {
            return "VOTE:MP_ROLE_ERROR";
        }
    };

    /**
     * 权限验证不通过， 需要重新登录
     */
    public static final PrivilegeVote MP_AUTH_ERROR = new PrivilegeVote() {
        @Override
        public boolean isPermitted() {
            return false;
        }

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // Passing true creates a session when none exists, so the original URL can always be
            // stored before the redirect.
            HttpSession session = req.getSession(true);
            session.setAttribute("fr_template_originalUrl", DataUtils.getOriginalURL(req));
            // The cookie is "true" only when both the root manager name and password equal the
            // literal values compared here, and "false" in every other case, including when either
            // value is null.
            Cookie cookie_defaultUser = new Cookie("isDefaultUser", ComparatorUtils.equals(PrivilegeManager.getInstance().getRootManagerName(), "admin") && ComparatorUtils.equals(PrivilegeManager.getInstance().getRootManagerPassword(), "123456") ? "true" : "false");
            res.addCookie(cookie_defaultUser);
            // 有插件提供跳转地址时跳转到该地址, 否则跳转到登录页面
            NoPrivilegeDirector dir = ExtraClassManager.getInstance().getNoPrivilegeDirector();
            // A plugin-provided director takes precedence, and the login UI is used only when no
            // director is registered.
            if (dir != null) {
                String direction = dir.getDirection();
                res.sendRedirect(direction);
            } else {
                jumpToLoginPage(req, res);
            }
        }

        @Override
        public String toString() {
            return "VOTE:MP_AUTH_ERROR";
        }
    };

    /**
     * 权限验证不通过， 显示会话过期页面
     */
    public static final PrivilegeVote MP_AUTH_TIMEOUT = new PrivilegeVote() {
        @Override
        public boolean isPermitted() {
            return false;
        }

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            Map map = new HashMap();
            // The timeout page is rendered with an empty variable map, so it receives no values
            // from this code.
            DataUtils.writeOutTemplate("/com/fr/web/platform/html/authtimeout.html", res, map);
        }

        @Override
        public String toString() {
            return "VOTE:MP_AUTH_TIMEOUT";
        }
    };

    /**
     * 权限验证不通过， 需要重新登录
     */
    public static final PrivilegeVote MP_AUTH_PLATFORM_ERROR = new PrivilegeVote() {
        @Override
        public boolean isPermitted() {
            return false;
        }

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            HttpSession session = req.getSession(true);
            // The URL is stored under a different attribute than in MP_AUTH_ERROR, because this
            // path goes through the logout command rather than the login UI.
            session.setAttribute("fr_from", DataUtils.getOriginalURL(req));
            // The ${servletURL} placeholder is resolved by TemplateUtils.render, and the
            // millisecond timestamp makes every generated URL distinct.
            String logoutUrl = "${servletURL}?op=fr_auth&cmd=ah_logout&_=" + System.currentTimeMillis();
            res.sendRedirect(TemplateUtils.render(logoutUrl));
        }

        @Override
        public String toString() {
            return "VOTE:MP_AUTH_PLATFORM_ERROR";
        }
    };

    /**
     * Uses the UI configured on PrivilegeManager and falls back to a new EmbeddedLogin when none
     * is set, so a redirect always happens.
     */
    private static void jumpToLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        LoginUI loginoutUI = pm.getUi();
        if (loginoutUI == null) {
            loginoutUI = new EmbeddedLogin();
        }
        loginoutUI.redirect2LoginUI(req, res);
    }

}
