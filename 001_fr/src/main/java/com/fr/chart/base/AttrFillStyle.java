/*
 * Holds a data-series fill setting made of an integer color style, a style name and an ordered
 * list of colors, and converts it to and from XML and JSON. Callers build the list with
 * addFillColor and clearColors. getColorIndex cycles through the list, so any non-negative series
 * index maps to one of its colors. readXML is fed one child element at a time. It accepts a
 * two-color Attr form as well as the AFStyle, FillStyleName and ColorList elements that writeXML
 * emits, so a saved setting is read back through those three elements.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;

public class AttrFillStyle extends DataSeriesCondition
{
	private static final long serialVersionUID = 3618157424711826953L;
	
	public static final String XML_TAG = "AttrFillStyle";
	private int colorStyle = 0;
	/**
	 * Raw list of Color objects in insertion order; addFillColor accepts any value, so entries may
	 * be null, and the JSON and XML writers each handle that case.
	 */
	private ArrayList colorList = new ArrayList();
	private String      fillStyleName    = "";

    /**
     * 设置填充类型名字
     * @param name　填充类型名字
     */
	public void setFillStyleName(String name)
	{
		fillStyleName = name;
	}
	
	/**
	 * 填充类型名字
	 * @return　名字
	 */
	public String getFillStyleName()
	{
		return fillStyleName;
	}

    /**
     * 设置颜色类型
     * @param colorStyle 颜色类型
     */
	public void setColorStyle(int colorStyle)
	{
		this.colorStyle = colorStyle;
	}

    /**
     * 获取颜色类型
     * @return 颜色类型
     */
	public int getColorStyle()
	{
		return this.colorStyle;
	}

   /**
     * 获取指定位置的颜色
     * @param index　位置序号
     * @return　颜色
     */	
    public Color getColorIndex(int index)
    {
    	// Indexes wrap around the list: with 3 colors, index 4 gives 4 % 3 = 1, the second color.
    	// A non-negative index needs a non-empty list, because taking the modulo of size 0 throws
    	// ArithmeticException.
    	if(index >= 0)
    	{
    		return (Color)colorList.get(index % colorList.size());
    	}
    	// Negative indexes return here without touching the list, so this path also works when the
    	// list is empty.
    	return Color.white;                 //返回的颜色没有意义.index没有分配到
    }

    /**
     * 清空已有颜色
     */    
    public void clearColors()
    {
    	colorList.clear();
    }

    /**
     * 获取填充颜色数量
     * @return　颜色数量
     */
    public int getColorSize()
    {
    	return colorList.size();
    }
    
    /**
     * 增加填充颜色
     * @param color 颜色
     */    
    public void addFillColor(Color color)
    {
    	colorList.add(color);
    }
    

    /**
     * 转换为json对象
     * @return json对象
     */
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        
        js.put("colorStyle", colorStyle);
        
        // The colorlist key is left out for an empty list. Null entries are skipped, so the JSON
        // array can be shorter than the list and later colors move to earlier positions.
        if(!this.colorList.isEmpty()) {
            JSONArray array = new JSONArray();
            
            int length = this.colorList.size();
            
            for(int i = 0; i < length; i++) {
                Color color = (Color) this.colorList.get(i);
                if(color!=null){
                    array.put(
                        StableUtils.javaColorToCSSColor(color)
                    );
                }
            }
            js.put("colorlist", array);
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

            if (tagName.equals("Attr"))
            {
                Color start = reader.getAttrAsColor("startColor", null);
                Color end = reader.getAttrAsColor("endColor", null);
                // The Attr form replaces any colors read before it. The style falls back to 0
                // unless both endpoints are present; then the list holds exactly start then end
                // and the style becomes 2.
                colorList.clear();
                setColorStyle(0);
                if (start != null && end != null) {
                    colorList.add(start);
                    colorList.add(end);
                    setColorStyle(2);
                }
            } else
            if (ComparatorUtils.equals("AFStyle", tagName))
            {
                this.setColorStyle(reader.getAttrAsInt("colorStyle", 0));
            } else 
            if (ComparatorUtils.equals("FillStyleName", tagName))
            {
            	this.setFillStyleName(reader.getAttrAsString("fillStyleName", ""));
            } else 
            if(ComparatorUtils.equals("ColorList", tagName))
            {
            	// Colors are appended without clearing, so reading a ColorList into a non-empty
            	// instance extends its list. An OColor element without colvalue becomes white.
            	reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if(ComparatorUtils.equals(reader.getTagName(), "OColor")){
							Color color = reader.getAttrAsColor("colvalue", Color.white);
							AttrFillStyle.this.addFillColor(color);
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
    	writer.startTAG("AFStyle").attr("colorStyle", colorStyle).end();
    	writer.startTAG("FillStyleName").attr("fillStyleName", this.fillStyleName).end();
    	if(!this.colorList.isEmpty()){
        	writer.startTAG("ColorList");
        	int length = this.colorList.size();
    	    for(int i = 0; i < length; i++){
    	    	writer.startTAG("OColor");
    	    	Color color = (Color)this.colorList.get(i);
    	    	// A null entry still produces an empty OColor element, which keeps the count
    	    	// intact; reading that element back yields white instead of null.
    	    	if(color != null)
    	    		writer.attr("colvalue",color.getRGB());
    	    	writer.end();
    	    }
    	    writer.end();
	    }
	   	writer.end();

	}

    /**
     * 是否相等
     * @param ob 对象
     * @return 与ob对象相等的话返回真 否则返回假
     */
	public boolean equals(Object ob)
	{
		// Equality requires the same color list contents, the same name and the same style
		// integer.
		return ob instanceof AttrFillStyle && 
		ComparatorUtils.equals(this.colorList, ((AttrFillStyle)ob).colorList) && 
		ComparatorUtils.equals(this.fillStyleName,((AttrFillStyle) ob).fillStyleName) &&
		this.colorStyle == ((AttrFillStyle) ob).colorStyle;
	}

	/**
	 * 获取类型
	 * @return 类型
	 */
	
	public String getConditionType() 
	{
		return XML_TAG;
	}


}
