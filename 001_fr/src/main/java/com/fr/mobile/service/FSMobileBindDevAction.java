/*
 * Marks mobile devices as approved for a user and saves the change to the server configuration.
 * The caller must be authenticated and may act on their own account, or on another user's account
 * when root or holding mobile manager privilege. Given both a MAC address and a device name, it
 * approves the matching device or adds a new approved one. Without both, it approves every device
 * already recorded for that user.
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

/**
 * 把设备绑定到用户
 */
public class FSMobileBindDevAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "binddev";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String userName = WebUtils.getHTTPRequestParameter(req, "username");
		FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
		// When authentication fails, the request ends with nothing written to the response.
		if(authentication == null) {
			return;
		}
		if(StringUtils.isBlank(userName)) {
			userName = authentication.getUserInfo().getUsername();
		} else if (!ComparatorUtils.equals(userName, authentication.getUserInfo().getUsername()) && !authentication.isRoot()
				&& !ModuleControl.getInstance().hasMobileManagerPrivilege(authentication.getUserInfo().getId())) {
			// 别人的设备只有内置管理员或拥有移动端管理权限的用户才能绑定
			return;
		}
		String macAddress = WebUtils.getHTTPRequestParameter(req, "macaddress");
		String devName = WebUtils.getHTTPRequestParameter(req, "devname");
		
		JSONArray userDevInfo = new JSONArray();
		// Any failure while reading the stored list, such as a value that is not a JSONArray,
		// falls back to an empty list.
		try {
			userDevInfo = (JSONArray)FSConfig.getInstance().getMobileDevInfo().get(userName);
		} catch(Exception e) {
			userDevInfo = new JSONArray();
		}
		if(!StringUtils.isBlank(macAddress) && !StringUtils.isBlank(devName)) {
			boolean hasFound = false;
			// Devices are matched by MAC address only. The first match is approved and keeps its
			// stored name, even if devname differs.
			for(int i = 0; i < userDevInfo.length(); i++) {
				FMobileDeviceInfo devInfo = (FMobileDeviceInfo)userDevInfo.get(i);
				if(ComparatorUtils.equals(devInfo.getMacAddress(), macAddress)) {
					devInfo.setPassed(true);
					hasFound = true;
					break;
				}
			}
			if(!hasFound) {
				FMobileDeviceInfo devInfo = new FMobileDeviceInfo(macAddress, devName, true);
				userDevInfo.put(devInfo);
			}
		} else {
			// An empty stored list stays empty here, so nothing new is approved.
			for(int i = 0; i < userDevInfo.length(); i++) {
				FMobileDeviceInfo devInfo = (FMobileDeviceInfo)userDevInfo.get(i);
				devInfo.setPassed(true);
			}
		}
		
		// The list is written back under the user name and the whole FSConfig is persisted, even
		// when nothing changed.
		FSConfig.getInstance().getMobileDevInfo().put(userName, userDevInfo);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

}
