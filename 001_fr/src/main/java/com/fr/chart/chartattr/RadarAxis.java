/*
 * Describes the radial axis of a radar chart. It holds one flag, whether every spoke shares one
 * value range, and saves it in its own XML element next to the inherited value-axis settings. It
 * builds a radar axis glyph that is configured through the inherited initAxisGlyph.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 雷达图的坐标轴: 每个分类一根轴(辐条). 各辐条可以共用同一范围, 也可以按各自分类的数据确定范围.
 */
public class RadarAxis extends ValueAxis {

    private static final long serialVersionUID = 6214090311327318216L;
    public static final String XML_TAG = "RadarAxis";

    /**
     * Defaults to true, which is also the value readXML falls back to when the attribute is
     * absent.
     */
    private boolean allMaxMin = true;

    public RadarAxis() {
        super(AxisGlyph.LEFT);
    }

    /**
     * 所有辐条是否共用同一最大最小值
     */
    public boolean isAllMaxMin() {
        return allMaxMin;
    }

    public void setAllMaxMin(boolean allMaxMin) {
        this.allMaxMin = allMaxMin;
    }

    public AxisGlyph createAxisGlyph(ChartData chartData) {
        RadarAxisGlyph axisGlyph = new RadarAxisGlyph();
        initAxisGlyph(axisGlyph);
        return axisGlyph;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // super.readXML sees every node first; only a RadarAxisAttr child changes this flag.
        if (reader.isChildNode() && "RadarAxisAttr".equals(reader.getTagName())) {
            allMaxMin = reader.getAttrAsBoolean("allMaxMin", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the concrete class name alongside the tag.
        writer.startTAG(XML_TAG).attr("class", getClass().getName());
        writer.startTAG("ValueAxisAttr201108").attr("alignZeroValue", isAlignZeroValue()).end();
        writer.startTAG("RadarAxisAttr").attr("allMaxMin", allMaxMin).end();
        writeNumberAxisContent(writer);
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof RadarAxis
                && ((RadarAxis) ob).allMaxMin == allMaxMin
                && super.equals(ob);
    }
}
