/*
 * Entry point for op "fs_mobile_main". Each request first initialises FS context data, then hands
 * the request and the fixed list of mobile actions to WebActionsDispatcher, which chooses the
 * action to run.
 */
package com.fr.mobile.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileMainService extends AbstractFSAuthService {
    public String actionOP() {
        return "fs_mobile_main";
    }

    /**
     * The array is static, so one instance of each action serves all requests, and any state an
     * action keeps in fields is shared between them.
     */
    private static ActionNoSessionCMD[] actions = {
            new FSMobileGetHomePageURLAction(),
            new FSMainIsOKForMobileAction(),
            new FSMobileLoginAction(),
            new FSMobileBindOrUnBindDevAction(),
            new FSMobileBindDevAction(),
            new FSMobileUnBindDevAction(),
            new FSMobileUserDeviceInfoAction(),
            new FSMobileIsDevBindAction(),
            new FSMobileBindSingleDevAction(),
            new FSMobileQRCodeAction(),
            new FSMobileSaveLaunchImageAction(),
            new FSMobileInitDataAction(),
            new FSMobileGetLaunchImageAction()
    };


    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

}
