/*
 * Serves the platform's main entry page. A static license check decides once whether the platform
 * may run at all. `process` rejects unlicensed use, clears the stored `originalURL` and asks the
 * privilege vote whether to proceed; only a permitted request reaches `init`. `init` disables
 * caching, settles the display name, builds the parameter map from configuration, license state,
 * per-user report and catalog listings, installed plates and role ids, and renders the chosen
 * template. Subclasses can override `init`, `searchTemplatePath` and `getFSParaMap` to change what
 * is rendered.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.ToastManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataUserDAO;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * FS主类 带FR权限验证框架
 */
public class FSOpenEntryService extends AbstractFSAuthService {
	
	/** 是否支持FS */
    protected static boolean supportFS = true;

    /**
     * Passed to `setDateHeader` as an absolute time in milliseconds, so -10 gives an instant just
     * before 1970, already in the past, which clients treat as expired.
     */
    private int expires = -10;
	
    static{
        // Evaluated once when the class loads, so license changes made later do not change this
        // flag for the already loaded class.
        supportFS = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support();
    }
    
    public String actionOP() {
        return "fs";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // An unlicensed platform is rejected before any session or authentication work is done.
        if (!supportFS) {
            throw new RegistEditionException(VT4FR.FS_BI);
        }
        FSContext.initData();
        // `getSession(true)` creates a session if there is none, so the removal always has a
        // session to act on.
        req.getSession(true).removeAttribute("originalURL");

        PrivilegeVote vote = getFSVote(req, res);

        // On denial the vote writes the response itself, and the page is not rendered.
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }

        init(req, res, op);
    }

    protected void init(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {

        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", expires);

        // Default shown name, replaced below by the real name or, failing that, the authenticated
        // username.
        String name = "stranger";
        UserInfo currentUserInfo = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo();
        String username = currentUserInfo.getUsername();
        // Looks up the stored user by the authenticated username; the result may be null, and each
        // use below checks for that.
        User user = UserControl.getInstance().getByUserName(username);

        //sso, change auth entity user if sso userid is not equal the auth user
        if (user != null && user.getId() != currentUserInfo.getId()) {
        	FSAuthenticationManager.refreshAuth4FineServer(req, user.getId());
        }

        // A non-empty real name wins; otherwise the username is read again from the authentication
        // entity.
        if (user != null && StringUtils.isNotEmpty(user.getRealname())) {
        	name = user.getRealname();
        } else if (FSAuthenticationManager.exAuth4FineServer(req) != null) {
            name = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo().getUsername();
        }

        // This id drives the admin flag, the report and catalog listings, the toast check and the
        // register-privilege flag in the map.
        long userid = ServiceUtils.getCurrentUserID(req);
        Map paraMap = getFSParaMap(req, name, userid);
        WebUtils.writeOutTemplate(searchTemplatePath(req), res, paraMap);
    }
    
    protected String searchTemplatePath(HttpServletRequest req){
        // Only the exact value "true" selects the debug template; any other value, or no
        // parameter, gives `fs.html`.
        if("true".equals(WebUtils.getHTTPRequestParameter(req, "debug"))){
            return "/com/fr/fs/web/fs_debug.html";
        }
        return "/com/fr/fs/web/fs.html";
    }
    
    /**
     * Value types differ by key: some flags are stored as "true"/"false" strings built with `+ ""`
     * or `String.valueOf`, others as Boolean objects, so template code sees different types for
     * different keys.
     */
    protected Map getFSParaMap(HttpServletRequest req, String name, long userid) throws Exception{
        Map<String, Object> map = new HashMap<String, Object>();
        
        map.put("company", FSConfig.getInstance().getLoginTitle4FS());
        map.put("userName", name);
        // True only when `userid` equals -999.
        map.put("isAdmin", userid == -999);
        map.put("loginImageID4FS", FSConfig.getInstance().getLoginImageID4FS());
        map.put("backgroundImageID", FSConfig.getInstance().getBgImageID4FS());
        //这里添加时间戳
        map.put("homePageUrl", FSManagerModuleGetHomePageURLAction.addTimestamp(req, FSConfig.getInstance().getHomePageURL()));
        // "true" whenever the registration bytes are non-null, whatever their content.
        map.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null) + "");
        map.put("isLicExist", checkLicExist() + "");
        // Both listings are computed for this user and stored as JSON text.
        map.put("allReports", FSMailModuleGetAllReportAction.getAllReports(userid).toString());
        map.put("roots", FSMainModuleGetRootsAction.getCatalogInfo(userid).toString());
        map.put("isTableDataUser", (FSConfig.getInstance().getControl().getUserDAO() instanceof TableDataUserDAO) +"");
        map.put("isLicExist", checkLicExist() + "");

        map.put("allReports", FSMailModuleGetAllReportAction.getAllReports(userid).toString());

        // roots
        map.put("roots", FSMainModuleGetRootsAction.getCatalogInfo(userid).toString());
        
        map.put("isTableDataUser", (FSConfig.getInstance().getControl().getUserDAO() instanceof TableDataUserDAO) +"");
        
        // 认证方式
        map.put("authenticateType", FSConfig.getInstance().getAuthenticateType());
        // One local variable is reused for the three plate names; each flag is whether
        // `PlateFactory` has that plate.
        String plates = FSConstants.PLATE.PROCESS;
        map.put("hasprocess", PlateFactory.containsPlate(plates));

        plates = FSConstants.PLATE.BIS;
        map.put("hasbi", PlateFactory.containsPlate(plates));
    
        plates = FSConstants.PLATE.BSDESIGNER;
        map.put("hasAnalysis", PlateFactory.containsPlate(plates));
        
        map.put("hasnavigation", FSConfig.getInstance().hasNavigation());
        map.put("navigationimgs", FSConfig.getInstance().getNavigationImages4FS());
        
        map.put("style", FSConfig.getInstance().getStyle());
        map.put("ismobilebinddev", String.valueOf(FSConfig.getInstance().isMobiledevbind()));
        
        //是否显示FS中的流程引擎
        map.put("hasReportProcess", VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MULTI_DATA_REPORT.support());
        
        //是否显示FS中的多级授权
        map.put("hasGradeAuthority", FSConfig.getInstance().hasMultiPrivilege());
        
        map.put("needCheckMessage", ToastManager.needCheck(userid));
        
        map.put("gradeAuthority", FSConfig.getInstance().isGradeAuthority());
        map.put("editReportAuthority", FSConfig.getInstance().isEditReportAuthority());
        map.put("templatePrivilegeType", PrivilegeManager.getInstance().getPrivilegeFilterType());
        map.put("dataConnectionAuthority", FSConfig.getInstance().isDataConnectionAuthority());
        map.put("departmentAllID", CompanyRoleControl.getInstance().getDepartmentAllID());
        map.put("postAllID", CompanyRoleControl.getInstance().getPostAllID());
        map.put("hasRegistePrivilege", ModuleControl.getInstance().hasRegisterInfoModulePrivilege(userid) + "");
        return map;
    }
    
    // 检查是否使用加密锁或存在许可证文件
    private boolean checkLicExist(){
        // A lock-based license counts as present without looking for a license file.
        if(ConfigManager.getInstance().isLicUseLock()){
            return true;
        }else{
            try{
                Env currentEnv = FRContext.getCurrentEnv();
                // Looks for `FineReport.lic` under `resources`; a null stream means absent, and
                // any exception while reading also yields false.
                InputStream is = currentEnv.readBean("FineReport.lic", "resources");
                return (is != null);
            }catch(Exception e){
                return false;
            }
        }
    }
}
