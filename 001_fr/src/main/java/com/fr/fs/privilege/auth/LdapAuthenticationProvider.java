/*
 * Checks a username and password against an LDAP directory configured in FSConfig through a
 * singleton whose methods share one LdapContext field. ldapAuthentication first runs connectLdap,
 * which binds with the optional system account. It then runs authenticate, which resolves the
 * user's DN by searching several attributes and rebinds with the user's own credentials. Only a
 * successful rebind counts as valid, any exception gives false, and the context is closed after
 * every attempt.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.stable.StringUtils;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * LDAP认证
 */
public class LdapAuthenticationProvider {
    private String url = "ldap://ip:389";
    /**
     * Shared between the private steps of one ldapAuthentication call, which is synchronized so
     * concurrent calls do not replace it midway.
     */
    private LdapContext ctx;
    /**
     * Null request controls, passed both when creating the context and on reconnect.
     */
    private Control[] connCtls = null;

    private LdapAuthenticationProvider() {
    }

    /**
     * The type Ldap authentication provider helper.
     */
    private static class LdapAuthenticationProviderHelper {
        /**
         * helper
         */
        public static LdapAuthenticationProvider helper = new LdapAuthenticationProvider();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static LdapAuthenticationProvider getInstance() {
        // The holder class is initialized on the first getInstance call, so the single instance is
        // created lazily and once.
        return LdapAuthenticationProviderHelper.helper;
    }

    /**
     * ldap authentication
     *
     * @param username username
     * @param password password
     * @return boolean
     */
    public synchronized boolean ldapAuthentication(String username, String password) {
        boolean isValid = false;
        try {
            // connectLdap logs rather than throws, so a failed connection shows up as an exception
            // in the later steps and ends here as false.
            connectLdap();
            isValid = authenticate(username, password);
        } catch (Exception e) {
            return isValid;
        } finally {
            // Runs on success and failure alike, so no context stays open between calls.
            closeContext(ctx);
        }
        return isValid;
    }

    private void connectLdap() {
        Properties props = new Properties();
        props.put(Context.INITIAL_CONTEXT_FACTORY, FSConfig.getInstance().getContextFactory());
        String url = FSConfig.getInstance().getLdapUrl();
        // A slash is added only to a non-blank URL that lacks one, and the search base is then
        // appended as the base DN of the URL.
        if (StringUtils.isNotBlank(url) && !url.endsWith("/")) {
            url += "/";
        }
        url += FSConfig.getInstance().getLdapSearchBase();
        props.put(Context.PROVIDER_URL, url);

        props.put(Context.SECURITY_AUTHENTICATION, FSConfig.getInstance().getAuthentication());
        props.put(Context.REFERRAL, FSConfig.getInstance().getReferral());
        //在从LDAP服务器端读取数据时,要求服务器使用auth认证方式，用户名密码准确则服务器会返回一个标记，提供以后请求使用。
        //根据java帮助文档说明，如果不提供username和password属性则采用匿名的用户身份访问服务器端。所以为了确保ctx可用，要提供他两个属性。
        if (StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemName()) && StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemPassword())) {
            props.put(Context.SECURITY_PRINCIPAL, FSConfig.getInstance().getLdapSystemName());//管理账号
            props.put(Context.SECURITY_CREDENTIALS, FSConfig.getInstance().getLdapSystemPassword());//管理密码
        }
        try {
            // Connection failures are only logged and ctx is not assigned.
            ctx = new InitialLdapContext(props, connCtls);
        } catch (javax.naming.AuthenticationException e) {
            FRContext.getLogger().error("AuthenticationException，Authentication faild: " + e.toString());
        } catch (Exception e) {
            FRContext.getLogger().error("Exception,Something wrong while authenticating: " + e.toString());
        }
    }

    private String recurseGetUserDN(String name) {
        String res = "";
        String[] fWords = {"sAMAccountName", "cn", "userPrincipalName", "uid", "displayName", "name", "sn"};
        // Attributes are tried in this order, and the first non-blank DN wins; if none is found
        // the result is empty.
        for (int i = 0; i < fWords.length; i++) {
            res = getUserDN(name, fWords[i]);
            if (StringUtils.isNotBlank(res)) {
                break;
            }
        }
        return res;
    }

    private String getUserDN(String email, String word) {
        String userDN = "";
        try {
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // The name is escaped before entering the filter, so "a*b" searched on cn gives
            // "(&(cn=a\2ab))".
            String filter = "(&(" + word + "=" + escapeFilterValue(email) + "))";
            // The empty name searches the whole subtree below the base DN taken from the
            // connection URL.
            NamingEnumeration en = ctx.search("", filter, constraints);

            while (en != null && en.hasMoreElements()) {
                if (en != null && en.hasMoreElements()) {
                    SearchResult sr = (SearchResult) en.nextElement();
                    String tempName = sr.getName();
                    // Search results are relative names, so a comma and the search base are
                    // appended to form a full DN; "cn=u1" becomes "cn=u1," followed by the base.
                    if (StringUtils.isNotBlank(tempName) && !tempName.endsWith(",")) {
                        tempName = tempName.trim();
                        tempName += ",";
                    }
                    userDN = tempName + FSConfig.getInstance().getLdapSearchBase();
                    // A DN containing the searched text is returned at once; otherwise the loop
                    // continues, and the last DN built is returned if none contains it.
                    if (StringUtils.isNotBlank(userDN) && userDN.indexOf(email) > -1) {
                        return userDN;
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            return userDN;
        }
        return userDN;
    }

    // 转义LDAP过滤器中的特殊字符
    private static String escapeFilterValue(String value) {
        // Backslash, asterisk, parentheses and NUL become a backslash followed by their two-digit
        // hex code, so the user name cannot change the filter's structure.
        if (value == null) {
            return null;
        }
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
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean authenticate(String ID, String password) {
        boolean isValid = false;
        // An empty or null password is rejected before any bind is attempted.
        if (StringUtils.isEmpty(password)) {
            return isValid;
        }
        String userDN = recurseGetUserDN(ID);
        if (StringUtils.isEmpty(userDN)) {
            // When no DN is found, the raw ID is used as the principal.
            userDN = ID;
        }
        try {
            ctx.addToEnvironment(Context.SECURITY_PRINCIPAL,
                    userDN);
            ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);

            // reconnect rebinds with the new principal and credentials, so only a directory that
            // accepts them reaches isValid = true.
            ctx.reconnect(connCtls);
            isValid = true;
        } catch (javax.naming.AuthenticationException e) {
            FRContext.getLogger().error(e.getMessage());
            isValid = false;
        } catch (NamingException e) {
            FRContext.getLogger().error(e.getMessage());
            isValid = false;
        }
        return isValid;
    }

    private void closeContext(LdapContext ctx) {
        try {
            // Errors on closing are logged only and do not change the result.
            if (ctx != null) ctx.close();
        } catch (NamingException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
