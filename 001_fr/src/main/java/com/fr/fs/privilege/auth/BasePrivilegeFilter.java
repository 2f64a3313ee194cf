/*
 * Baseline privilege filter: a request passes when its session holds an FSAuthentication, with no
 * check of which template is requested. Subclasses reuse isHyperLinkNoCheck as a fallback for
 * hyperlinks recorded in the session, and override getTimeout to choose the age limit it applies.
 * XML reading and writing persist no settings, and clone adds nothing to Object.clone.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.ConfigManager;
import com.fr.data.DataUtils;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 透明认证过滤器
 */
public class BasePrivilegeFilter implements PrivilegeFilter {

    /**
     * 为解析好的server 初始化
     */
    public void init4Server(){

    }

    /**
     * 请求状态校验
     *
     * @param req 请求对象
     * @return 是否通过,
     */
    public PrivilegeVote filter(HttpServletRequest req) {
        // Only the presence of the session authentication matters here; template paths and op are
        // not examined.
        FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        if (authentication != null) {
            return PrivilegeVoteImpls.SUCCESS;
        }

        return PrivilegeVoteImpls.MP_AUTH_ERROR;
    }

    /**
     * The requested reportlet or formlet must be listed in the session's hyperlink attribute and
     * still be alive. Otherwise the result is MP_ROLE_ERROR for an authenticated common-access
     * user and MP_AUTH_ERROR for anyone else, so callers can tell a role problem from a login
     * problem.
     */
    protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest req){
        //是否包含reportlet
        String reportlet = DataUtils.getHTTPRequestParameter(req, "reportlet");
        //是否包含formlet
        if(reportlet == null) {
            reportlet = DataUtils.getHTTPRequestParameter(req, "formlet");
        }

        //true表示没有session时创建新的session
        HttpSession session = req.getSession(true);

        NoCheckHyperLinkSessionAttribute attribute = (NoCheckHyperLinkSessionAttribute)session.getAttribute("fr_nocheck_hyperlinkinfo");
        if(attribute == null || !attribute.isOneOfTheHyperlinks(reportlet)){
            Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
            if(auth != null && auth.isAuthenticated()){
                return PrivilegeVoteImpls.MP_ROLE_ERROR;
            } else {
                return PrivilegeVoteImpls.MP_AUTH_ERROR;
            }
        }
        String username = (String) session.getAttribute("fr_username");
        String op = DataUtils.getHTTPRequestParameter(req, "op");
        // checkAlive combines the session user, op and path into a time in milliseconds; zero or a
        // negative value means the link is not accepted.
        long t = attribute.checkAlive(username, op, reportlet);
        if(t <= 0){
            Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
            if(auth != null && auth.isAuthenticated()){
                return PrivilegeVoteImpls.MP_ROLE_ERROR;
            } else {
                return PrivilegeVoteImpls.MP_AUTH_ERROR;
            }
        }

        // The link's age in milliseconds is compared with getTimeout, so a subclass override
        // changes this limit too; for example, a 60000 ms limit and a time 61000 ms ago give
        // MP_AUTH_TIMEOUT.
        if(System.currentTimeMillis() - t >  getTimeout()) {
            return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
        }
        return PrivilegeVoteImpls.SUCCESS;
    }

    /**
     * 读XML
     * @param reader Reader
     */
    public void readXML(XMLableReader reader) {
    	//Do nothing.
    }
    
    /**
     * 写XML
     * @param writer Writer
     */
    public void writeXML(XMLPrintWriter writer) {
    	//Do nothing.
    }

    /**
     * Clone
     * @return 克隆
     */
    public Object clone() throws CloneNotSupportedException{
        // The base class has no fields, so the shallow copy from Object.clone is complete here.
        return super.clone();
    }

    public int getID() {
    	// Type ID 0 identifies this plain filter.
    	return 0;
    }

    protected long getTimeout(){
        // Subclasses override this; the digital signature filter uses its own timeout.
        return ConfigManager.getInstance().getUsernamePrivilegeTimeout();
    }
}
