/*
 * Answers the "fetchLdapBaseDNs" command by connecting to the LDAP server named in the request and
 * returning its base DNs. After a custom-module privilege check, actionCMD copies the URL,
 * referral mode and context factory into static fields. fetchLdapBaseDNs reads those fields to
 * open a context, queries the root entry for namingContexts and stores the values in the static
 * list, which actionCMD then writes out as JSON. Every request shares these statics, so the whole
 * sequence runs under the class lock.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadFetchLdapBaseDNsAction extends ActionNoSessionCMD {
    /**
     * These statics are shared by all requests and are read and written only inside the
     * class-level synchronized block.
     */
    private static LdapContext context;
    private static List<String> ldapDNList;
    private static String loginLdapUrl;
    private static String referral;
    private static String contextFactory;

    public FSLoadFetchLdapBaseDNsAction() {
    }

    public String getCMD() {
        return "fetchLdapBaseDNs";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        // The lock must cover both the parameter writes and the response write. Otherwise a second
        // request could replace the URL or the DN list between fetching and printing.
        synchronized (FSLoadFetchLdapBaseDNsAction.class) {
            loginLdapUrl = WebUtils.getHTTPRequestParameter(req, "loginLdapUrl");
            referral = WebUtils.getHTTPRequestParameter(req, "referral");
            contextFactory = WebUtils.getHTTPRequestParameter(req, "contextFactory");
            // Each trim() needs its parameter to be non-null, so all three parameters must be
            // sent.
            loginLdapUrl = loginLdapUrl.trim();
            referral = referral.trim();
            contextFactory = contextFactory.trim();
            this.fetchLdapBaseDNs();
            PrintWriter writer = WebUtils.createPrintWriter(res);
            JSONObject jo = new JSONObject();
            // The output looks like {"DNList":["dc=example,dc=com"]}, or an empty list when the
            // search returned no entry.
            jo.put("DNList", ldapDNList);
            writer.print(jo.toString());
            writer.flush();
            writer.close();
        }
    }

    private void fetchLdapBaseDNs() throws Exception {
        // Any factory other than the two named in isLdapContextFactory is rejected before
        // connecting, so no other class name reaches the JNDI initial factory setting.
        if (!isLdapContextFactory(contextFactory)) {
            throw new IllegalArgumentException("Unsupported LDAP context factory");
        }
        Hashtable<String, String> ldapEnv = new Hashtable();
        ldapEnv.put("java.naming.provider.url", loginLdapUrl);
        ldapEnv.put("java.naming.factory.initial", contextFactory);
        ldapEnv.put("java.naming.referral", referral);
        // The connection is made in this constructor. If it fails, the exception leaves before the
        // try block, so nothing needs closing.
        context = new InitialLdapContext(ldapEnv, null);
        NamingEnumeration<SearchResult> dnResults = null;
        try {
            // An empty base, object scope and the match-all filter together address only the
            // server's root DSE entry.
            String base = "";
            String filter = "(objectclass=*)";
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.OBJECT_SCOPE);
            // namingContexts is an operational attribute of the root DSE: a server sends it only when asked
            controls.setReturningAttributes(new String[]{"namingContexts"});
            dnResults = context.search(base, filter, controls);
            // A fresh list is created on each call, so values from an earlier request are never
            // appended to.
            ldapDNList = new ArrayList();
            if (dnResults.hasMore()) {
                Attributes attrs = dnResults.next().getAttributes();
                if (attrs != null) {
                    Attribute namingContexts = attrs.get("namingContexts");
                    NamingEnumeration enumeration = namingContexts.getAll();

                    while (enumeration.hasMore()) {
                        ldapDNList.add((String) enumeration.next());
                    }
                }
            }
        } finally {
            // The nested finally closes the context even when closing the result enumeration
            // throws.
            try {
                if (dnResults != null) {
                    dnResults.close();
                }
            } finally {
                context.close();
            }
        }
    }

    private static boolean isLdapContextFactory(String factory) {
        return ComparatorUtils.equals("com.sun.jndi.ldap.LdapCtxFactory", factory)
                || ComparatorUtils.equals("com.sun.jndi.ldap.connect.pool", factory);
    }
}
