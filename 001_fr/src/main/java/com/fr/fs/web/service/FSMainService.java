/*
 * Serves the "fs_main" group of operations. Each request passes a licence gate, then a privilege
 * check, and is then routed by its command to one of the listed actions. The static block computes
 * supportFS once, at class load, from the licence bytes and the FS_BI feature flag. process throws
 * a registration edition error while that flag is false. After FSContext.initData, a request goes
 * on if its privilege vote permits it or its common-access authentication is root. Otherwise the
 * vote's own action writes the response and nothing is dispatched.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于分获所有分析用户的操作
 */
public class FSMainService extends AbstractFSAuthService {
    //BI产品， 需要判定时间等等条件
    protected static boolean supportFS = true;

    static {
        //获取VT, 是否包含BI模块
        supportFS = VT4FR.isLicAvailable(StableUtils.getBytes())
                && (VT4FR.FS_BI.support());
    }

    /**
     * 操作接口
     */
    public String actionOP() {
        return "fs_main";
    }

    /**
     * The dispatcher picks the entry whose getCMD value matches the request's command. For
     * example, "user_changepw" reaches FSMainUserChangePWAction. An action that is not in this
     * array can't be reached through this service.
     */
    private ActionNoSessionCMD[] actions = {
            new FSMainModuleGetRootsAction(),
            new FSMailModuleGetAllReportAction(),
            new FSMainModuleGetRootReportAction(),
            new FSMainModuleGetModulesAction(),
            new FSMainModuleGetFavoriteAction(),
            new FSMainModuleAddFavoriteAction(),
            new FSMainModuleRemoveFavoriteAction(),
            new FSMainUserGetInfoAction(),
            new FSMainUserSaveInfoAction(),
            new FSMainUserChangePWAction(),
            new FSMainGetModuleItemAction(),
            new FSMainEntryReportAction(),
            new FSMainModuleAddADHOCReportAction(),
            new FSMainModuleDeleteADHOCReportAction(),
            new FSMainADHOCReportAction(),
            new FSReportletFolderAction(),
            new FSMainCheckToastAction(),
            new FSMainClickToastAction(),
            new FSMainCheckAdminAction(),
            new FSMainIgnoreMsgAction(),
    };

    /**
     * 服务类
     * @param req     请求
     * @param res     响应
     * @param gsName  服务名
     * @throws Exception 抛出操作异常
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String gsName) throws Exception {
        //没BI模块，提示
        if (!supportFS) {
            throw new RegistEditionException(VT4FR.FS_BI);
        }

        // Context data is initialised before the privilege check, so both the vote and the
        // dispatched actions run against initialised data.
        FSContext.initData();

        PrivilegeVote vote = getFSVote(req, res);
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // A root authentication overrides a denied vote, so the request is still dispatched. A
        // null authentication counts as not root, and the vote then handles the response.
        if (!vote.isPermitted() && (authentication == null || !authentication.isRoot())) {
            vote.action(req, res);
            return;
        }

        //分发操作
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }


}
