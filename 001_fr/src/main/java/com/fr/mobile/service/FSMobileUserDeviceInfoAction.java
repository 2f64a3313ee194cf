/*
 * Returns the authenticated user's own bound-device list from FSConfig as JSON; no parameter can
 * select another user. A user with no entry gets an empty array.
 */
package com.fr.mobile.service;

import com.fr.base.BaseUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileUserDeviceInfoAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "fs_mobile_userdev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject fsDevInfo = FSConfig.getInstance().getMobileDevInfo();
        FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        // Without authentication, nothing is written to the response.
        if (authentication == null) {
            return;
        }
        String username = authentication.getUserInfo().getUsername();
        JSONArray userDevInfo = fsDevInfo.has(username) ? fsDevInfo.getJSONArray(username) : new JSONArray();

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Entries are the stored device objects, so BaseUtils.jsonEncode does the conversion to
        // text.
        writer.write(BaseUtils.jsonEncode(userDevInfo));
        writer.flush();
        writer.close();
    }
}
