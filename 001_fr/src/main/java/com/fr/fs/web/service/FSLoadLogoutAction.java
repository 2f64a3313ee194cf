/*
 * Handles the "logout" command. It clears the sign-in state from the session and cookies, then
 * writes the rendered sign-in URL as plain text. logout2RemoveInfo is public and static so that
 * other callers can clear the same state.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.web.UserInfo;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FSLoadLogoutAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(true) creates a session when none exists, so logout2RemoveInfo always
        // receives one from here.
        HttpSession session = req.getSession(true);
        logout2RemoveInfo(session, res);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writeSignOutInfo(req, writer);
        writer.flush();
        writer.close(); 
    }
    
    protected void writeSignOutInfo(HttpServletRequest req, PrintWriter writer) throws Exception {
    	// Written as plain text, not JSON. The timestamp after "_=" makes each URL unique.
    	writer.print(TemplateUtils.render("${servletURL}?op=fs_load&cmd=fs_signin&_=" + System.currentTimeMillis()));
    }

    public String getCMD() {
        return "logout";
    }
    
    
    public static void logout2RemoveInfo(HttpSession session, HttpServletResponse res) {
    	// Covers other callers that may pass no session.
    	if(session == null) {
    		return;
    	}
    	// Cleared even when nobody is logged in, so a later login does not return to a stale URL.
    	session.removeAttribute("originalURL");
        FSAuthentication authentication = (FSAuthentication)session.getAttribute("fr_fs_auth_key");

        // The attributes and the UserControl logout are handled only when a login stored
        // "fr_fs_auth_key", which FSLoadLoginAction sets after a full login.
        if (authentication != null) {
            session.removeAttribute("fr_fs_auth_key");
            session.removeAttribute("fr_username");
            session.removeAttribute("fr_authority");
            session.removeAttribute("fr_userposition");
            session.removeAttribute("fr_current_privilege_loader");
            UserControl.getInstance().logout(authentication.getUserInfo().getId());
        }
        
    	// Cookies are removed in every case, whether or not an authentication was found.
    	UserInfo ui = new UserInfo();
    	ui.removeCookies(res);
    }
}
