/*
 * Answers "loginLdapAttrs" for users who hold the custom-module privilege by returning the saved
 * LDAP settings from FSConfig as a JSON object. The URL, search base, principal suffix, system
 * name and password are sent as stored. Referral, context factory and authentication are turned
 * into numeric codes and sent as strings.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LDAP配置详细信息获取
 */
public class FSLoadGetLdapAttrsAction extends ActionNoSessionCMD {

    public FSLoadGetLdapAttrsAction() {
    }

    /**
     * Some keys differ from the parameter names FSLoadSetLdapAttrsAction saves from. The suffix
     * comes back as "principalSuffix" but is saved from "ldapPrincipalSuffix", and the URL comes
     * back as "ldapUrl" but is saved from "loginLdapUrl".
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        Map ldapAttrs = new HashMap();
        FSConfig instance = FSConfig.getInstance();

        ldapAttrs.put("ldapUrl", instance.getLdapUrl());
        ldapAttrs.put("ldapSearchBase", instance.getLdapSearchBase());
        ldapAttrs.put("principalSuffix", instance.getPrincipalSuffix());
        ldapAttrs.put("ldapSystemName", instance.getLdapSystemName());
        ldapAttrs.put("ldapSystemPassword", instance.getLdapSystemPassword());

        String referral = instance.getReferral();
        String contextFactory = instance.getContextFactory();
        String authentication = instance.getAuthentication();

        ldapAttrs.put("referral", this.getReferralInteger(referral) + "");
        ldapAttrs.put("contextFactory", this.getContextFactoryInteger(contextFactory) + "");
        ldapAttrs.put("authentication", this.getAuthentication(authentication) + "");

        JSONObject jo = new JSONObject(ldapAttrs);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    private int getReferralInteger(String referral) {
        // "follow" gives 1, "ignore" 2 and "throw" 3. Any other value also gives 1, so an
        // unrecognised referral reads the same as "follow".
        return ComparatorUtils.equals("follow", referral) ? 1 : (ComparatorUtils.equals("ignore", referral) ? 2 : (ComparatorUtils.equals("throw", referral) ? 3 : 1));
    }

    private int getContextFactoryInteger(String contextFactory) {
        // "com.sun.jndi.ldap.LdapCtxFactory" gives 1 and "com.sun.jndi.ldap.connect.pool" gives 2;
        // anything else falls back to 1.
        return ComparatorUtils.equals("com.sun.jndi.ldap.LdapCtxFactory", contextFactory) ? 1 : (ComparatorUtils.equals("com.sun.jndi.ldap.connect.pool", contextFactory) ? 2 : 1);
    }

    private int getAuthentication(String authentication) {
        // "simple" gives 1, "strong" 2 and "none" 3; any other value falls back to 1.
        return ComparatorUtils.equals("simple", authentication) ? 1 : (ComparatorUtils.equals("strong", authentication) ? 2 : (ComparatorUtils.equals("none", authentication) ? 3 : 1));
    }

    public String getCMD() {
        return "loginLdapAttrs";
    }
}
