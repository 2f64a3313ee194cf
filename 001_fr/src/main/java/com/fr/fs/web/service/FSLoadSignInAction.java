/*
 * Serves the sign-in page. It builds a template model from the login title, the background image
 * ID, a licence-and-support flag and the session-related request parameters. While no system
 * password is set it shows the system-manager setup page; otherwise it redirects to the configured
 * login URL if one is set, or shows the built-in login page.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.general.VT4FR;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录的Action
 */
public class FSLoadSignInAction extends ActionNoSessionCMD {

    /**
     * 命令
     */
    public String getCMD() {
        return "fs_signin";
    }

    /**
     * 执行
     * @param req HttpServletRequest请求
     * @param res HttpServletResponse相应
     * @throws Exception IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        
        Map map = new HashMap();
        map.put("company", FSConfig.getInstance().getLoginTitle4FS());
        Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
        map.put("isSupportFS", VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support());
        map.put("backgroundImageID", FSConfig.getInstance().getBgImageID4FS());
        // These entries are added last, so a request parameter with the key company, isSupportFS
        // or backgroundImageID replaces the value set above.
        map.putAll(parameterMap);


        if (!PrivilegeManager.getInstance().hasSetFSSystemPW()) {
            WebUtils.writeOutTemplate(createFirstLoginSetByLocale(req.getLocale()), res, map);
        } else {
            String loginUrl = FSConfig.getInstance().getLoginUrl4FS();
            if (StringUtils.isNotBlank(loginUrl)) {
                res.sendRedirect(loginUrl);
            } else {
                WebUtils.writeOutTemplate("/com/fr/fs/web/fs_login.html", res, map);
            }
        }
    }

    /**
     * Returns the Chinese setup page for a null locale or for the language zh, and the en_us page
     * for any other language, for example fr.
     */
    private String createFirstLoginSetByLocale(Locale locale) {
        if (locale == null) {
            return "/com/fr/fs/web/system_manager_set.html";
        }

        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            return "/com/fr/fs/web/system_manager_set.html";
        }
        return "/com/fr/fs/web/system_manager_set_en_us.html";
    }

}
