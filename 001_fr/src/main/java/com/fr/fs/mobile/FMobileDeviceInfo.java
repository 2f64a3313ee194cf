/*
 * Holds one mobile device record: an address, a name and a passed flag. It is stored in XML as
 * attributes of a devInfo element and rendered as a JSON string by toString.
 */
package com.fr.fs.mobile;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class FMobileDeviceInfo implements XMLable {

	private static final long serialVersionUID = 1L;
	public static String XML_TAG = "devInfo";
	
	private String macAddress;
	private String devName;
	private boolean isPassed;
	
	public FMobileDeviceInfo(){}
	
	public FMobileDeviceInfo(String macAddress, String devName, boolean isPassed) {
		super();
		this.macAddress = macAddress;
		this.devName = devName;
		this.isPassed = isPassed;
	}

	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public boolean isPassed() {
		return isPassed;
	}
	public void setPassed(boolean isPassed) {		
		this.isPassed = isPassed;
	}
	
	@Override
	public void readXML(XMLableReader reader) {
		// Fields are read only when the reader is at the element's attributes. A missing attribute
		// leaves the name or address null and the flag false.
		if (reader.isAttr()) {
			this.devName = reader.getAttrAsString("devName", null);
			// The key macAdress is the same one that writeXML writes, so a written record reads
			// back with its address.
			this.macAddress = reader.getAttrAsString("macAdress", null);
			this.isPassed = reader.getAttrAsBoolean("isPassed", false);
		}
		
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.attr("macAdress", macAddress);
		writer.attr("devName", devName);
		writer.attr("isPassed", isPassed);
		writer.end();
		
	}
	
	public Object clone() throws CloneNotSupportedException{
		// The fields are set again on the copy after super.clone. They are strings and a boolean,
		// so the copy shares no mutable state.
		FMobileDeviceInfo newDevInfo = (FMobileDeviceInfo)super.clone();
		newDevInfo.setDevName(this.devName);
		newDevInfo.setMacAddress(this.macAddress);
		newDevInfo.setPassed(this.isPassed);
		
		return newDevInfo;
	}
	
	public String toString(){
		JSONObject jo = new JSONObject();
		try {
			// The JSON keys are lowercase and differ from the XML attribute names. If put throws
			// JSONException, the default Object toString is returned.
			jo.put("macaddress", macAddress);
			jo.put("devname", devName);
			jo.put("ispassed", isPassed);
		} catch (JSONException e) {
			return super.toString();
		}
		return jo.toString();
	}

}
