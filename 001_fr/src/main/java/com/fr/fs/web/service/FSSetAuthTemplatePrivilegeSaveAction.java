/*
 * Handles the auth_saveTemplatePrivilege command, which chooses how report access is checked and
 * saves related switches. After the privilege-module check, the rType parameter picks a
 * PrivilegeFilter and optional flags are copied into FSConfig. The chosen filter is set on
 * PrivilegeManager and registered, or the registration is removed when none was chosen. Finally
 * both PrivilegeManager and FSConfig are written through the current environment before "success"
 * is printed.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.AuthorityControlFilter;
import com.fr.fs.privilege.auth.BasePrivilegeFilter;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存权限控制
 */
public class FSSetAuthTemplatePrivilegeSaveAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        // A missing or blank rType leaves -1, which matches no branch below, so the filter stays
        // null and is later unregistered; a non-numeric value throws NumberFormatException.
        int rType = -1;
        String rTypeStr = WebUtils.getHTTPRequestParameter(req, "rType");
        if (StringUtils.isNotBlank(rTypeStr)) {
            rType = Integer.parseInt(rTypeStr);
        }

        PrivilegeFilter pf = null;
        if (rType == 2) {
            String keyUrl = WebUtils.getHTTPRequestParameter(req, "keyUrl");

            pf = new DigitalSignPrivilegeFilter(keyUrl);
        } else if (rType == 0) {
            pf = new BasePrivilegeFilter();
        } else if (rType == 1) {
            pf = new AuthorityControlFilter();

            // Only the authority-control mode touches the data-connection switch; Boolean.valueOf
            // yields false for a missing parameter or any text other than "true", ignoring case.
            boolean isDataConnectionPrivilegeOpen = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isDataConnectionPrivilegeOpen"));
            FSConfig.getInstance().setDataConnectionAuthority(isDataConnectionPrivilegeOpen);
        }
        String gradeAuthorityStr = WebUtils.getHTTPRequestParameter(req, "gradeAuthority");
        // A blank value leaves the current grade setting untouched, while any non-blank text other
        // than "true" turns it off.
        if (StringUtils.isNotBlank(gradeAuthorityStr)) {
            boolean gradeAuthority = Boolean.valueOf(gradeAuthorityStr);
            FSConfig.getInstance().setGradeAuthority(gradeAuthority);
        }

        //设置编辑报表权限
        String editReportAuthorityStr = WebUtils.getHTTPRequestParameter(req, "editReport");
        if (StringUtils.isNotBlank(editReportAuthorityStr)) {
            boolean editReportAuthority = Boolean.valueOf(editReportAuthorityStr);
            FSConfig.getInstance().setEditReportAuthority(editReportAuthority);
        }
        // The manager always receives the chosen filter, null included, before the register or
        // remove call mirrors that choice.
        PrivilegeManager.getInstance().setPrivilegeFilter(pf);
        if (pf == null) {
            PrivilegeFilterRegister.removePrivilegeFilter();
        } else {
            PrivilegeFilterRegister.registPrivilegeFilter(pf);
        }

        // Both resources are written after all in-memory changes, and the reply is "success"
        // whenever neither write throws.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("success");
        writer.flush();
        writer.close();

    }

    public String getCMD() {
        return "auth_saveTemplatePrivilege";
    }

}
