/*
 * Handles "installLdapAttrs". After the custom-module privilege check, it reads eight LDAP
 * settings from the request, trims them, stores each on the FSConfig singleton, sets the
 * authenticate type to "ldap" and saves the config through the current Env. The response is JSON
 * whose "success" field holds writeResource's result. Values are stored as raw strings, which
 * FSLoadGetLdapAttrsAction later turns into codes, so a referral other than "follow", "ignore" or
 * "throw" reads back as 1.
 */
package com.fr.fs.web.service.ldap;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LDAP参数信息设置服务
 */
public class FSLoadSetLdapAttrsAction extends ActionNoSessionCMD {
    public FSLoadSetLdapAttrsAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String loginLdapUrl = WebUtils.getHTTPRequestParameter(req, "loginLdapUrl");
        String referral = WebUtils.getHTTPRequestParameter(req, "referral");
        String ldapSearchBase = WebUtils.getHTTPRequestParameter(req, "ldapSearchBase");
        String authentication = WebUtils.getHTTPRequestParameter(req, "authentication");
        String contextFactory = WebUtils.getHTTPRequestParameter(req, "contextFactory");
        String principalSuffix = WebUtils.getHTTPRequestParameter(req, "ldapPrincipalSuffix");
        String ldapSystemName = WebUtils.getHTTPRequestParameter(req, "ldapSystemName");
        String ldapSystemPassword = WebUtils.getHTTPRequestParameter(req, "ldapSystemPassword");
        // Each trim() needs its parameter to be non-null, so all eight must be sent. The password
        // is trimmed too, so any leading or trailing spaces in it are dropped.
        loginLdapUrl = loginLdapUrl.trim();
        referral = referral.trim();
        ldapSearchBase = ldapSearchBase.trim();
        authentication = authentication.trim();
        contextFactory = contextFactory.trim();
        principalSuffix = principalSuffix.trim();
        ldapSystemName = ldapSystemName.trim();
        ldapSystemPassword = ldapSystemPassword.trim();
        // The setters change the shared in-memory config before writeResource runs, so these
        // values and the "ldap" type stay in effect even when the save reports false.
        FSConfig.getInstance().setLdapUrl(loginLdapUrl);
        FSConfig.getInstance().setReferral(referral);
        FSConfig.getInstance().setContextFactory(contextFactory);
        FSConfig.getInstance().setAuthentication(authentication);
        FSConfig.getInstance().setLdapSearchBase(ldapSearchBase);
        FSConfig.getInstance().setPrincipalSuffix(principalSuffix);
        FSConfig.getInstance().setLdapSystemName(ldapSystemName);
        FSConfig.getInstance().setLdapSystemPassword(ldapSystemPassword);
        // Saving these settings always makes LDAP the authenticate type, which
        // PlatformEntryService passes to its page as "authenticateType".
        FSConfig.getInstance().setAuthenticateType("ldap");
        JSONObject jo = new JSONObject();
        jo.put("success", FRContext.getCurrentEnv().writeResource(FSConfig.getInstance()));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Writes, for example, {"success":true}.
        jo.write(writer);
        writer.flush();
        writer.close();
    }
    public String getCMD() {
        return "installLdapAttrs";
    }
}
