/*
 * Holds the settings common to chart axes and copies them onto an AxisGlyph for drawing;
 * subclasses implement createAxisGlyph, and initAxisGlyph copies these settings onto a glyph. The
 * same settings round-trip through an AxisAttr element plus optional TextAttr and Format children,
 * and equals and clone cover all thirteen fields.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;

/**
 * 坐标轴的设置: 位置, 轴线, 刻度线, 标签, 网格线等. 画图时由它生成坐标轴形体.
 * 写出XML时只写这些公共内容, 外层标签(带class属性)由子类写.
 */
public abstract class Axis implements XMLable {

    private static final long serialVersionUID = -4102530337203302873L;

    /**
     * Protected, unlike the other fields, and readXML falls back to its current value, so a
     * subclass that sets a different position before reading keeps it when the attribute is
     * missing.
     */
    protected int position = AxisGlyph.BOTTOM;
    private int lineStyle = 1;
    private Color lineColor = Color.gray;
    /**
     * The defaults draw main tick marks outside the axis and no secondary marks; readXML uses the
     * same two constants as fallbacks.
     */
    private int tickMarkType = AxisGlyph.TICK_MARK_OUTSIDE;
    private int secTickMarkType = AxisGlyph.TICK_MARK_NONE;
    private int mainGridStyle = 0;
    /**
     * Null by default; readXML also leaves it null when the attribute is absent.
     */
    private Color mainGridColor;
    private boolean showAxisLabel = true;
    private TextAttr textAttr = new TextAttr();
    /**
     * Null by default, in which case writeXML and clone skip it.
     */
    private Format format;
    private int labelNumber = 0;
    private boolean axisReversed = false;
    private boolean arrowShow = false;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public boolean isShowAxisLabel() {
        return showAxisLabel;
    }

    public void setShowAxisLabel(boolean showAxisLabel) {
        this.showAxisLabel = showAxisLabel;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * 标签间隔, 0为自动
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public boolean isAxisReversed() {
        return axisReversed;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public boolean isArrowShow() {
        return arrowShow;
    }

    public void setArrowShow(boolean arrowShow) {
        this.arrowShow = arrowShow;
    }

    /**
     * 按图表数据生成坐标轴形体
     *
     * @param chartData 图表数据
     * @return 坐标轴形体
     */
    public abstract AxisGlyph createAxisGlyph(ChartData chartData);

    /**
     * 把设置交给坐标轴形体
     */
    public void initAxisGlyph(AxisGlyph axisGlyph) {
        // The TextAttr and Format objects are handed over as they are, not cloned, so the glyph
        // receives the same instances this axis holds.
        axisGlyph.setPosition(position);
        axisGlyph.setLineStyle(lineStyle);
        axisGlyph.setLineColor(lineColor);
        axisGlyph.setTickMarkType(tickMarkType);
        axisGlyph.setSecTickMarkType(secTickMarkType);
        axisGlyph.setMainGridStyle(mainGridStyle);
        axisGlyph.setMainGridColor(mainGridColor);
        axisGlyph.setShowAxisLabel(showAxisLabel);
        axisGlyph.setTextAttr(textAttr);
        axisGlyph.setFormat(format);
        axisGlyph.setLabelNumber(labelNumber);
        axisGlyph.setAxisReversed(axisReversed);
        axisGlyph.setArrowShow(arrowShow);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("AxisAttr".equals(tagName)) {
                position = reader.getAttrAsInt("position", position);
                lineStyle = reader.getAttrAsInt("lineStyle", 1);
                // Unlike the field's gray default, a missing lineColor is read as null, and
                // writeXML leaves a null color out, so a null color reads back as null.
                lineColor = reader.getAttrAsColor("lineColor", null);
                tickMarkType = reader.getAttrAsInt("tickMarkType", AxisGlyph.TICK_MARK_OUTSIDE);
                secTickMarkType = reader.getAttrAsInt("secTickMarkType", AxisGlyph.TICK_MARK_NONE);
                mainGridStyle = reader.getAttrAsInt("mainGridStyle", 0);
                mainGridColor = reader.getAttrAsColor("mainGridColor", null);
                showAxisLabel = reader.getAttrAsBoolean("showAxisLabel", true);
                labelNumber = reader.getAttrAsInt("labelNumber", 0);
                axisReversed = reader.getAttrAsBoolean("axisReversed", false);
                arrowShow = reader.getAttrAsBoolean("arrowShow", false);
            } else if (TextAttr.XML_TAG.equals(tagName)) {
                // Replaces the current TextAttr with a freshly read one rather than updating it in
                // place.
                textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            } else if ("Format".equals(tagName)) {
                format = BaseXMLUtils.readFormat(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Every scalar setting is written on each call; the two colors are added only when
        // non-null, as ARGB integers from getRGB, before end closes the element.
        writer.startTAG("AxisAttr").attr("position", position).attr("lineStyle", lineStyle)
                .attr("tickMarkType", tickMarkType).attr("secTickMarkType", secTickMarkType)
                .attr("mainGridStyle", mainGridStyle).attr("showAxisLabel", showAxisLabel)
                .attr("labelNumber", labelNumber).attr("axisReversed", axisReversed).attr("arrowShow", arrowShow);
        if (lineColor != null) {
            writer.attr("lineColor", lineColor.getRGB());
        }
        if (mainGridColor != null) {
            writer.attr("mainGridColor", mainGridColor.getRGB());
        }
        writer.end();
        // After AxisAttr come the optional TextAttr and Format children; no enclosing tag is
        // opened here, so the caller has to open and close it around this call.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
    }

    public boolean equals(Object ob) {
        // Any Axis subclass passes this check, so two axes of different kinds with the same common
        // settings compare equal unless a subclass overrides equals.
        if (!(ob instanceof Axis)) {
            return false;
        }
        Axis axis = (Axis) ob;
        return axis.position == position
                && axis.lineStyle == lineStyle
                && axis.tickMarkType == tickMarkType
                && axis.secTickMarkType == secTickMarkType
                && axis.mainGridStyle == mainGridStyle
                && axis.showAxisLabel == showAxisLabel
                && axis.labelNumber == labelNumber
                && axis.axisReversed == axisReversed
                && axis.arrowShow == arrowShow
                && ComparatorUtils.equals(axis.lineColor, lineColor)
                && ComparatorUtils.equals(axis.mainGridColor, mainGridColor)
                && ComparatorUtils.equals(axis.textAttr, textAttr)
                && ComparatorUtils.equals(axis.format, format);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field, sharing the immutable colors; the TextAttr and Format
        // are then cloned so the copy does not share these two objects with the original.
        Axis cloned = (Axis) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            // java.text.Format supports clone, so a NumberFormat or DateFormat keeps its concrete
            // type in the copy.
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }
}
