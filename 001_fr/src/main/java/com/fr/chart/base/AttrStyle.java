/*
 * Bundles the text attributes, the value format and the percent format used to label a data
 * series; any of the three may be null. readXML expects its content nested inside an AttrStyle
 * child. It dispatches on TextAttr, Format and a PercentFormat wrapper around a Format, which
 * mirrors what writeXML emits. Null parts are skipped on write and in JSON. clone replaces each
 * non-null part with that part's own clone instead of sharing the reference.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * 样式条件属性
 *
 */
public class AttrStyle extends DataSeriesCondition
{
    
	private static final long serialVersionUID = 5328560572564949184L;
	

	/**
	 * XML标签
	 */
	public static final String XML_TAG = "AttrStyle";

	/**
	 * Null means no text attributes are written to XML or JSON.
	 */
	private TextAttr textAttr = null;

	//数据格式
	private Format format = null;

	/**
	 * Kept apart from format and written inside its own PercentFormat wrapper, so the reader can
	 * tell the two Format elements apart.
	 */
	private Format percentFormat = null;

    /**
     * 获得读取文字属性
     * @return 文字属性
     */
    public TextAttr getTextAttr()
    {
        return textAttr;
    }

    /**
     * 获取数据格式
     * @return 数据格式
     */
    public Format getFormat()
    {
        return format;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    /**
     * 读取xml
     * @param reader xml读取器
     */
	public void readXML(XMLableReader reader) 
	{
		if (reader.isChildNode()) 
        {
            // The reader calls this method for each child. Only a child named AttrStyle is
            // entered, and its own children are handled by the anonymous reader below.
            if (reader.getTagName().equals(XML_TAG))
            {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        String tagName = reader.getTagName();

                        if ("TextAttr".equals(tagName)) {
                            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
                        } else if ("Format".equals(tagName)) {
                            format = BaseXMLUtils.readFormat(reader);
                        } else if("PercentFormat".equals(tagName)) {
                            // PercentFormat adds one more level: its inner Format child holds the
                            // actual format, matching the wrapper that writeXML produces.
                            reader.readXMLObject(new XMLReadable() {
                                @Override
                                public void readXML(XMLableReader reader) {
                                    if(reader.isChildNode() && "Format".equals(reader.getTagName())) {
                                        percentFormat = BaseXMLUtils.readFormat(reader);
                                    }
                                }
                            });
                        }
                    }
                });
            }
		}
	}

	/**
     * 输出xml
     * @param writer 输出流
     */
	public void writeXML(XMLPrintWriter writer) 
	{
        writer.startTAG(XML_TAG);

        if (textAttr != null) {
            textAttr.writeXML(writer);
        }

        if (format != null)	        // 数据格式
		{
			BaseXMLUtils.writeFormat(writer, format);
		}

        if (percentFormat != null) {
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }

		writer.end();
	}

	public Object clone() throws CloneNotSupportedException 
	{
		// Each non-null part is swapped for its own clone, so changes made to the copy's parts
		// through their references are kept away from this instance.
		AttrStyle as = (AttrStyle)super.clone();
        if (format != null) {
            as.format = (Format)format.clone();
        }
		
		if (textAttr != null) {
			as.textAttr = (TextAttr) textAttr.clone();
		}

        if(percentFormat != null) {
            as.percentFormat = (Format) percentFormat.clone();
        }
		
		return as;
	}

    /**
     * 比较与那一个对象是否相同
     * @param ob 比较对象
     */
	public boolean equals(Object ob)
	{
		return ob instanceof AttrStyle && 
		ComparatorUtils.equals(((AttrStyle)ob).format, this.format) &&
		ComparatorUtils.equals(((AttrStyle)ob).textAttr, this.textAttr) &&
		ComparatorUtils.equals(((AttrStyle)ob).percentFormat, this.percentFormat);
	}

    /**
     * 转换为json对象
     * @return json对象
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();

        // JSON leaves out each null part; both formats are converted through
        // ChartBaseUtils.format2JS.
        if (format != null) {
            js.put("format", ChartBaseUtils.format2JS(format));
        }

        if (textAttr != null) {
            js.put("textAttr",textAttr.toJSONObject());
        }

        if(percentFormat != null) {
            js.put("percentFormat", ChartBaseUtils.format2JS(percentFormat));
        }

        return js;
    }

    /**
     * 获取条件属性类型
     * @return 条件属性类型
     */
	public String getConditionType() 
	{
		return XML_TAG;
	}
	
}
