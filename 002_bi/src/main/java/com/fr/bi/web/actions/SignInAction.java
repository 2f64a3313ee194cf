/*
 * Writes the sign-in page, filling the template with the login title, the background settings, a
 * "yes"/"no" dark flag and the request's session-ID parameters.
 */
package com.fr.bi.web.actions;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "signin";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("company", StyleConfig.getInstance().getLoginTitle4FS());
        map.put("backgroundColor", StyleConfig.getInstance().getBackgroundColor());
        map.put("backgroundImageID", StyleConfig.getInstance().getBgImageID4FS());
        map.put("dark", StyleConfig.getInstance().isDark() ? "yes" : "no");
        map.putAll(WebUtils.parameters4SessionIDInfor(req));
        // Until the FS system password has been set, the system-manager setup page is shown with
        // the same values in place of the login page.
        if (!PrivilegeManager.getInstance().hasSetFSSystemPW()) {
            WebUtils.writeOutTemplate("/com/fr/fs/web/system_manager_set.html", res, map);
        } else {
            WebUtils.writeOutTemplate("/com/fr/bi/web/html/login.html", res, map);
        }
    }

}
