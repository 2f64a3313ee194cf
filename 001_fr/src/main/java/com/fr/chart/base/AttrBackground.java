/*
 * Series condition that carries one Background for a data series, which may be null. It writes as
 * an AttrBackground tag around the background's own XML and reads back from the Background child.
 * Cloning deep-copies the background, and the JSON export leaves the key out when no background is
 * set.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据序列背景 
 */
public class AttrBackground extends DataSeriesCondition {

	private static final long serialVersionUID = -2629309796122971477L;
	public static final String XML_TAG = "AttrBackground";
	
	/**
	 * Null means no series background; toJSONObject then returns an empty object.
	 */
	private Background seriesBackground = null; // chart的序列背景 
	
	/**
	 * Default constructor.
	 */
	public AttrBackground() {
	}

	/**
	 * Constructor.
	 * 
	 * @param background Background.
	 */
	public AttrBackground(Background background) {
		this.seriesBackground = background;
	}

	/**
	 * 设置序列背景对象。
	 * 
	 * @param background Background.
	 */
	public void setSeriesBackground(Background background) {
		this.seriesBackground = background;
	}

	/**
	 * 返回序列背景。
	 * 
	 * @return Background.
	 */
	public Background getSeriesBackground() {
		return this.seriesBackground;
	}
	
	/**
	 * 通过读取一个输入流初始化此AttrBackground实例。
	 * 
	 * @param reader XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Other child tags are ignored, so the background stays as it was.
			if(tagName.equals("Background")) {
				this.setSeriesBackground(BaseXMLUtils.readBackground(reader));
			}
		}
	}

	/**
	 * 将有关AttrBackground的所有属性写入Writer。
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
			// The field is handed to BaseXMLUtils as is, even when it is null.
			BaseXMLUtils.writeBackground(writer, this.seriesBackground);
		writer.end();
	}
	
	/**
	 * 复制
	 * @return attrBackground
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		AttrBackground attrBackground = (AttrBackground)super.clone();

		if (this.seriesBackground != null) {
			// The background is cloned so that editing the copy's background does not change the
			// original's.
			attrBackground.seriesBackground = (Background)this.seriesBackground.clone();
		}
		return attrBackground;
	}

	/**
	 * 比较两个AttrBackground值是否相等。
	 * @param ob Object
	 */
	public boolean equals(Object ob) {
		return (ob instanceof AttrBackground) && 
			   ComparatorUtils.equals(((AttrBackground)ob).seriesBackground, this.seriesBackground);
	}
	
	/**
	 * 转换为JSONObject数据
	 * @return 返回JSONObject
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		if(seriesBackground != null){
			// The background is converted by ChartBaseUtils, so the JSON shape comes from there.
			js.put("seriesBackground", ChartBaseUtils.background2JS(seriesBackground));
		}
		return js;
	}

	@Override
	public String getConditionType() {
		return XML_TAG;
	}
	
}
