/*
 * Describes one directed link between two tasks of a process: its name, its source and target task
 * names, the anchor points on each task, and whether it leads back. It is read and written as an
 * XML Transition element with attributes, and as JSON, where the task names use the keys fromTask
 * and toTask. equals and hashCode use the same five fields and leave out the back flag.
 */
package com.fr.process.pdl.transition;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

public class TransitionImpl
		implements XmlJSONTransform
{
    public static final String XML_TAG="Transition";
    public static final String SET_XML_TAG="Transitions";

    /**
     * Public, and also reached through getName; equals reads the field directly.
     */
    public String name;
    
    private boolean isBack=false;

    private String fromTaskName;
    private String toTaskName;
    
    /**
     * Anchor defaults for a new object; readXML applies its own defaults when attributes are
     * missing.
     */
    private String fromPoint="left";
    private String toPoint="top";
    public String getFromPoint() {
		return fromPoint;
	}

	public void setFromPoint(String fromPoint) {
		this.fromPoint = fromPoint;
	}

	public String getToPoint() {
		return toPoint;
	}

	public void setToPoint(String toPoint) {
		this.toPoint = toPoint;
	}

    

    public boolean isBack() {
		return isBack;
	}

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFromTaskName()
    {
        return fromTaskName;
    }

    public void setFromTaskName(String fromTaskName)
    {
        this.fromTaskName = fromTaskName;
    }

    public String getToTaskName()
    {
        return toTaskName;
    }

    public void setToTaskName(String toTaskName)
    {
        this.toTaskName = toTaskName;
    }

	/**
	 * 输出XML
	 * @param writer
	 */
    public void writeXML(XMLPrintWriter writer)
    {
        // All values are written as attributes of one empty Transition element.
        writer.startTAG(XML_TAG)
        	.attr("name",getName())
                .attr("back",isBack())
                .attr("fromTaskName",getFromTaskName())
                .attr("toTaskName",getToTaskName())
                .attr("fromPoint",getFromPoint())
                .attr("toPoint",getToPoint());
        writer.end();
    }

    public void readXML(XMLableReader reader)
    {
        // Any other tag leaves the object unchanged.
        if (reader.getTagName().equals(XML_TAG)) {
            setName(reader.getAttrAsString("name", null));
            setBack(reader.getAttrAsBoolean("back", false));
            setFromTaskName(reader.getAttrAsString("fromTaskName", null));
            setToTaskName(reader.getAttrAsString("toTaskName", null));
            setFromPoint(reader.getAttrAsString("fromPoint", "left"));
            setToPoint(reader.getAttrAsString("toPoint", "right"));
        }
    }
    
    /**
     * 解析JSON
     */
    public void parseJSON(JSONObject jo)
    {
    	try
    	{
		   	if(jo.has("name"))
		    {
		        this.setName(jo.getString("name"));
		    }
		    if(jo.has("back"))
		    {
		        this.setBack(jo.getBoolean("back"));
		    }
		    if(jo.has("fromTask"))
		    {
		        this.setFromTaskName(jo.getString("fromTask"));
		    }
		    if(jo.has("toTask"))
		    {
		        this.setToTaskName(jo.getString("toTask"));
		    }
		    if(jo.has("fromPoint"))
		    {
		        this.setFromPoint(jo.getString("fromPoint"));
		    }
		    if(jo.has("toPoint"))
		    {
		        this.setToPoint(jo.getString("toPoint"));
		    }
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
    }

    /**
     * 输出JSON
     */
    public JSONObject createJSON()
    {
    	JSONObject jo=new JSONObject();
        try
		{
            jo.put("name", getName());
            // back is written only when true; parseJSON leaves it false when the key is missing,
            // so both cases round-trip.
            if(isBack)
            {
                jo.put("back", isBack());
            }
            jo.put("fromTask", getFromTaskName());
            jo.put("toTask", getToTaskName());
            jo.put("fromPoint",getFromPoint());
            jo.put("toPoint",getToPoint());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        return jo;
    }
    
    /**
     * Two links are equal when the name, both task names and both anchor points match, with null
     * matching null through ComparatorUtils; isBack is ignored.
     */
    public boolean equals(Object ob)
    {
    	if(ob==null||!(ob instanceof TransitionImpl))return false;

    	if(!ComparatorUtils.equals(name, ((TransitionImpl)ob).name))return false;
    	if(!ComparatorUtils.equals(fromPoint, ((TransitionImpl)ob).fromPoint))return false;
    	if(!ComparatorUtils.equals(fromTaskName, ((TransitionImpl)ob).fromTaskName))return false;
    	if(!ComparatorUtils.equals(toPoint, ((TransitionImpl)ob).toPoint))return false;
    	if(!ComparatorUtils.equals(toTaskName, ((TransitionImpl)ob).toTaskName))return false;
    	return true;
    }

    public int hashCode()
    {
    	// Hashes the same fields that equals compares, so equal links share a hash code and sets
    	// of transitions behave consistently.
    	return Arrays.hashCode(new Object[]{name, fromPoint, fromTaskName, toPoint, toTaskName});
    }
}
