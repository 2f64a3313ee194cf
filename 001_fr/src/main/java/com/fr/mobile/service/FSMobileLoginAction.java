/*
 * Logs a mobile user in, optionally gated by device binding keyed on MAC address. When FSConfig
 * has binding off, it simply delegates to FSLoadLoginAction. With binding on, the per-user device
 * lists in FSConfig's mobile device info decide the outcome. A user's first device is logged in
 * and stored as passed, and a known passed device is logged in. Any other device is stored as
 * pending (once) and answered with a devunsupport flag instead of a login. Every change to the
 * lists is persisted through writeResource on the FSConfig instance.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 登录
public class FSMobileLoginAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "login";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSLoadLoginAction fsLoadLoginAction = new FSLoadLoginAction();
        boolean isDevBind = FSConfig.getInstance().isMobiledevbind();

        // With binding off, the request goes straight to the normal login, with no device lookup
        // or record.
        if (!isDevBind) {
            fsLoadLoginAction.actionCMD(req, res);
        } else {
            String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
            String devName = WebUtils.getHTTPRequestParameter(req, "devname");
            JSONObject fsDevInfo = FSConfig.getInstance().getMobileDevInfo();
            String username = WebUtils.getHTTPRequestParameter(req, "fsusername");
            // 未传"fsusername"时使用参数"username"
            if(StringUtils.isEmpty(username)){
                username = WebUtils.getHTTPRequestParameter(req, "username");
            }

            // 该用户首次使用移动设备
            if (!fsDevInfo.has(username)) {
                // The normal login runs and writes its response before the device is recorded, so
                // the caller sees the login result either way.
                fsLoadLoginAction.actionCMD(req, res);
                // 登录未通过验证时不记录设备
                FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
                
                if(authentication == null){
                    return;
                }
                
                // The first device a user logs in from is stored with passed set to true, so it is
                // bound without any review step.
                FMobileDeviceInfo devInfo = new FMobileDeviceInfo(macAddress, devName, true);
                JSONArray devsInfo = new JSONArray();
                devsInfo.put(devInfo);
                fsDevInfo.put(username, devsInfo);
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            } else {
                // 用户已使用过移动设备，判断是否为第一次使用该设备
                JSONArray userDevInfo = fsDevInfo.getJSONArray(username);
                boolean hasFoundDev = false;
                int len = userDevInfo.length();
                for (int i = 0; i < len; i++) {
                    // Entries are held as FMobileDeviceInfo objects rather than parsed JSON, hence
                    // the cast; devices match on MAC address only, and the device name is ignored.
                    FMobileDeviceInfo devInfo = (FMobileDeviceInfo) userDevInfo.get(i);
                    if (ComparatorUtils.equals(macAddress, devInfo.getMacAddress())) {
                        hasFoundDev = true;
                        if (devInfo.isPassed()) {
                            // 已经绑定过的直接进行登录
                            fsLoadLoginAction.actionCMD(req, res);

                            return;
                        }
                    }
                }
                // 新设备以未通过状态加入设备信息集合
                FMobileDeviceInfo devInfo = new FMobileDeviceInfo(macAddress, devName, false);
                // Example: with devices [A passed, B pending], a request from B finds B but skips
                // login and writes nothing. A request from C appends C as pending and persists it.
                // Both requests get the devunsupport reply.
                if (!hasFoundDev) {
                    userDevInfo.put(devInfo);
                    FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
                }
                PrintWriter writer = WebUtils.createPrintWriter(res);
                // Clients get this flag instead of a login result whenever the device is unknown
                // or not yet passed.
                writer.print("{\"devunsupport\" : true}");
                writer.flush();
                writer.close();
            }
        }
    }
}
