package com.fr.privilege.providers.ldap;

import com.fr.general.FRLogger;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * 用LDAP服务器认证: 用户名加上principalSuffix作为身份能连上服务器即通过,
 * 用户条目的roleAttribute属性的值是他的角色.
 */
public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    private String url;
    private String searchBase;
    private String principalSuffix;
    private String systemUsername;
    private String systemPassword;
    private String authentication = "simple";
    private String roleAttribute;
    private String contextFactory = DEFAULT_CONTEXT_FACTORY;
    private String referral = "follow";

    public int uType() {
        return 1;
    }

    public boolean authenticate(Authentication auth) throws Exception {
        if (isRootManager(auth)) {
            return true;
        }
        if (auth == null || auth.getPrincipal() == null || auth.getCredentials() == null
                || StringUtils.isEmpty(auth.getPrincipal().toString())
                || StringUtils.isEmpty(auth.getCredentials().toString())) {
            return false;
        }
        String username = auth.getPrincipal().toString();
        DirContext ctx;
        try {
            ctx = createContext(username + (principalSuffix == null ? StringUtils.EMPTY : principalSuffix),
                    auth.getCredentials().toString());
        } catch (NamingException e) {
            FRLogger.getLogger().info("LDAP authentication failed: " + e.getMessage());
            return false;
        }
        try {
            auth.setAuthenticated(true);
            auth.setAuthorities(findRoles(ctx, username));
        } finally {
            ctx.close();
        }
        return true;
    }

    /**
     * 用系统账号连接, 列出searchBase下所有条目的角色属性的值
     */
    public Authority[] listAuthorities() throws Exception {
        if (StringUtils.isEmpty(roleAttribute)) {
            return new Authority[0];
        }
        DirContext ctx = createContext(systemUsername, systemPassword);
        try {
            return search(ctx, "(" + roleAttribute + "=*)");
        } finally {
            ctx.close();
        }
    }

    private Authority[] findRoles(DirContext ctx, String username) throws NamingException {
        if (StringUtils.isEmpty(roleAttribute)) {
            return new Authority[0];
        }
        String name = escape(username);
        return search(ctx, "(|(uid=" + name + ")(cn=" + name + ")(sAMAccountName=" + name + ")(userPrincipalName=" + name
                + (principalSuffix == null ? StringUtils.EMPTY : escape(principalSuffix)) + "))");
    }

    private Authority[] search(DirContext ctx, String filter) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[]{roleAttribute});
        Set roles = new LinkedHashSet();
        NamingEnumeration results = ctx.search(searchBase == null ? StringUtils.EMPTY : searchBase, filter, controls);
        while (results.hasMore()) {
            Attributes attrs = ((SearchResult) results.next()).getAttributes();
            Attribute attr = attrs == null ? null : attrs.get(roleAttribute);
            if (attr != null) {
                NamingEnumeration values = attr.getAll();
                while (values.hasMore()) {
                    Object value = values.next();
                    if (value != null) {
                        roles.add(value.toString());
                    }
                }
            }
        }
        List list = new ArrayList();
        for (Object role : roles) {
            list.add(new Authority((String) role));
        }
        return (Authority[]) list.toArray(new Authority[list.size()]);
    }

    private DirContext createContext(String principal, String credentials) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, StringUtils.isEmpty(contextFactory) ? DEFAULT_CONTEXT_FACTORY : contextFactory);
        env.put(Context.PROVIDER_URL, url);
        if (StringUtils.isNotEmpty(referral)) {
            env.put(Context.REFERRAL, referral);
        }
        if (StringUtils.isNotEmpty(principal)) {
            env.put(Context.SECURITY_AUTHENTICATION, StringUtils.isEmpty(authentication) ? "simple" : authentication);
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, credentials == null ? StringUtils.EMPTY : credentials);
        }
        return new InitialDirContext(env);
    }

    /**
     * 转义LDAP过滤器里的特殊字符
     */
    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\u0000':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String value = reader.getElementValue();
            if ("URL".equals(tagName)) {
                url = value;
            } else if ("SearchBase".equals(tagName)) {
                searchBase = value;
            } else if ("PrincipalSuffix".equals(tagName)) {
                principalSuffix = value;
            } else if ("SystemUsername".equals(tagName)) {
                systemUsername = value;
            } else if ("SystemPassword".equals(tagName)) {
                systemPassword = value;
            } else if ("Authentication".equals(tagName)) {
                authentication = value;
            } else if ("RoleAttribute".equals(tagName)) {
                roleAttribute = value;
            } else if ("ContextFactory".equals(tagName)) {
                contextFactory = value;
            } else if ("Referral".equals(tagName)) {
                referral = value;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeNode(writer, "URL", url);
        writeNode(writer, "SearchBase", searchBase);
        writeNode(writer, "PrincipalSuffix", principalSuffix);
        writeNode(writer, "SystemUsername", systemUsername);
        writeNode(writer, "SystemPassword", systemPassword);
        writeNode(writer, "Authentication", authentication);
        writeNode(writer, "RoleAttribute", roleAttribute);
        writeNode(writer, "ContextFactory", contextFactory);
        writeNode(writer, "Referral", referral);
    }

    private static void writeNode(XMLPrintWriter writer, String tag, String value) {
        if (StringUtils.isNotBlank(value)) {
            writer.startTAG(tag).textNode(value).end();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getPrincipalSuffix() {
        return principalSuffix;
    }

    public void setPrincipalSuffix(String principalSuffix) {
        this.principalSuffix = principalSuffix;
    }

    public String getSystemUsername() {
        return systemUsername;
    }

    public void setSystemUsername(String systemUsername) {
        this.systemUsername = systemUsername;
    }

    public String getSystemPassword() {
        return systemPassword;
    }

    public void setSystemPassword(String systemPassword) {
        this.systemPassword = systemPassword;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getRoleAttribute() {
        return roleAttribute;
    }

    public void setRoleAttribute(String roleAttribute) {
        this.roleAttribute = roleAttribute;
    }

    public String getContextFactory() {
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }
}
