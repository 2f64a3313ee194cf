/*
 * Label-content settings for a data series: a label pattern string, a position code, a guide-line
 * flag, a text style, and two Formats, one for plain values and one for percentages. readXML runs
 * once for each child tag and fills fields from the Attr, TextAttr, Format and PercentFormat
 * children. writeXML emits the same structure and nests the percent format inside a PercentFormat
 * tag, which keeps it apart from the plain Format. Cloning deep-copies the text style and both
 * formats, and equality compares all six fields.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Define a Attr Content
 */
public class AttrContents extends DataSeriesCondition {

	private static final long serialVersionUID = -1909328717512675726L;
	public static final String XML_TAG = "AttrContents";
	public static String RelineSeparation = "\n";
	
	private String seriesLabel = null;
	/**
	 * The constructor default is the literal 1, while readXML falls back to PlotGlyph.LABEL_CENTER
	 * when the position attribute is missing.
	 */
	private int position = 1;  // 内容位置
	private boolean isShowGuidLine = false;  // 是否显示引导线
	private TextAttr textAttr = null;
	private Format format = null;
	private Format percentFormat = null;
	
	/**
	 * Default constructor.
	 */
	public AttrContents() {
	}

	/**
	 * Constructor.
	 * 
	 * @param seriesLabel String
	 */
	public AttrContents(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	/**
	 * 设置序列标题名称。
	 * 
	 * @param seriesLabel String
	 */
	public void setSeriesLabel(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	/**
	 * 返回序列标题名称。
	 * 
	 * @return String.
	 */
	public String getSeriesLabel() {
		return this.seriesLabel;
	}
	
	/**
	 * 设置内容显示位置
	 * @param position int
	 */
	public void setPosition(int position){
		this.position = position;
	}
	
	/**
	 * 返回内容显示位置
	 * @return position int
	 */
	public int getPosition(){
		return this.position;
	}
	
	/**
	 * 设置内容字体
	 * @param textAttr TextAttr
	 */
	public void setTextAttr(TextAttr textAttr){
		this.textAttr = textAttr;
	}
	
	/**
	 * 返回内容字体
	 * @return textAttr TextAttr
	 */
	public TextAttr getTextAttr(){
		return this.textAttr;
	}
	
	/**
	 * @param format 序列内容，普通序列用于保留小数位数。
	 */
	public void setFormat(Format format) {
		this.format = format;
	}

	/**
	 * @return 序列内容，普通序列用于保留小数位数。
	 */
	public Format getFormat() {
		return this.format;
	}
	
	/**
	 * 设置百分比类型序列的百分比数球精度。
	 * @param percentFormat
	 */
	public void setPercentFormat(Format percentFormat){
		this.percentFormat = percentFormat;
	}
	
	/**
	 * 返回百分比类型序列的百分比数球精度。
	 * @return 返回百分比精度
	 */
	public Format getPercentFormat(){
		return percentFormat;
	}
	
	/**
	 * 设置百分比样式下是否显示连接线
	 * @param isShowGuidLine boolean
	 */
	public void setShowGuidLine(boolean isShowGuidLine){
		this.isShowGuidLine = isShowGuidLine;
	}
	
	/**
	 * 返回百分比样式下是否显示连接线
	 * @return isShowGuidLine boolean
	 */
	public boolean isShowGuidLine(){
		return this.isShowGuidLine;
	}

	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("Attr")) {
				// Read first because it decides the position override below.
				isShowGuidLine = reader.getAttrAsBoolean("showLine", false);
				seriesLabel = reader.getAttrAsString("seriesLabel", null);
				// Every "%" is stripped from the label on reading; "50%" becomes "50", for
				// example.
				if(seriesLabel != null  &&  seriesLabel.indexOf("%") != -1){
					Pattern p = Pattern.compile("%");
		    		Matcher m = p.matcher(seriesLabel);
		    		seriesLabel = m.replaceAll("");
				}
				// A missing attribute falls back to PlotGlyph.LABEL_CENTER.
				position = reader.getAttrAsInt("position", PlotGlyph.LABEL_CENTER);
				//有引导线时位置固定为6
				if(isShowGuidLine){
					position = PlotGlyph.LABEL_OUTSIDE;
				}
	    	} else if("TextAttr".equals(tagName)) {
				// The TextAttr child is parsed into a new TextAttr rather than into the existing
				// one.
				this.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
			}
    		else if("Format".equals(tagName)){
    			setFormat(BaseXMLUtils.readFormat(reader));
    		}
    		else if("PercentFormat".equals(tagName)){
    			// A nested reader is used so that only a Format child inside PercentFormat sets
    			// percentFormat; a Format tag at this level sets the plain format instead.
    			reader.readXMLObject(new XMLReadable() {

					public void readXML(XMLableReader reader) {
						if(reader.isChildNode()
								&& "Format".equals(reader.getTagName())){
							setPercentFormat(BaseXMLUtils.readFormat(reader));
						}
					}
    				
    			});
    		}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("AttrContents");
		writer.startTAG("Attr")
			  .attr("showLine", this.isShowGuidLine)
			  .attr("position", this.position);
		// The label attribute is left out when null, and readXML's null fallback restores that
		// state.
		if(this.seriesLabel != null)
			writer.attr("seriesLabel", this.seriesLabel);
		
		writer.end();
		
		if(this.textAttr != null)
			this.textAttr.writeXML(writer);
		if(this.format != null){
			// The plain format is written bare, and the percent format is wrapped below; readXML
			// depends on this difference to tell them apart.
			BaseXMLUtils.writeFormat(writer, format);
		}
		if(percentFormat != null){
			writer.startTAG("PercentFormat");
			BaseXMLUtils.writeFormat(writer, percentFormat);
			writer.end();
		}
		writer.end();
	}

	public boolean equals(Object ob) {
		// Guide-line flag, position, label, value format, text style and percent format must all
		// match.
		return (ob instanceof AttrContents) && 
				((AttrContents)ob).isShowGuidLine == this.isShowGuidLine &&
				((AttrContents)ob).position == this.position &&
				ComparatorUtils.equals(((AttrContents)ob).seriesLabel, this.seriesLabel) &&
				ComparatorUtils.equals(((AttrContents)ob).format, this.format) &&
				ComparatorUtils.equals(((AttrContents)ob).textAttr, this.textAttr) &&
				ComparatorUtils.equals(((AttrContents)ob).percentFormat, this.percentFormat);
	}
	
	/**
	 * 克隆
	 * @return attrContents
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		AttrContents attrContents = (AttrContents)super.clone();

		if (this.seriesLabel != null) {
			attrContents.setSeriesLabel(this.seriesLabel);
		}
		if(this.format != null){
			// Formats are cloned so that changing the copy's formats, such as its decimal digits,
			// leaves the original unchanged.
			attrContents.format = (Format)this.format.clone();
		}

		if (this.textAttr != null) {
			attrContents.textAttr = (TextAttr)this.textAttr.clone();
		}
		if(this.percentFormat != null){
			attrContents.percentFormat = (Format)this.percentFormat.clone();
		}
		return attrContents;
	}

	/**
	 * 转换为JSONObject数据
	 * @return 返回JSONObject
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		// The label and flag are put without null checks, while format, text style and percent
		// format are added only when set.
		js.put("seriesLabel", this.seriesLabel);
		js.put("isShowGuidLine", this.isShowGuidLine);
		js.put("position", this.position);

		if(this.format != null){
			js.put("format", ChartBaseUtils.format2JS(format));
		}
		if(this.textAttr != null){
			js.put("textAttr", this.textAttr.toJSONObject());
		}
		if(percentFormat != null){
			js.put("percentFormat", ChartBaseUtils.format2JS(percentFormat));
		}
		return js;
	}

	@Override
	public String getConditionType() {
		return XML_TAG;
	}
	
}
