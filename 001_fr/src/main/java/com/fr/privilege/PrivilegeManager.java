/*
 * Keeps the privilege configuration in one shared instance: root manager name, password and
 * profile, the authentication provider, login UI, privilege filter and a designer-only flag,
 * stored in privilege.xml. getInstance builds it on first use and calls readXMLFile. When
 * isAfterPrivilege705 returns false, it also starts a background thread that merges the provider's
 * authority names into an AuthorityControlFilter. An environment-change listener clears the
 * instance so the next getInstance rebuilds it. readXML and writeXML must agree on attribute and
 * tag names, and the static helpers use the instance for root checks, logout cookies and role
 * lookup.
 */
package com.fr.privilege;

import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 权限管理器.
 */
public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable {
    //xml tag
    public static final String XML_TAG = "PrivilegeManager";
    //线上现场默认admin密码
    public static final String DEFAULTADMINNAME = "admin";
    /**
     * Together with DEFAULTADMINNAME this seeds the root manager fields, and logout2SessionInfo
     * compares against both to set the isDefaultUser cookie.
     */
    public static final String DEFAULTADMINPASSWORD = "123456";
    public static final long SYSADMINID = -999l;

    //是否已设置fs系统管理员密码
    private boolean hasSetFSSystemManager = false;

    /**
     * Only assigned or cleared inside the class-synchronized getInstance and envChanged.
     */
    private static PrivilegeManager privilegeManager = null;

    /**
     * The static field is assigned before readXMLFile and the version check, so the migration
     * thread started by compatibleOldVersion finds it; that thread may still be running when this
     * method returns.
     */
    public static synchronized PrivilegeManager getInstance() {
        if (privilegeManager == null) {
            privilegeManager = new PrivilegeManager();
            privilegeManager.readXMLFile();
            if(!privilegeManager.isAfterPrivilege705()){
                privilegeManager.compatibleOldVersion();
            }
        }
        return privilegeManager;
    }

    /**
     * Opens fileName() as UTF-8 and asks the XML reader for its version; a missing resource, an
     * unreadable file or any other exception counts as an older file and returns false, which
     * starts the migration.
     */
    private boolean isAfterPrivilege705(){
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(GeneralContext.getResourceStream(fileName(), false),"UTF-8");
            XMLableReader xmlReader = XMLableReader.createXMLableReader(inputStreamReader);
            return  xmlReader !=null && xmlReader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION();
        } catch (Exception e) {
           return false;
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception ignore) {
                    //Ignore
                }
            }
        }
    }

    /**
     * The thread gathers the names of all authorities from the provider into a set, so repeated
     * names count once. Only when the filter is an AuthorityControlFilter does it join those names
     * into the filter's allocation and store the filter back. Failures inside are logged by
     * message only.
     */
    private void compatibleOldVersion(){
         /*--兼容旧版本的权限与配置信息---*/
        Thread tt =  new Thread(new Runnable() {
            public void run() {
                AuthenticationProvider au = privilegeManager.getAuthenticationProvider();
                AbstractAuthenticationProvider ap = (AbstractAuthenticationProvider)au;
                try {
                    Authority[] authority_array =   ap.listAuthorities();
                    HashSet<String> hs = new HashSet<String>();
                    for(int i=0;i<authority_array.length;i++){
                        hs.add(authority_array[i].getName());
                    }
                    PrivilegeFilter pf = privilegeManager.getPrivilegeFilter();
                    if(pf instanceof AuthorityControlFilter){
                         AuthorityControlFilter ac =  (AuthorityControlFilter)pf;
                         ac.joinAuthorityAllocationWithPrivilege(hs);
                         privilegeManager.setPrivilegeFilter(ac);
                    }
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        });
        tt.start();
    }



    /**
     * Clearing the field makes the next getInstance build and read a fresh instance.
     */
    private static synchronized void envChanged() {
        privilegeManager = null;
    }

    /**
     * Role name that getRoleFromAuthentication leaves out of its result.
     */
    public static final String ROOT_ROLE = "root";

    static {
        // Registered once when the class loads, so every environment change resets the shared
        // instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                PrivilegeManager.envChanged();
            }
        });
    }

    private PrivilegeManager() {
    }

    public boolean hasSetFSSystemPW() {
        return hasSetFSSystemManager;
    }

    public void setHasFSSystemPW(boolean hasSet) {
        this.hasSetFSSystemManager = hasSet;
    }

    /**
     * 系统初始管理员用户名
     */
    private String rootManagerName = DEFAULTADMINNAME;
    /**
     * 系统初始管理员密码
     */
    private String rootManagerPassword = DEFAULTADMINPASSWORD;

    /**
     * 系统初始管理员资料的字段
     */

    private String rootManagerRealname;
    private Date rootManagerBirthday;
    private boolean rootManagerMale;
    private String rootManagerMobile;
    private String rootManagerWorkphone;
    private String rootManagerEmail;


    /**
     * 认证提供者
     */
    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();

    /**
     * 跳转路径
     */
    private String forwardUrl = "${servletURL}?op=fr_platform";

    /**
     * 定义登录界面
     */
    private LoginUI ui = new EmbeddedLogin();
    /**
     * 权限控制过滤器
     */
    private PrivilegeFilter privilegeFilter = null;

    /**
     * 只允许设计器登录
     */
    private boolean onlyBridleDesign = false;


    public String getRootManagerName() {
        return rootManagerName;
    }

    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    /**
     * Never returns null: with no provider set, a new NoAuthenticationProvider is returned on each
     * call without being stored.
     */
    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider != null ? authenticationProvider : new NoAuthenticationProvider();
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /**
     * Keeps its ${servletURL} template text as set at construction; writeXML writes it as
     * ForwardUrl when not blank.
     */
    public String getForwardUrl() {
        return forwardUrl;
    }

    public LoginUI getUi() {
        return ui;
    }

    public void setUi(LoginUI ui) {
        this.ui = ui;
    }


    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    /**
     * -1 stands for no filter; otherwise the filter's own ID is returned.
     */
    public int getPrivilegeFilterType() {
        if (privilegeFilter == null) {
            return -1;
        } else {
            return privilegeFilter.getID();
        }
    }

    public boolean isOnlyBridleDesign() {
        return onlyBridleDesign;
    }

    public void setOnlyBridleDesign(boolean onlyBridleDesign) {
        this.onlyBridleDesign = onlyBridleDesign;
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    /**
     * Called per XML element: root attributes fill the profile fields, with defaults for anything
     * absent, while child tags set the name, password, provider, login UI and filter; other tags
     * are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
           hasSetFSSystemManager = reader.getAttrAsBoolean("fsSystemManagerPassSet", false);
           rootManagerRealname = reader.getAttrAsString("realname", "");
           // A missing birthday reads as 0, giving Date(0) rather than null, so a later writeXML
           // writes birthday="0".
           rootManagerBirthday = new Date(reader.getAttrAsLong("birthday", 0));
           rootManagerMale = reader.getAttrAsBoolean("male", false);
           rootManagerMobile = reader.getAttrAsString("mobile", "");
           rootManagerWorkphone = reader.getAttrAsString("workphone", "");
           rootManagerEmail = reader.getAttrAsString("email", "");
           onlyBridleDesign = reader.getAttrAsBoolean("bridleDesign", false);
        } else if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("rootManagerName".equals(nodeName)) {
                rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(nodeName)) {
                // The stored value is encoded, and this decode is the inverse of passwordEncode in
                // writeXML.
                rootManagerPassword = CodeUtils.passwordDecode(reader.getElementValue());
            } else if (nodeName.equals("AP")) {
                // Provider, login UI and filter are rebuilt as XMLable objects and cast; the tag
                // names AP, LoginUI and PVFILTER must match those written by writeXML.
                authenticationProvider = (AuthenticationProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("LoginUI".equals(nodeName)) {
                ui = (LoginUI) GeneralXMLTools.readXMLable(reader);
            } else if ("PVFILTER".equals(nodeName)) {
                privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    /**
     * Attributes belong to the start tag, so all of them come before any child tag. Empty strings
     * and a false bridleDesign are left out, and readXML turns them back into the same defaults;
     * male is always written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("fsSystemManagerPassSet", hasSetFSSystemManager);
        if(StringUtils.isNotEmpty(this.getRootManagerRealname())) {
            writer.attr("realname", this.getRootManagerRealname());
        }
        if (rootManagerBirthday != null) {
            writer.attr("birthday", this.getRootManagerBirthday().getTime());
        }
        if (onlyBridleDesign) {
            writer.attr("bridleDesign", this.isOnlyBridleDesign());
        }
        writer.attr("male", this.isRootManagerMale());
        if(StringUtils.isNotEmpty(this.getRootManagerMobile())) {
            writer.attr("mobile", this.getRootManagerMobile());
        }
        if(StringUtils.isNotEmpty(this.getRootManagerWorkphone())) {
            writer.attr("workphone", this.getRootManagerWorkphone());
        }
        if(StringUtils.isNotEmpty(this.getRootManagerEmail())) {
            writer.attr("email", this.getRootManagerEmail());
        }
        if (StringUtils.isNotEmpty(rootManagerName)) {
            writer.startTAG("rootManagerName").textNode(rootManagerName).end();
        }
        if (StringUtils.isNotEmpty(rootManagerPassword)) {
            writer.startTAG("rootManagerPassword").textNode(CodeUtils.passwordEncode(rootManagerPassword)).end();
        }
        if (authenticationProvider != null) {
            GeneralXMLTools.writeXMLable(writer, authenticationProvider, "AP");
        }
        if (StringUtils.isNotBlank(forwardUrl)) {
            writer.startTAG("ForwardUrl").textNode(forwardUrl).end();
        }
        if (ui != null) {
            GeneralXMLTools.writeXMLable(writer, ui, "LoginUI");
        }
        if (getPrivilegeFilter() != null) {
            GeneralXMLTools.writeXMLable(writer, getPrivilegeFilter(), "PVFILTER");
        }
        writer.end();
    }

    /**
     * Resource name that isAfterPrivilege705 opens for its version check.
     */
    public String fileName() {
        return "privilege.xml";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname = rootManagerRealname;
    }

    public Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    public void setRootManagerBirthday(Date rootManagerBirthday) {
        this.rootManagerBirthday = rootManagerBirthday;
    }

    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale = rootManagerMale;
    }

    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile = rootManagerMobile;
    }

    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone = rootManagerWorkphone;
    }

    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail = rootManagerEmail;
    }

    /**
     * Sets the six profile fields through their setters, which only update fields; persistence
     * happens when writeXML runs.
     */
    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email) {
        this.setRootManagerRealname(realname);
        this.setRootManagerBirthday(birthday);
        this.setRootManagerMale(male);
        this.setRootManagerMobile(mobile);
        this.setRootManagerWorkphone(workphone);
        this.setRootManagerEmail(email);
    }



    /**
     * 判断用户是否是administrator
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @return 是否
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) {
        // A null or empty current user name is never root; otherwise the name must equal the
        // configured root manager name, which may differ from DEFAULTADMINNAME.
        PrivilegeManager pm = PrivilegeManager.getInstance();

        String username = PrivilegeInfoSessionMananger.getCurrentUserName(req.getSession(false));
        if (StringUtils.isEmpty(username)) {
            return false;
        }
        return com.fr.general.ComparatorUtils.equals(username, pm.getRootManagerName());
    }

    /**
     * A null session returns before any cookie is added. Otherwise the six fr_ attributes are
     * removed and the response gets isDefaultUser, isAutoLogin=false, and emptied FRPassword and
     * FRUsername cookies.
     */
    public static void logout2SessionInfo(HttpSession session, HttpServletResponse res) {
        if (session == null) {
            return;
        }
        session.removeAttribute("fr_authentication_key");
        session.removeAttribute("fr_username");
        session.removeAttribute("fr_authority");
        session.removeAttribute("fr_userposition");
        session.removeAttribute("fr_isroot");
        session.removeAttribute("fr_current_privilege_loader");
        Cookie cookie = new Cookie("isAutoLogin", "false");

        // "true" only when both the root manager name and password still equal the default
        // constants; changing either one gives "false".
        Cookie cookie_defaultUser = new Cookie("isDefaultUser", (com.fr.general.ComparatorUtils.equals(PrivilegeManager.getInstance().getRootManagerName(), PrivilegeManager.DEFAULTADMINNAME) && com.fr.general.ComparatorUtils.equals(PrivilegeManager.getInstance().getRootManagerPassword(), PrivilegeManager.DEFAULTADMINPASSWORD)) ? "true" : "false");
        res.addCookie(cookie_defaultUser);
        res.addCookie(cookie);
        Cookie pwck = new Cookie("FRPassword", "");
        // A negative max age makes the emptied cookie a browser-session cookie that is not stored
        // persistently.
        pwck.setMaxAge(-1);
        res.addCookie(pwck);
        Cookie usernameck = new Cookie("FRUsername", "");
        usernameck.setMaxAge(-1);
        res.addCookie(usernameck);
    }


    /**
     * Reads the Current_Au variable from the calculator; a null calculator, a failed evaluation, a
     * null result or a value that is not an Authentication all give an empty array.
     */
    public static String[] getRoleFromCalculator(Calculator cal) {
        if (cal == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        Authentication currentAuthentication = null;
        try {
            currentAuthentication = (Authentication) cal.eval("Current_Au");
        } catch (Exception ignore) {
            //Ignore
        }
        if (currentAuthentication == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        return PrivilegeManager.getRoleFromAuthentication(currentAuthentication);
    }

    /**
     * 根据Authentication返回角色
     * 先调用认证方法，认证通过时取角色值
     * @param currentAuthentication 认证对象
     * @return 角色
     */
    public static String[] getRoleFromAuthentication(Authentication currentAuthentication) {
        // Roles come from one of two paths and exceptions are only logged, so the result holds
        // whatever was collected before a failure.
        ArrayList<String> roleList = new ArrayList<String>();
        PrivilegeManager pm = PrivilegeManager.getInstance();
        AuthenticationProvider au = pm.getAuthenticationProvider();
        try {
            if (currentAuthentication instanceof FSRoleAuthentication) {
                //超级权限兼容用的认证对象，取角色时会有几个角色用&分隔的情况，所以要拆分。
                String[] roles = ((FSRoleAuthentication) currentAuthentication).getUserName().split("&");
                // For example a user name "a&b" gives roles a and b; this path skips the
                // provider's authentication and does not filter out root.
                roleList.addAll(Arrays.asList(roles));
            } else if (au.authenticate(currentAuthentication)) {
                Authority[] authorityArray = currentAuthentication.getAuthorities();
                for (int i = 0; i < authorityArray.length; i++) {
                    String roleName = authorityArray[i].getName();
                    //跳过root角色
                    if (!com.fr.general.ComparatorUtils.equals(ROOT_ROLE, roleName)) {
                        roleList.add(roleName);
                    }
                }
            }
        } catch (Exception e) {
             FRLogger.getLogger().error(e.getMessage());
        }
        return roleList.toArray(new String[roleList.size()]);
    }

}
