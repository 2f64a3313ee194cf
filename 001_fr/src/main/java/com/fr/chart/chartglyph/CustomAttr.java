/*
 * Condition attribute that adds an integer renderer, defaulting to 1, to the ConditionAttr data.
 * writeXML wraps the parent's XML in a CustomAttr element and adds a ctattr child holding
 * renderer. readXML also accepts a customattr tag and turns an optional axisPosition attribute
 * into a data-series condition. toJSONObject adds renderer to the parent's JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 定制
 *
 */
public class CustomAttr extends ConditionAttr{

	private static final long serialVersionUID = 1257022581265772235L;
	
	public static final String XML_TAG = "CustomAttr";
	
	private int renderer = 1;
	
	public CustomAttr(){
		
	}
	
	public CustomAttr(int renderer){
		setRenderer(renderer);
	}
	
	/**
	 * 设置renderer
	 * @param renderer 渲染器
	 */
	public void setRenderer(int renderer){
		this.renderer = renderer;
	}
	
	/**
	 * 渲染器
	 * @return 渲染器
	 */
	public int getRenderer(){
		return renderer;
	}
	
	/**
	 * 写xml
	 * @param writer xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("ctattr");
		writer.attr("renderer", renderer);
		// The first end() closes ctattr and the second closes the outer CustomAttr tag, matching
		// the two startTAG calls.
		writer.end();
		writer.end();
	}

	/**
	 * 读xml
	 * @param reader xml
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		// Runs for each child node; tags other than customattr or ctattr are left to
		// super.readXML. A missing renderer attribute falls back to 1.
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if(tagName.equals("customattr") || tagName.equals("ctattr")){
				renderer = reader.getAttrAsInt("renderer", 1);
				String axispos = reader.getAttrAsString("axisPosition", null);
				if (axispos != null) {
					this.addDataSeriesCondition(new AttrAxisPosition(axispos));
				}
			}
		}
	}
	
	/**
	 * 返回定制产生的类型
	 * @return 定制类型
	 */
	public String getConditionAttrType(){
		return XML_TAG;
	}
	
	/**
	 * 克隆
	 * @throws CloneNotSupportedException
	 * @return 克隆的对象
	 */
	public Object clone() throws CloneNotSupportedException{
		return (CustomAttr) super.clone();
	}
	
	/**
	* 判断是否相同
	* @param ob 对象
	* @return 相同返回true
	 */
	public boolean equals(Object ob) {
		// Renderers are compared before the parent state, so objects with different renderers are
		// rejected early.
		return ob instanceof CustomAttr 
			&& ((CustomAttr)ob).renderer == renderer 
			&& super.equals(ob);
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = super.toJSONObject();
		
		jo.put("renderer", renderer);
		
		return jo;
	}
}
