/*
 * Serves the platform entry page for op "fr_platform". When the licence check made at class load
 * allows the FS_BI feature, every request is handed to FSOpenEntryService instead. Otherwise the
 * request must authenticate as the root manager, after which init fills a map of page variables
 * and writes it out through an HTML template. Non-root or unauthenticated requests get the
 * FS_AUTH_ERROR response. Separately, supportModules keeps a lazily filled, shared list of module
 * id strings.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StableUtils;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformEntryService extends AbstractFSAuthService {

    /**
     * Written only by the static block, so it keeps the licence state seen when the class was
     * loaded.
     */
    private static boolean supportFS = false;

    static {
        supportFS = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support();
    }

    public PlatformEntryService() {

    }

    public String actionOP() {
        return "fr_platform";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (supportFS) {
            FSOpenEntryService fsOpenEntryService = new FSOpenEntryService();
            fsOpenEntryService.process(req, res, op);
            return;
        }

        FSContext.initData();

        // Drops the session's "originalURL" attribute, first creating a session if the request has
        // none.
        req.getSession(true).removeAttribute("originalURL");
        FSAuthentication authen = FSAuthenticationManager.exAuth4FineServer(req);

        // If the first check finds no authentication, the inherited dealCookie is called and
        // authentication is checked a second time; only that second result is used.
        if (authen == null) {
            dealCookie(req, res);
            authen = FSAuthenticationManager.exAuth4FineServer(req);
        }

        // Only the root manager reaches the page. A non-root user and a request that still fails
        // to authenticate both get FS_AUTH_ERROR.
        if (authen != null && authen.isRoot()) {
            init(req, res, op);
            return;
        } else {
            FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
            return;
        }
    }

    private void init(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // These headers stop the generated page from being cached. The map keys become the
        // template's variables.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        Map<String, Object> map = new HashMap<String, Object>();
        String name = PrivilegeManager.getInstance().getRootManagerName();
        long userid = ServiceUtils.getCurrentUserID(req);
        map.put("company", FSConfig.getInstance().getLoginTitle4FS());
        map.put("userName", name);
        map.put("isAdmin", true);
        // Values built with + "" reach the template as the strings "true" or "false", while
        // others, such as isAdmin and the fixed false flags below, stay Boolean. Here the string
        // is "true" when ComparatorUtils finds the licence bytes not equal to null.
        map.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null) + "");
        map.put("isLicExist", checkLicExist() + "");
        map.put("hasRegistePrivilege", ModuleControl.getInstance().hasRegisterInfoModulePrivilege(userid) + "");
        // Holds JSON text of the form {"modules": ...} built by getModuleRootShowInfo.
        map.put("roots", getModuleRootShowInfo(userid).toString());
        map.put("authenticateType", FSConfig.getInstance().getAuthenticateType());
        map.put("hasprocess", false);
        map.put("hasbi", false);
        map.put("hasAnalysis", false);
        map.put("hasnavigation", false);
        map.put("ismobilebinddev", false);
        //是否是平台启动在map中加一个标记。
        map.put("isPlatForm", true);
        map.put("templatePrivilegeType", PrivilegeManager.getInstance().getPrivilegeFilterType());
        map.put("dataConnectionAuthority", FSConfig.getInstance().isDataConnectionAuthority());

        WebUtils.writeOutTemplate(searchTemplatePath(req), res, map);

    }

    /**
     * Returns true straight away when the config's licence lock flag is set. Otherwise it asks the
     * current Env for the licence file under "resources" and returns whether a stream came back;
     * any exception counts as no licence.
     */
    private boolean checkLicExist() {
        if (ConfigManager.getInstance().isLicUseLock()) {
            return true;
        }
        try {
            Env currentEnv = FRContext.getCurrentEnv();
            InputStream is = currentEnv.readBean("FineReport.lic", "resources");
            return is == null ? false : true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String searchTemplatePath(HttpServletRequest req) {
        // Only the exact, case-sensitive value "true" selects the debug page; any other value, or
        // no parameter, gives fs.html.
        if ("true".equals(WebUtils.getHTTPRequestParameter(req, "debug"))) {
            return "/com/fr/fs/web/fs_debug.html";
        } else {
            return "/com/fr/fs/web/fs.html";
        }
    }

    private JSONObject getModuleRootShowInfo(long userId) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("modules", ModuleControl.getInstance().getModuleRootShowInfo(userId));
        return jo;
    }

    private static List<String> supportedModules = new ArrayList<String>();

    /**
     * Fills the list only on the first call, under the class lock so two first callers cannot both
     * add. Every call returns the same live list object holding seven id strings in the order
     * added, so any change a caller makes is seen by all later calls.
     */
    public static synchronized List supportModules() {
        if (supportedModules.isEmpty()) {
            supportedModules.add("1");
            supportedModules.add(String.valueOf(3));
            supportedModules.add(String.valueOf(18));
            supportedModules.add(String.valueOf(16));
            supportedModules.add(String.valueOf(5));
            supportedModules.add(String.valueOf(8));
            supportedModules.add(String.valueOf(9));
            return supportedModules;
        } else {
            return supportedModules;
        }
    }
}
