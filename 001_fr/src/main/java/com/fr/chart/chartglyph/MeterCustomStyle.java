/*
 * Holds the four dial colours of a custom meter (ticks, outer border, background and pointer) on
 * top of the inherited MeterStyle settings. writeXML nests them as attributes of a MeterCustomAttr
 * child, readXML reads that child back with fixed fallback colours, and equals and toJSONObject
 * cover them as well. A new instance starts with the field initialisers, but an attribute missing
 * when reading takes the fallbacks below instead, such as white for the pointer rather than gray.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * Meter属性：表针样式.
 * <p>
 * 仪表图自定义表针样式
 */
public class MeterCustomStyle extends MeterStyle {
	private static final long serialVersionUID = -2998673876776080292L;

	public static final String XML_TAG = "MeterCustomStyle";

	/**
	 * BC, BackColor and ArrowC serve as the readXML fallbacks for the border, background and
	 * pointer colours.
	 */
	public static final Color BC = new Color(3, 129, 204);

	public static final Color BackColor = Color.blue;

	public static final Color ArrowC = Color.white;
	
	public static final Color TickC = new Color(85, 85, 85);

	/**公式计量器对应表盘的刻度数字颜色*/
    private Color tickColor = new Color(85, 85, 85);
    
    /**公式计量器表盘的外边框颜色*/
    private Color borderColor = new Color(66, 111, 179);
    
    /**公式计量器表盘的背景颜色*/
    private Color backgroundColor = new Color(255, 255, 255);
    
    /**公式计量器表盘的指针颜色*/
    private Color arrowColor = new Color(128, 128, 128);

	public MeterCustomStyle() {

	}

	/**
	 * Returns true for every instance of this style.
	 */
	public boolean isCustomMeter() {
		return true;
	}
	/**
	 * 设定表盘刻度数字颜色
	 * @param color 表盘刻度颜色
	 */
	public void setTickColor(Color color){
	    this.tickColor = color;
	}
	
	/**
	 * 返回表盘刻度数字颜色
	 * @return 表盘刻度数字颜色
	 */
	public Color getTickColor(){
	    return this.tickColor;
	}
	
	/**
	 * 设定表盘外边框颜色
	 * @param color 外边框颜色
	 */
	public void setBorderColor(Color color){
	    this.borderColor = color;
	}
	
	/**
	 * 返回表盘外边框颜色
	 * @return 表盘外边框颜色
	 */
	public Color getBorderColor(){
	    return this.borderColor;
	}
	
	/**
	 * 设定表盘背景颜色
	 * @param color 表盘背景颜色
	 */
	public void setBackgroundColor(Color color){
	    this.backgroundColor = color;
	}
	
	/**
	 * 返回表盘背景颜色
	 * @return 表盘背景颜色
	 */
	public Color getBackgroundColor(){
	    return this.backgroundColor;
	}
	
	/**
	 * 设定表盘指针颜色
	 * @param color 表盘指针颜色
	 */
	public void setArrowColor(Color color){
	    this.arrowColor = color;
	}
	
	/**
	 * 返回表盘指针颜色
	 * @return 表盘指针颜色
	 */
	public Color getArrowColor(){
	    return this.arrowColor;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Inherited attributes go on the outer tag first; the first end closes MeterCustomAttr and
		// the second closes the MeterCustomStyle tag.
		writerAttr(writer);
		writer.startTAG("MeterCustomAttr");
		// A null colour is simply left out, so reading the document back gives that colour's
		// fallback instead of null.
		if(arrowColor != null){
		    writer.attr("arrowColor", arrowColor.getRGB());
		}
		if(tickColor != null){
		    writer.attr("tickColor", tickColor.getRGB());
		}
		if(backgroundColor != null){
		    writer.attr("backgroundColor", backgroundColor.getRGB());
		}
		if(borderColor != null){
		    writer.attr("borderColor", borderColor.getRGB());
		}
		writer.end();
		writer.end();

	}

	public void readXML(XMLableReader reader) {
		// The parent class reads its own nodes first; this method then handles only the
		// MeterCustomAttr child.
		super.readXML(reader);
		if (reader.isChildNode()) {

			String tagName = reader.getTagName();

			if ("MeterCustomAttr".equals(tagName)) {
			    setArrowColor(reader.getAttrAsColor("arrowColor", ArrowC));
			    // The tick fallback is this literal gray, not TickC.
			    setTickColor(reader.getAttrAsColor("tickColor", new Color(105,105,105)));
			    setBackgroundColor(reader.getAttrAsColor("backgroundColor", BackColor));
			    setBorderColor(reader.getAttrAsColor("borderColor", BC));
			}

		}
	}
	
	/**
     * 判断两个对象是否相等
     * 
     * @param ob
     *            比较对象
     */
    public boolean equals(Object ob) {
        // Inherited settings count too, through super.equals, so two styles with the same colours
        // but different base attributes are not equal.
        return ob instanceof MeterCustomStyle
                && ComparatorUtils.equals(((MeterCustomStyle)ob).arrowColor, arrowColor)
                && ComparatorUtils.equals(((MeterCustomStyle)ob).tickColor, tickColor)
                && ComparatorUtils.equals(((MeterCustomStyle)ob).backgroundColor, backgroundColor)
                && ComparatorUtils.equals(((MeterCustomStyle)ob).borderColor, borderColor)
                && super.equals(ob);
    }
    
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = super.toJSONObject();
		js.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
		js.put("backgroundColor", StableUtils.javaColorToCSSColor(backgroundColor));
		js.put("arrowColor", StableUtils.javaColorToCSSColor(arrowColor));
		js.put("tickColor", StableUtils.javaColorToCSSColor(tickColor));
		return js;
	}
	
	/**
	 * MeterPlotGlyph exports this string as meterStyleType next to the style's JSON.
	 */
	public String getMeterStyleType(){
	    return "MeterCustomStyle";
	}
	
}
