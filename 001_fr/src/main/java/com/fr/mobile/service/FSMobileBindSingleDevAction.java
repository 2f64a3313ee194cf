/*
 * Sets the approval flag of one of a user's devices from a JSON description sent by the client,
 * then saves the result. Authentication and the right to act on another user's devices are checked
 * the same way as in the binddev command. The user's device list is rebuilt as new device objects:
 * each entry is copied, and the entry whose MAC address matches takes the client's ispassed value.
 */
package com.fr.mobile.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 绑定单个设备
 */
public class FSMobileBindSingleDevAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "binddev_single";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String userName = WebUtils.getHTTPRequestParameter(req, "username");
		FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
		if(authentication == null) {
			return;
		}
		if(StringUtils.isBlank(userName)) {
			userName = authentication.getUserInfo().getUsername();
		} else if (!ComparatorUtils.equals(userName, authentication.getUserInfo().getUsername()) && !authentication.isRoot()
				&& !ModuleControl.getInstance().hasMobileManagerPrivilege(authentication.getUserInfo().getId())) {
			// 别人的设备只有内置管理员或拥有移动端管理权限的用户才能审核
			return;
		}
		String devInfoStr = WebUtils.getHTTPRequestParameter(req, "devinfo");
		// devinfo must decode to a JSON object carrying macaddress and ispassed, and both are read
		// again for every stored device.
		JSONObject dev = (JSONObject)BaseUtils.jsonDecode(devInfoStr);
		
		JSONObject fsDevInfo = FSConfig.getInstance().getMobileDevInfo();
		JSONArray userDevInfos = fsDevInfo.getJSONArray(userName);
		JSONArray mobileDevInfo = new JSONArray();
		
		// Example: stored devices A (approved) and B (not approved) with devinfo macaddress B and
		// ispassed true give a new list where both are approved. A MAC address that matches no
		// stored device leaves every flag as it was and adds nothing.
		for(int i = 0; i < userDevInfos.length(); i++) {
			FMobileDeviceInfo devInfoJO = (FMobileDeviceInfo)userDevInfos.get(i);
			String macAddress = devInfoJO.getMacAddress();
			String devName = devInfoJO.getDevName();
			boolean isPassed = devInfoJO.isPassed();
			if(ComparatorUtils.equals(macAddress, dev.getString("macaddress"))) {
				isPassed = dev.getBoolean("ispassed");
			} 
			FMobileDeviceInfo devInfo = new FMobileDeviceInfo(macAddress, devName, isPassed);
			mobileDevInfo.put(devInfo);
		}
		
		// The rebuilt list replaces the old one under the user name before FSConfig is persisted.
		FSConfig.getInstance().getMobileDevInfo().put(userName, mobileDevInfo);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

}
