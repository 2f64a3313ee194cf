/*
 * Serves the "fs_load" op, which covers sign-in, login, single sign-on and sign-out, logout, and
 * reading or setting login-page and LDAP settings. process loads FSContext data and passes every
 * request to the dispatcher with the static actions array. There is no vote or authentication
 * check at this level.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.ldap.FSLoadFetchLdapBaseDNsAction;
import com.fr.fs.web.service.ldap.FSLoadGetLdapAttrsAction;
import com.fr.fs.web.service.ldap.FSLoadSetLdapAttrsAction;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadService extends AbstractFSAuthService{

    @Override
    public String actionOP() {
        return "fs_load";
    }


    /**
     * Static, so one set of command objects is shared by all service instances and all requests.
     * This includes the FSLoadLoginAction that may register itself as the configured login action.
     */
    private static ActionNoSessionCMD actions[] = {

            new FSLoadSignInAction(),

            new FSLoadLoginAction(),

            new FSSingleSignOnAction(),
            
            new FSLoadLogoutAction(),

            new FSSingleSignOutAction(),

            new FSLoadGetLoginImageIDAction(),

            new FSLoadGetBGImageIDAction(),

            new FSLoadSetLoginUrlAction(),

            new FSLoadGetLoginUrlAction(),

            new FSLoadSetSystemManagerPW(),
            
            new FSLoadSetLoginTitleAction(),
            
            new FSLoadGetLoginTitleAction(),
            
            new FSLoadGetLoginAuthenticateTypeAction(),
            
            new FSLoadSetLoginAuthenticateTypeAction(),
            
            new FSLoadFetchLdapBaseDNsAction(),
            
            new FSLoadSetLdapAttrsAction(),
            
            new FSLoadGetLdapAttrsAction()
    };


    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
    	FSContext.initData();

        // Unlike FSEntryService, no privilege vote, root check or no-cache headers are applied
        // here; any access rules belong to the individual commands.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
