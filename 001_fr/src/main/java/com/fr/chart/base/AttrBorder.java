/*
 * Series condition that describes a border: an integer line style (0 by default), a colour (black
 * by default) and a round-corner flag. On reading, the colour comes from either a newColor tag or
 * a Background tag that holds a ColorBackground. Writing always uses an Attr tag for style and
 * flag, plus a newColor tag holding the colour as an RGB integer. Equality and JSON export cover
 * all three fields.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * Define a AttrBorder
 */
public class AttrBorder extends DataSeriesCondition {

	private static final long serialVersionUID = -3059717142253632161L;
	public static final String XML_TAG = "AttrBorder";
	/**
	 * 0 is both the constructor default and readXML's fallback when lineStyle is missing.
	 */
	private int borderStyle = 0;
	/**
	 * Black is only the constructor default; after readXML the colour can be null.
	 */
	private Color borderColor = Color.black;
	private boolean isRoundBorder = false;

	/**
	 * Default constructor.
	 */
	public AttrBorder() {
	}

	/**
	 * Constructor.
	 * 
	 * @param borderColor Color
	 * @param borderStyle int
	 */
	public AttrBorder(Color borderColor, int borderStyle) {
		this.borderColor = borderColor;
		this.borderStyle = borderStyle;
	}

	/**
	 * 设置边框颜色
	 * @param borderColor Color
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}
	
	/**
	 * 返回边框颜色
	 * @return color Color
	 */
	
	public Color getBorderColor() {
		return this.borderColor;
	}

	/**
	 * 设置边框线型
	 * @param borderStyle int
	 */
	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}
	
	/**
	 * 返回边框线型
	 * @return int 
	 */
	
	public int getBorderStyle() {
		return this.borderStyle;
	}
	
	/**
	 * 设置是否启用圆边线 
	 * @param isRoundBorder boolean
	 */
	public void setRoundBorder(boolean isRoundBorder){
		this.isRoundBorder=isRoundBorder;
	}
	
	/**
	 * 是否启用圆边线
	 * @return isRoundBorder boolean
	 */
	public boolean isRoundBorder(){
		return this.isRoundBorder;
	}
	
	/**
	 * 通过读取一个输入流初始化此AttrBorder实例。
	 * @param reader XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("Attr")) {
				// Missing attributes fall back to style 0 and a square border.
				this.setBorderStyle(reader.getAttrAsInt("lineStyle", 0));
				this.setRoundBorder(reader.getAttrAsBoolean("isRoundBorder", false));
			}else if(tagName.equals("newColor")){
				// A missing borderColor attribute gives null, not black, so a null colour written
				// out reads back as null.
				borderColor = reader.getAttrAsColor("borderColor", null);
			}
			else if(tagName.equals("Background")) {
				Background background = BaseXMLUtils.readBackground(reader);
				// Only a ColorBackground supplies a colour; any other background kind leaves the
				// current colour unchanged.
				if(background instanceof ColorBackground) {
					borderColor = ((ColorBackground)background).getColor();
				}
			}
		}
	}
	
	/**
	 * 将AttrBorder所有属性都写入XMLPrintWriter。
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr")
			  .attr("lineStyle", this.borderStyle)
			  .attr("isRoundBorder", this.isRoundBorder)
			  .end();
		// The newColor tag is written even with no colour, as an empty tag, which readXML turns
		// back into null.
		writer.startTAG("newColor");
        if (this.borderColor != null) {
        	// getRGB packs alpha, red, green and blue into one int; opaque black, for example, is
        	// 0xFF000000.
        	writer.attr("borderColor", this.borderColor.getRGB());
		}
        writer.end();
		writer.end();
	}

	/**
	 * 比较。
	 * @param ob Object
	 */
	public boolean equals(Object ob) {
		// Style, round flag and colour must all match for two borders to be equal.
		return (ob instanceof AttrBorder) && 
			   ((AttrBorder)ob).borderStyle == this.borderStyle&&
			   ((AttrBorder)ob).isRoundBorder == this.isRoundBorder&&
			   ComparatorUtils.equals(((AttrBorder)ob).borderColor, this.borderColor);
	}
	
	/**
	 * 转换为JSONObject数据
	 * @return 返回JSONObject
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("borderStyle", this.borderStyle);
		js.put("isRoundBorder", isRoundBorder);
		// The colour key is left out when there is no colour; otherwise it goes out as a CSS
		// colour string.
		if(borderColor != null){
			js.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
		}
		return js;
	}

	@Override
	public String getConditionType() {
		return XML_TAG;
	}
}
