/*
 * Records which uploaded images the mobile clients use as launch screens, one for phones and one
 * for pads, in FMobileConfig and persists the config. Only the built-in admin or a user with
 * mobile manager privilege may call it; anyone else gets NoPrivilegeException before any parameter
 * is read.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileSaveLaunchImageAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "savelaunchimage";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        long userId = ServiceUtils.getCurrentUserID(req);
        // 内置管理员或拥有移动端管理权限的用户才能设置
        if (!(authentication != null && authentication.isRoot()) && !ModuleControl.getInstance().hasMobileManagerPrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        String phoneid = WebUtils.getHTTPRequestParameter(req, "phoneid");
        String padid = WebUtils.getHTTPRequestParameter(req, "padid");
        FMobileConfig fmconfig = FMobileConfig.getInstance();

        // A blank value or the literal text "null" (any case) leaves the current ID unchanged, so
        // phone and pad can be set separately. The config is written even when neither ID changed.
        if (!"null".equalsIgnoreCase(phoneid) && StringUtils.isNotBlank(phoneid)) {
            fmconfig.setPhoneLaunchImageID(phoneid);
        }

        if (!"null".equalsIgnoreCase(padid) && StringUtils.isNotBlank(padid)) {
            fmconfig.setPadLaunchImageID(padid);
        }

        FRContext.getCurrentEnv().writeResource(fmconfig);

    }
}
