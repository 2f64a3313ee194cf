/*
 * Fires a transition when a parameter value satisfies a Compare. paraName picks which parameter is
 * tested, and SubProTask matches it by name; comp evaluates the value. In XML both sit in a
 * TriggerTransition element after the inherited TransitionName; in JSON they use the keys paraname
 * and comp.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.data.core.Compare;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 条件触发,其中条件可以是能得到比较结果的任意东西（如参数）
 */
public class ConditionTransition
		extends TriggerTransition
{
	private String paraName;
	
	private Compare comp;
	
	public ConditionTransition()
	{
		
	}

	/**
	 * Hands the whole test to comp, which must be set before this is called.
	 */
	public boolean executeValue(Object obj)
	{
		return comp.eval(obj);
	}
	

	public String getParaName() {
		return paraName;
	}


	public void setParaName(String paraName) {
		this.paraName=paraName;
	}


	public Compare getComp() {
		return comp;
	}


	public void setComp(Compare comp) {
		this.comp=comp;
	}

	/**
     * 输出XML
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer)
    {
        writer.startTAG("TriggerTransition").attr("class",getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ParaName").textNode(paraName).end();
        
        // Compare is written only when set; when it is missing, readXML leaves comp untouched.
        if(comp!=null)
        {
        	comp.writeXML(writer);
        }
        
        writer.end();
    }
    

    /**
     * 读xml
     */
    public void readXML(XMLableReader reader)
    {
        super.readXML(reader);
        if(reader.isChildNode())
        {
            String tag=reader.getTagName();
            if(tag.equals("ParaName"))
            {
                paraName=reader.getElementValue();
            }
            else if(tag.equals("Compare"))
            {
            	// A new Compare reads its own element and replaces any earlier one.
            	comp=new Compare();
            	comp.readXML(reader);
            }
        }
    }

	public void parseJSON(JSONObject jo) throws Exception
	{
		super.parseJSON(jo);
		
		if(jo.has("paraname"))
		{
			try
			{
				paraName=jo.getString("paraname");
			}catch(JSONException e)
			{
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		
		// Errors while parsing comp are logged and the new Compare is still stored, so comp is
		// replaced whenever the key is present.
		if(jo.has("comp"))
		{
			Compare cp=new Compare();
			try
			{
				cp.parseJSON(jo.getJSONObject("comp"));
			}catch(JSONException e)
			{
				FRContext.getLogger().error(e.getMessage(), e);
			}catch(Exception e)
			{
				FRContext.getLogger().error(e.getMessage(), e);
			}
			comp=cp;
		}
	}

	public JSONObject createJSON()
	{
		JSONObject jo=super.createJSON();
		try
		{
			// Errors are logged, and the partly filled object is returned.
			jo.put("paraname",paraName);
			jo.put("comp",comp.createJSON());
		}catch(Exception e)
		{
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}
}
