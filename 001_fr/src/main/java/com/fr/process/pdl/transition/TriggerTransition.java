/*
 * Base for rules that pick an outgoing transition by name. A subclass decides through executeValue
 * whether a value qualifies, and execute turns that into the transition name or null. The name is
 * stored as a TransitionName element with a name attribute and under the JSON key transitionname.
 * Subclasses call these methods first and then handle their own elements and keys.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class TriggerTransition
		implements XmlJSONTransform
{
	public static final String ARRAY_XML_TAG = "TriggerTransitions";
	public static final String XML_TAG = "TriggerTransition";
	
	/**
	 * Name of the TransitionImpl to follow when the rule is met.
	 */
	private String transition;
	
	public TriggerTransition()
	{
		
	}
	
	/*
	 * 判断输入的Object是否满足触发条件
	 * @param obj 用来评测的参数
	 * @return 满足时返回true
	 */
	public abstract boolean executeValue(Object obj);

	public String getTransition() {
		return transition;
	}


	public void setTransition(String transition) {
		this.transition=transition;
	}
	
	/**
	 * For example, when the parameter's value qualifies and transition is "approve", "approve" is
	 * returned; otherwise the result is null.
	 */
	public String execute(Parameter para) {
		if (executeValue(para.getValue())) {
			return getTransition();
		}
		return null;
	}

	/**
	 * 输出XML
	 * @param writer
	 */
    public void writeXML(XMLPrintWriter writer)
    {
    	writer.startTAG("TransitionName")
        		.attr("name",getTransition())
        		.end();
    }

    /**
     * 读xml
     */
    public void readXML(XMLableReader reader) 
    {
        // Called once per child node, so only the TransitionName child is handled here.
        if(reader.isChildNode())
        {
            String tagName=reader.getTagName();
            if (tagName.equals("TransitionName")) {
                setTransition(reader.getAttrAsString("name",null));
            }
        }
    }

	public void parseJSON(JSONObject jo) throws Exception
	{
		if(jo.has("transitionname"))
		{
			this.setTransition(jo.getString("transitionname"));
		}
	}

	public JSONObject createJSON()
	{
		JSONObject jo=new JSONObject();
		try
		{
			jo.put("transitionname", this.getTransition());
		}catch(JSONException e)
		{
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}
}
