/*
 * Fills a view of licence registration details that is only read. It decodes the bytes from
 * StableUtils into a JSON object and treats a "DEADLINE" key as registered. In that case it copies
 * the version, concurrency, MAC address, serial and deadline fields, using localized "none" text
 * for absent ones. Without a deadline, every field takes its unregistered default, and store does
 * nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class RegInforDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData formdata) throws JSONException {
		JSONObject jo = new JSONObject();
		byte[] bytes = StableUtils.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			StableUtils.decode(bytes, out); // 乱码转正字符串
			jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {}
		if (jo.has("DEADLINE")) {
			formdata.put("Registered", Inter.getLocText("Yes"));
			if(jo.has("VERSION")){
				formdata.put("LicVersion", jo.get("VERSION"));
			}else{
				formdata.put("LicVersion", Inter.getLocText("DataFunction-None"));
			}
			formdata.put("Concurrency", jo.get("CONCURRENCY"));
			String macMessage = "Temporary License";
			if(!jo.has("MACADDRESS")){
				macMessage = "Mac Address Bindless";
			}else if (jo.has("MACADDRESS")) {	
				macMessage	= jo.getString("MACADDRESS");
			}
			formdata.put("MACAddress", macMessage);
			if(jo.has("SERIALNUMBER")){
				formdata.put("LockSerial", jo.get("SERIALNUMBER"));
			}else{
				formdata.put("LockSerial",Inter.getLocText("DataFunction-None") );
			}
			Date deadDate = new Date(jo.getLong("DEADLINE"));
			// The day difference between the deadline and now picks the branch. A result of 30
			// reports the deadline date with FormalRegistered "false", while 400 reports formal
			// registration and no overdue date.
			if (DateUtils.subtractDate(deadDate, new Date(), "d") < 365) { // 超期
				formdata.put("OverdueDate", deadDate );
				formdata.put("FormalRegistered", "false");
			} else {
				formdata.put("FormalRegistered", Inter.getLocText("Yes"));
				formdata.put("OverdueDate",Inter.getLocText("DataFunction-None") );
			}
			formdata.put("edition", VT4FR.getEditionByFunc());
		} else {
			formdata.put("Registered", Inter.getLocText("No"));
			formdata.put("LicVersion", Inter.getLocText("DataFunction-None"));
			formdata.put("FormalRegistered",Inter.getLocText("No"));
			formdata.put("OverdueDate", Inter.getLocText("DataFunction-None"));
			formdata.put("MACAddress", Inter.getLocText("DataFunction-None"));
			formdata.put("LockSerial", Inter.getLocText("DataFunction-None"));
			formdata.put("Concurrency", "5");
			formdata.put("edition", Inter.getLocText("DataFunction-None"));
		}
	}

	@Override
	protected void store(PlatFormData formdata) throws Exception {
	}
}
