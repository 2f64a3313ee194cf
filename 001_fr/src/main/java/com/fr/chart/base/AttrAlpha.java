package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Define a TranslucenceAlphaAttr
 */
public class AttrAlpha extends DataSeriesCondition {

	private static final long serialVersionUID = -4047855499424750103L;
	public static final String XML_TAG = "AttrAlpha";
	
	private float alpha;//透明度属性
	
	/**
	 * Default constructor.
	 */
	public AttrAlpha() {
		// The default alpha is 1, the same value readXML uses when the attribute is missing.
		this(1);
	}

	/**
	 * Constructor.
	 * 
	 * @param alpha float,透明度
	 */
	public AttrAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 设置透明度
	 * @param alpha float 透明度
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * 返回透明度
	 * @return float 透明度
	 */
	
	public float getAlpha() {
		return this.alpha;
	}
	
	/**
	 * 通过读取一个输入流初始化此AttrAlpha实例。
	 * @param reader XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Only the "Attr" child carries data; any other child tag is ignored.
			if(tagName.equals("Attr")) {
				this.setAlpha(reader.getAttrAsFloat("alpha", 1));
			}
		}
	}
	
	/**
	 * 将AttrAlpha所有属性都写入XMLPrintWriter。
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The layout is AttrAlpha > Attr with an alpha attribute. readXML receives the children of
		// the outer tag.
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr")
			  .attr("alpha", this.alpha)
			  .end();
		writer.end();
	}
	
	/**
	 * 比较两个AttrAlpha的值是否相等。
	 * @param ob Object
	 */
	public boolean equals(Object ob) {
		// Alphas are compared as exact float values, with no tolerance.
		return (ob instanceof AttrAlpha) &&
			   ((AttrAlpha)ob).alpha == this.alpha;
	}
	
	/**
	 * 转换为JSONObject数据
	 * @return 返回JSONObject
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("alpha", alpha);
		return js;
	}

	@Override
	public String getConditionType() {
		return XML_TAG;
	}
	
}
