/*
 * Keeps an ordered list of ConditionTrendLine entries for a data series condition, with list-style
 * accessors, XML and JSON conversion, and cloning. readXML accepts the outer element under either
 * of two names. When it finds TrendLineList it clears the list before adding each
 * ConditionTrendLine child, so a read replaces the existing lines instead of extending them.
 * writeXML emits the TrendLineList wrapper only when there are entries.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件属性趋势线列表
 *
 */
public class AttrTrendLine extends DataSeriesCondition
{
    private static final long serialVersionUID = -1951481120278096312L;
	public static final String XML_TAG = "AttrTrendLine";
    
	/**
	 * Filled only through add, through readXML (which calls add) and by clone.
	 */
	private List trendLineList = new ArrayList();
	
	/**
	 * 清空列表
	 */
	public void clear()
	{
		this.trendLineList.clear();
	}
	
	/**
	 * 增加对象
	 * @param o 趋势线
	 */
	public void add(ConditionTrendLine o)
	{
		this.trendLineList.add(o);
	}
	
	/**
	 * 获取对象的数量
	 * @return 数量
	 */
	public int size()
	{
		return this.trendLineList.size();
	}
	
	/**
	 * 获取指定位置的对象
	 * @param index 位置序号
	 * @return 趋势线
	 */
	public ConditionTrendLine get(int index)
	{
		// The index must lie in 0..size()-1; anything else makes the underlying list throw.
		return (ConditionTrendLine)this.trendLineList.get(index);
	}

    /**
     * 获取属性类型
     * @return 属性类型
     */
	public String getConditionType() 
	{
		return XML_TAG;
	}

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();

        // Each line is turned into its own JSON object and the objects are stored as an array; an
        // empty list leaves the key out.
        if(this.trendLineList != null && this.trendLineList.size() > 0) {
        	List jsList = new ArrayList();
        	for(int i = 0; i < this.trendLineList.size(); i++){
        		 jsList.add(((ConditionTrendLine)(this.trendLineList.get(i))).toJSONObject());        		
        	}
            js.put("trendLineList", jsList.toArray());
        }

        return js;
    }
    
    /**
     * 读取XML
     * @param reader XML读取器
     */
    
	public void readXML(XMLableReader reader) 
	{
		if (reader.isChildNode()) 
        {
            String tagName = reader.getTagName();
            // Both element names are handled the same way, so XML using either name loads the same
            // content.
            if (tagName.equals("AttrTrendLine") || tagName.equals("AttrTrendLineNew")){
            	reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if(reader.getTagName().equals("TrendLineList")){
							AttrTrendLine.this.clear();
							reader.readXMLObject(new XMLReadable(){
								public void readXML(XMLableReader reader) {
									// Children with other names are ignored.
									if(reader.getTagName().equals("ConditionTrendLine"))
										AttrTrendLine.this.add((ConditionTrendLine)reader.readXMLObject(new ConditionTrendLine()));
								}
                    		});
						}
					}
    			});
            }
		}
	}

    /**
     * 输出XML
     * @param writer 输出流
     */
	public void writeXML(XMLPrintWriter writer) 
	{
	    writer.startTAG(XML_TAG);
	    if(this.trendLineList != null && this.size() > 0) {
	    	writer.startTAG("TrendLineList");	    	
	    	for(int i = 0; i < this.size(); i++){
	    		this.get(i).writeXML(writer);
	    	}
	    	writer.end();
	    }
	    writer.end();
	}

	/**
	 * 复制对象
	 * @return 返回复制的对象
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		AttrTrendLine m = (AttrTrendLine)super.clone();
		// The copy gets a new list filled with clones of each line, so adding to or clearing one
		// instance's list leaves the other's list unchanged.
		if(this.trendLineList != null){
			List list = new ArrayList();
			for(int i = 0; i < this.size(); i++) {
				list.add(this.get(i).clone());
			}
			m.trendLineList = list;
		}
		return m;
	}
}
