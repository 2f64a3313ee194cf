/*
 * Collects read-only server facts: the MAC addresses wrapped in an object under tablecontent, the
 * product name with version, and the build number. store does nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;

import java.io.IOException;

/**
 * 监控数据Model
 * 
 */
public class JREInforDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		// MAC地址的JSONObject对象
		try {
			JSONObject macaddress = new JSONObject();
			// An IOException in this block is logged and ends it, so only the entries put before
			// the failure remain as columns.
			macaddress.put("tablecontent", GeneralUtils.getMacAddresses());
			formdata.put("ALLMACAddress", macaddress);
			formdata.put("JARVersion", Consts.APP_NAME + Consts.VERSION);
			formdata.put("JARCreateTime", BaseUtils.readBuildNO());
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e.getCause());
		}
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
	}
}
