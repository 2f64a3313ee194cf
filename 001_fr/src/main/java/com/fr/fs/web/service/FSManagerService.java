/*
 * Entry point for the fs_manager op. Each request first initialises the platform context data,
 * then must pass a privilege vote, and only then goes to the command dispatcher together with a
 * fixed table of console actions. Each action names its command through getCMD. Actions such as
 * FSManagerModuleServerAction then run their own module-privilege check on top of the vote, so
 * access is checked at two levels.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有的控制台的请求, 最后都设置到managerService来处理一遍
 * 主要用于分发到其他具体的实现Service去
 */
public class FSManagerService extends AbstractFSAuthService {

    public String actionOP() {
        return "fs_manager";
    }

    /**
     * One instance of each of the 27 actions is created when the class loads and is shared by
     * every request and thread, so an action must not keep per-request state in fields.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSManagerModuleRegisterAction(),
            new FSManagerModuleMonitorAction(),
            new FSManagerVisitorAction(),
            new FSManagerModuleLogAction(),
            new FSManagerModuleServerAction(),
            new FSManagerModuleSysexamAction(),
            new FSManagerGetTitleInfoAction(),
            new FSManagerGetSyncDataInfoAction(),
            new FSManagerSetTitleInfoAction(),
            new FSManagerModuleTitleSetAction(),
            new FSManagerStoreLoginPageAsImageAction(),
            new FSManagerModuleTableDataSyncMenuAction(),
            new FSManagerModuleOpenTableDataSyncAction(),
            new FSManagerModuleEditTableDataSyncAction(),
            new FSManagerModuleCloseTableDataSyncAction(),
            new FSManagerModuleGetTableDataSyncStateAction(),
            new FSManagerModuleOpenEditTableDataSyncPageAction(),
            new FSManagerModuleGetTabledataColumns(),
            new FSManagerModuleGetHsqlPVAction(),

            new FSManagerSetFSAttrAction(),
            new FSManagerModuleGetHomePageURLAction(),
            new FSManagerModuleSetHomePageURLAction(),
            new FSManagerModuleGetVisitorInfoAction(),
            new FSManagerModuleImportUserAction(),
            new FSManagerGetServerTableDataColNameAction(),
            new FSManagerGetServerTableDataNameSetAction(),
            new FSManagerExportRegInfoAction()
    	};

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {

        // Runs on every request, ahead of both the vote and the dispatch.
        FSContext.initData();

        PrivilegeVote vote = getFSVote(req, res);
        // A denied vote writes its own response through action(), and the method returns so no
        // console command runs.
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }
        
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        
    }
}
