/*
 * Fires a transition when the tested value equals a configured button name. executeValue compares
 * them with ComparatorUtils. In XML the button name follows the parent's transition name as a
 * ButtonName element.
 */
package com.fr.process.pdl.transition;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按钮触发
 */

public class ButtonTransition
		extends TriggerTransition
		implements JSONTransform,XMLReadable,XMLWriter
{
	public static String typeName="buttonName";

	private String buttonName;
	
	public ButtonTransition()
	{
		
	}
	

	public void dealFineBook(FineBook book,ProcessExecutor pe)
	{
		if(book instanceof WorkBook ||book instanceof FormWorkBook)
		{
			
		}
	}
	
	public void parseJSON(JSONObject jo) throws Exception {
		
	}

	public JSONObject createJSON() {
	
		return null;
	}

	/**
	 * True only when obj equals buttonName under ComparatorUtils; for example, "submit" matches a
	 * button named "submit".
	 */
	public boolean executeValue(Object obj) {
		if(ComparatorUtils.equals(obj, getButtonName()))
		{
			return true;
		}
		return false;
	}

	public String getType()
	{
		return "button";
	}
	public String getButtonName() {
		return buttonName;
	}


	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	
	/**
	 * writeXML 输出XML
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer)
	{
		// The class attribute records the concrete trigger type, and super.writeXML adds the
		// TransitionName element inside the same tag.
		writer.startTAG("TriggerTransition").attr("class",this.getClass().getName());
		
		super.writeXML(writer);
	
		writer.startTAG("ButtonName").textNode(getButtonName()).end();

		writer.end();
	}

	/**
	 * 读xml
	 */
	public void readXML(XMLableReader reader)
	{
		// The parent reads TransitionName; this method adds ButtonName, taken as the raw text
		// between the tags.
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if (ComparatorUtils.equals(tagName, "ButtonName")) {
				this.setButtonName(reader.getContent());//返回TAG之间的字符
			}
		} 
	}
}
