/*
 * Handles the "login" command. It reads the username and password, checks them, and on success
 * writes the target URL or redirects; on failure it writes {"fail" : true}. dealLoginInfo runs in
 * this order: root-manager check, product-support gate, an optional LDAP or HTTP check, then the
 * username/password provider, then a user lookup. Only after all of these does it renew the
 * session, record privileges, and store the authentication under "fr_fs_auth_key". Mobile app
 * requests first go through a class-locked branch that registers mobile data and hands off to the
 * configured login action. The static fields are shared by every request.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.LdapAuthenticationProvider;
import com.fr.fs.privilege.auth.SuccessResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.UserInfo;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 文件系统登录处理类
 *
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {

    /**
     * Public and mutable: actionCMD overwrites USERNAME and PASSWORD when a request falls back to
     * the "username"/"password" parameters, and the change lasts for later requests.
     */
    public static String       USERNAME  = "fsusername";
    public static String       PASSWORD  = "fspassword";
    public static String       REMEMBER  = "fsremember";
    /**
     * Guards the mobile branch. It is false only while a delegated login is running, and only read
     * or written inside the lock on FSLoadLoginAction.class.
     */
    private static boolean     isFristTime = true;
    /**
     * Set once in the static block from the licence check and FS_BI support. Both getRenderUrl and
     * the non-root gate in dealLoginInfo read it.
     */
    private static boolean          supportFS = false;

    /*
     * 登录时根据产品类型不同，进行跳转页面链接自定义
     * PM FS  url渲染最终的内容可能也是${serverURL}，请直接写成默认值
     * 其他   url渲染最终为平台页面
     */
    private static final String  FSDEFAULTURL = "${serverURL}${servletURL}?op=fs&_=";
    /**
     * Rendered by TemplateUtils with a millisecond timestamp appended after "_=" so each redirect
     * URL is unique.
     */
    private static final String  PLATFORMDEFAULTURL = "${serverURL}${servletURL}?op=fr_platform&_=";


	static {
        //当前的产品支持FS模块时，默认跳转页面为fs模块页面
        supportFS = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.FS_BI.support();
	}

    
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// 移动端请求首次进入时，注册移动端数据并交给配置的登录Action处理
    	if(WebUtils.isMobileAPPRequest(req)){
    	    // Other threads wait here. The lock is reentrant, so if the configured login action is
    	    // this instance, the nested call on the same thread sees the flag false and falls
    	    // through to the normal login below.
    	    synchronized (FSLoadLoginAction.class) {
    	        if(isFristTime){
    		isFristTime = false;    
    		try {
         PlateFactory.getPlateWithPlateName(FSConstants.PLATE.MOBILE).registerData();
    		// The configured login action writes the whole response, which is why this branch
    		// returns without reaching the writer below.
    		FSConfig.getInstance().getLoginAction().actionCMD(req, res);
    		} finally {
    		// Runs before the exception leaves, so the flag is restored. If the delegated call
    		// throws, setLoginAction below is skipped.
    		isFristTime = true;
    		}
            // After a completed delegation, this instance becomes the configured login action.
            FSConfig.getInstance().setLoginAction(this);
    		return;
    	        }
    	    }
    	}
    	
        String username = WebUtils.getHTTPRequestParameter(req, "fsusername");
        // Example: a request with only "username=a" finds "fsusername" empty, rewrites USERNAME to
        // "username", and reads "a".
        if (StringUtils.isEmpty(username)) {
            USERNAME = "username";
            username = WebUtils.getHTTPRequestParameter(req, "username");
        }
        String password = WebUtils.getHTTPRequestParameter(req, "fspassword");
        if (StringUtils.isEmpty(password)) {
            PASSWORD = "password";
            password = WebUtils.getHTTPRequestParameter(req, "password");
        }   
        // Only the exact text "true" selects template mode. Template mode changes which session
        // attribute holds the return URL and lets LDAP/HTTP logins finish early.
        boolean isTemplate = ComparatorUtils.equals("true", WebUtils.getHTTPRequestParameter(req, "isTemplate"));

        // Created before the check because both signOnSuccess and signOnFailure write to it, and
        // it is closed once at the end.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        //登录验证
        if (dealLoginInfo(req, res, username, password, isTemplate)) {
        	UserInfo ui = new UserInfo(username, password, 
        			Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fsremember")));
        	ui.dealBrowserCookies(res);
            //正解
     		Object originalUrl = req.getSession(true).getAttribute(isTemplate ? "fr_template_originalUrl" : "originalURL");
     		String url = originalUrl == null ? TemplateUtils.render(getRenderUrl() + System.currentTimeMillis())
     				: originalUrl.toString() + "&_=" + System.currentTimeMillis();

            signOnSuccess(req, res, writer, url);
        } else  {
            //错解
        	signOnFailure(req, writer);
        }
        writer.flush();
        writer.close();

           
    }

    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res,
            PrintWriter writer, String url) throws IOException {
        // "__redirect__=true" sends an HTTP redirect. Otherwise the URL is written inside a small
        // JSON object for the client to follow.
        if ("true".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
            res.sendRedirect(url);
        } else {
            writer.print("{\"url\" : \""+ url + "\"}");
        }
    }

    protected void signOnFailure(HttpServletRequest req, PrintWriter writer) {
        writer.print("{\"fail\" : true}");
    }

    @Override
    public String getCMD() {
        return "login";
    }


    
    private boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password, boolean isTemplate)
            throws Exception {
    	AuthenticateResult result;
        boolean needPassword = true;
    	// A root-manager name and password skip both the product gate and the external check. They
    	// go straight to the provider with needPassword still true.
    	if(!isRootUser(username, password)){
    		// Without FS support, non-root users may log in only in template mode.
    		if(!supportFS && !isTemplate){
    			return false;
    		}
	    	// Either configured type sends the credentials to doAuthentication first; a failure
	    	// there ends the login.
	    	if(ComparatorUtils.equals("ldap", FSConfig.getInstance().getAuthenticateType()) ||
	    			ComparatorUtils.equals("http", FSConfig.getInstance().getAuthenticateType())){
	    		if(!doAuthentication(username, password)){
	    			return false;
	    		} else if(isTemplate) {
	    			// This template-mode success returns before the provider, the user lookup and
	    			// the session login, so no "fr_fs_auth_key" attribute is stored.
	    			return true;
	    		}
	            // The external check has accepted the credentials, so the provider created below
	            // receives false.
	            needPassword = false;
	    	}
    	}
        // an instance of its own: the shared one is read by other sign-ins, which must keep asking for the password
        UserNamePassWordFSAuthenticationProvider authprovider = new UserNamePassWordFSAuthenticationProvider(needPassword);

        Authentication usernamePasswordAuthentication = new UsernamePasswordAuthentication(
        		username, password);

        //先验证账户密码是否正确
        boolean authenticateResult = authprovider.authenticate(usernamePasswordAuthentication);
        // A wrong password and an unknown user produce the same failure message.
        if (!authenticateResult) {
            result = (new FailResult("No User & Password Exist!")); //账户密码不正确
        } else {
            User user = UserControl.getInstance().getByUserName(username);
            // The provider can accept credentials for a name that UserControl does not know; that
            // case also fails.
            if (user != null) {
                DaoFSAuthentication daoFSAuthentication = new DaoFSAuthentication(new com.fr.fs.base.entity.UserInfo(user.getId(), user.getUsername(), user.getPassword()));
                // The root flag and authorities are copied from the authentication object that was
                // passed to authenticate.
                daoFSAuthentication.setRoot(usernamePasswordAuthentication.isRoot());
                daoFSAuthentication.setAuthenticated(true);
                daoFSAuthentication.setAuthorities(usernamePasswordAuthentication.getAuthorities());
                result = new SuccessResult(daoFSAuthentication);
            } else{
                result = (new FailResult("No User & Password Exist!"));
            }
        }
        //dao authenticate之后的结果
        if (result.success()) {
            FSAuthentication authentication = result.getFSAuthentication();
            long userid = authentication.getUserInfo().getId();
            // The session is renewed first, so the privilege loader and "fr_fs_auth_key" are
            // stored on the new session. FSLoadLogoutAction later reads and removes that key.
            HttpSession session = WebUtils.renewSession(req);
            //登录并把用户的权限信息记录到session
            PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(username, UserControl.getInstance().getAllSRoleNames(userid), UserControl.getInstance().getUserDP(userid)), session, res);
            //session attribute
            session.setAttribute("fr_fs_auth_key", authentication);
            // Paired with UserControl.logout, which FSLoadLogoutAction calls with the same user
            // id.
            UserControl.getInstance().login(userid);
            return true;
        } else {
            return false;
        }
    }

    private boolean doAuthentication(String username, String password) throws Exception {
        // For LDAP, a configured suffix is appended to the name; for example, "jdoe" with suffix
        // "@example" is checked as "jdoe@example".
        if(ComparatorUtils.equals("ldap", FSConfig.getInstance().getAuthenticateType())){
            String ldapPrincipalSuffix = FSConfig.getInstance().getPrincipalSuffix();
            if(StringUtils.isNotEmpty(ldapPrincipalSuffix)){
            	username = username + ldapPrincipalSuffix;
            }
			return LdapAuthenticationProvider.getInstance().ldapAuthentication(username, password);
        } else {
        	String httpurl = FSConfig.getInstance().getHttpUrl();
        	// For HTTP, the credentials go to a provider pointed at the configured URL; with no
        	// URL configured the check fails.
        	if(StringUtils.isNotEmpty(httpurl)){
        		Authentication auth = new UsernamePasswordAuthentication(username, password);
        		HttpAuthenticationProvider httpap = new HttpAuthenticationProvider();
        		httpap.setUrl(httpurl);
        		return httpap.authenticate(auth);
        	}
        	return false;
        }	       
	}
    
    /**
     * 渲染跳转页面url
     */
    protected String getRenderUrl() {
    	// Chooses the FS page when the product supports FS, and the platform page otherwise.
    	return supportFS ? FSDEFAULTURL : PLATFORMDEFAULTURL;
	}
    
    private boolean isRootUser(String username, String password) {
    	// Both name and password must be non-empty and equal to the root manager's values, so an
    	// empty name is never treated as root.
    	if(StringUtils.isNotEmpty(username) && ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())){
    		return StringUtils.isNotEmpty(password) && ComparatorUtils.equals(password, PrivilegeManager.getInstance().getRootManagerPassword()); 
    	}
		return false;
	}
}
