/*
 * Removes bound-device records from a user's list in FSConfig's mobile device info. It removes
 * either the one device named by MAC address or, when no MAC is given, every device of a given
 * review state. A caller may act on their own list, or on another user's list if root or holding
 * mobile manager privilege. The edited list is written back, or the user's key is dropped when the
 * list is empty, and the config is persisted.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 解绑移动设备
public class FSMobileUnBindDevAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "deletedev";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "username");
        String isPassed = WebUtils.getHTTPRequestParameter(req, "ispassed");
        FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        // Unauthenticated requests end here, with nothing written to the response.
        if (authentication == null) {
            return;
        }
        // No username means the caller's own devices.
        if(StringUtils.isBlank(userName)){
            userName = authentication.getUserInfo().getUsername();
        } else if (!ComparatorUtils.equals(userName, authentication.getUserInfo().getUsername()) && !authentication.isRoot()
                && !ModuleControl.getInstance().hasMobileManagerPrivilege(authentication.getUserInfo().getId())) {
            // 别人的设备只有内置管理员或拥有移动端管理权限的用户才能解绑
            return;
        }
        String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
        JSONArray userDevInfo = new JSONArray();
        try {
            // If the lookup throws, an empty list is used, so the removal below finds nothing.
            userDevInfo = (JSONArray) FSConfig.getInstance().getMobileDevInfo().get(userName);
        } catch (Exception e) {
            userDevInfo = new JSONArray();
        }

        if (!StringUtils.isBlank(macAddress)) {
            // Only the first device with a matching MAC is removed.
            int i = 0;
            for (; i < userDevInfo.length(); i++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo) userDevInfo.get(i);
                if (ComparatorUtils.equals(devInfo.getMacAddress(), macAddress)) {
                    userDevInfo.remove(i);
                    break;
                }
            }
        } else {
            // 按审核状态批量删除
            int i = 0;
            for (; i < userDevInfo.length(); i++) {
                FMobileDeviceInfo devInfo = (FMobileDeviceInfo) userDevInfo.get(i);
                // i-- makes the loop re-read the index, which now holds the next device after a
                // removal. Example: [A pending, B passed, C pending] with ispassed=false leaves
                // [B]. An ispassed value other than "true" or "false" removes nothing.
                if (!devInfo.isPassed() && ComparatorUtils.equals("false", isPassed)) {
                    userDevInfo.remove(i);
                    i--;
                }
                if (devInfo.isPassed() && ComparatorUtils.equals("true", isPassed)) {
                    userDevInfo.remove(i);
                    i--;
                }
            }
        }


        // An emptied list drops the user's key entirely, so the login action treats the user's
        // next device as a first device and binds it as passed.
        if (userDevInfo.length() == 0) {
            FSConfig.getInstance().getMobileDevInfo().remove(userName);
        } else {
            FSConfig.getInstance().getMobileDevInfo().put(userName, userDevInfo);
        }
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}
