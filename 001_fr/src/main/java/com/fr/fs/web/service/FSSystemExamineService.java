/*
 * Serves the fs_sysexam operation, which groups four system checks: config files, global styles,
 * report entries and server memory. Unlike the settings service it uses no platform vote. A user
 * without the system-exam module privilege gets NoPrivilegeException, and any other request is
 * handed to the dispatcher with the four check actions.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统检测功能服务类
 */
public class FSSystemExamineService extends AbstractFSAuthService {
    public String actionOP() {
        return "fs_sysexam";
    }

    /**
     * Shared by all requests, like the table in the settings service.
     */
    private static ActionNoSessionCMD[] actions = {
            new FSSystemConfigFileExamineAction(),
            new FSSystemGlobalAttrExamineAction(),
            new FSSystemReportExamineAction(),
            new FSSystemServerExamineAction()
    };

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasSysExamModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
