/*
 * Meter chart style that keeps the dial's range as formulas and resolves them to numbers with
 * fallbacks. It also holds the dial and pointer angles, the magnitude, units, title text and the
 * colored bands. Bands live in intervalList, and in area-color design convertAreaColor2List fills
 * that list from hotAreaColor over the dial range. The formula passes (evaluation, dependency
 * listing, cell-reference shifting) visit the three range formulas and then every band. XML is
 * read one child tag at a time, and written under a MeterStyle tag through writerAttr so
 * subclasses can reuse the content inside their own tag.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 仪表盘的样式: 表盘的角度, 刻度范围(起止值, 刻度单位), 数量级, 单位, 标题文字, 以及表盘上的色带(区间).
 * <p>
 * 色带的设计方式: 0自动(按刻度范围三等分, 由仪表形体生成), 1按色带配色(hotAreaColor)生成.
 */
public class MeterStyle implements XMLable {

    private static final long serialVersionUID = -2839507155612009733L;
    public static final String XML_TAG = "MeterStyle";

    public static final int DESIGN_AUTO = 0;
    public static final int DESIGN_AREA_COLOR = 1;

    private static final double DEFAULT_END = 100;
    private static final double DEFAULT_TICK = 10;
    private static final int DEFAULT_ANGLE = 180;

    /**
     * Range values are formulas, and the getters ending in Result or Formula resolve them to
     * numbers with defaults.
     */
    private Formula startValue = new Formula("0");
    private Formula endValue = new Formula(String.valueOf(DEFAULT_END));
    private Formula tickSize = new Formula(String.valueOf(DEFAULT_TICK));
    private int meterAngle = DEFAULT_ANGLE;
    /**
     * setMeterAngle keeps this no larger than meterAngle, but setMaxArrowAngle and readXML store
     * any value as given.
     */
    private int maxArrowAngle = DEFAULT_ANGLE;
    private int designType = DESIGN_AUTO;
    private int order = 0;
    private String units = "";
    private Format unitFormat;
    private boolean tickLabelsVisible = true;
    private TextAttr titleTextAttr = new TextAttr();
    private MapHotAreaColor hotAreaColor = new MapHotAreaColor();
    /**
     * Raw list holding MeterInterval objects; getInterval casts each element.
     */
    private List intervalList = new ArrayList();

    public MeterStyle() {
    }

    /**
     * 是否公式计量器的自定义样式
     */
    public boolean isCustomMeter() {
        return false;
    }

    public String getMeterStyleType() {
        return XML_TAG;
    }

    public void setStartValue(Formula startValue) {
        this.startValue = startValue;
    }

    public Formula getStartValue() {
        return startValue;
    }

    /**
     * 起始值, 不是数字时为0
     */
    public double getStartValueResult() {
        Number number = ChartBaseUtils.formula2Number(startValue);
        return number == null ? 0 : number.doubleValue();
    }

    public void setEndValue(Formula endValue) {
        this.endValue = endValue;
    }

    public Formula getEndValue() {
        return endValue;
    }

    /**
     * 结束值, 不是数字时为100
     */
    public double getEndValueFormula() {
        Number number = ChartBaseUtils.formula2Number(endValue);
        return number == null ? DEFAULT_END : number.doubleValue();
    }

    public void setTickSize(Formula tickSize) {
        this.tickSize = tickSize;
    }

    public Formula getTickSize() {
        return tickSize;
    }

    /**
     * 刻度单位, 不是正数时为10
     */
    public double getTickSizeFormula() {
        Number number = ChartBaseUtils.formula2Number(tickSize);
        // Example: "-5" and "0" both give 10, while "2.5" is kept.
        return number == null || number.doubleValue() <= 0 ? DEFAULT_TICK : number.doubleValue();
    }

    /**
     * 表盘的角度, 如180半圆, 360整圆
     */
    public int getMeterAngle() {
        return meterAngle;
    }

    public void setMeterAngle(int meterAngle) {
        this.meterAngle = meterAngle;
        // Example: lowering meterAngle from 180 to 90 pulls a maxArrowAngle of 180 down to 90,
        // while raising meterAngle to 270 leaves it at 180.
        this.maxArrowAngle = Math.min(maxArrowAngle, meterAngle);
        // A non-positive result is reset to the new meterAngle, so maxArrowAngle 0 with meterAngle
        // 120 becomes 120.
        if (maxArrowAngle <= 0) {
            maxArrowAngle = meterAngle;
        }
    }

    /**
     * 指针能转过的最大角度
     */
    public int getMaxArrowAngle() {
        return maxArrowAngle;
    }

    public void setMaxArrowAngle(int maxArrowAngle) {
        this.maxArrowAngle = maxArrowAngle;
    }

    public int getDesignType() {
        return designType;
    }

    public void setDesignType(int designType) {
        this.designType = designType;
    }

    /**
     * 数量级: 刻度上的数字除以10的这个次方显示
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public Format getUnitFormat() {
        return unitFormat;
    }

    public void setUnitFormat(Format unitFormat) {
        this.unitFormat = unitFormat;
    }

    public boolean isTickLabelsVisible() {
        return tickLabelsVisible;
    }

    public void setTickLabelsVisible(boolean tickLabelsVisible) {
        this.tickLabelsVisible = tickLabelsVisible;
    }

    public TextAttr getTitleTextAttr() {
        return titleTextAttr;
    }

    public void setTitleTextAttr(TextAttr titleTextAttr) {
        this.titleTextAttr = titleTextAttr;
    }

    public MapHotAreaColor getHotAreaColor() {
        return hotAreaColor;
    }

    public void setHotAreaColor(MapHotAreaColor hotAreaColor) {
        this.hotAreaColor = hotAreaColor;
    }

    // ------------------------- 色带 -------------------------

    public void addInterval(MeterInterval interval) {
        intervalList.add(interval);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside [0, getIntervalCount()).
     */
    public MeterInterval getInterval(int index) {
        return (MeterInterval) intervalList.get(index);
    }

    public int getIntervalCount() {
        return intervalList.size();
    }

    public void clearAllInterval() {
        intervalList.clear();
    }

    /**
     * 按色带配色设计时, 由配色(按刻度范围)生成表盘的色带
     *
     * @param value 指针的值, 配色中不含它时范围扩展到它
     */
    public void convertAreaColor2List(double value) {
        // Does nothing outside area-color design or without a color scheme.
        if (designType != DESIGN_AREA_COLOR || hotAreaColor == null) {
            return;
        }
        // The color range is the dial range widened to include value: start 0, end 100 and value
        // 130 give 0 to 130.
        hotAreaColor.refreshMinMax(Math.min(getStartValueResult(), value), Math.max(getEndValueFormula(), value));
        hotAreaColor.initColor();
        List areaColors = hotAreaColor.getAreaColorList();
        // Bands are appended to whatever intervalList already holds; this method does not clear it
        // first.
        for (int i = 0; i < areaColors.size(); i++) {
            AreaColor areaColor = (AreaColor) areaColors.get(i);
            // Each area's min and max become constant formulas through Double.toString, so 33.5
            // becomes "33.5" and 40 becomes "40.0".
            MeterInterval interval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),
                    new Formula(Double.toString(areaColor.getMin())), new Formula(Double.toString(areaColor.getMax())));
            interval.setBackgroundColor(areaColor.getAreaColor());
            addInterval(interval);
        }
    }

    // ------------------------- 公式 -------------------------

    private Formula[] formulas() {
        // Builds a fresh array on each call. Entries may be null, so every caller skips nulls.
        return new Formula[]{startValue, endValue, tickSize};
    }

    /**
     * Evaluates the three range formulas through Utils.dealFormulaValue, then lets each band
     * evaluate its own.
     */
    public void dealFormula(Calculator calculator) {
        Formula[] formulas = formulas();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] != null) {
                Utils.dealFormulaValue(formulas[i], calculator);
            }
        }
        for (int i = 0; i < intervalList.size(); i++) {
            getInterval(i).dealFormula(calculator);
        }
    }

    /**
     * Adds the range formulas and then each band's formulas to list, in the same order that
     * dealFormula visits them.
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        Formula[] formulas = formulas();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] != null) {
                GeneralUtils.dealBuidExecuteSequence(formulas[i], list, calculator);
            }
        }
        for (int i = 0; i < intervalList.size(); i++) {
            getInterval(i).buidExecuteSequenceList(list, calculator);
        }
    }

    /**
     * Shifts cell references by mod in the range formulas and in every band.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        Formula[] formulas = formulas();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i] != null) {
                formulas[i].modColumnRow(mod);
            }
        }
        for (int i = 0; i < intervalList.size(); i++) {
            getInterval(i).modFormulaString(mod);
        }
    }

    // ------------------------- XML -------------------------

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled; for anything else the method returns at once.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("MeterAttr".equals(tagName)) {
            // Missing attributes fall back to the same defaults the fields start with.
            startValue = readFormula(reader, "startValue", "0");
            endValue = readFormula(reader, "endValue", String.valueOf(DEFAULT_END));
            tickSize = readFormula(reader, "tickSize", String.valueOf(DEFAULT_TICK));
            meterAngle = reader.getAttrAsInt("meterAngle", DEFAULT_ANGLE);
            // Read after meterAngle because it defaults to the angle just read.
            maxArrowAngle = reader.getAttrAsInt("maxArrowAngle", meterAngle);
            designType = reader.getAttrAsInt("designType", DESIGN_AUTO);
            order = reader.getAttrAsInt("order", 0);
            units = reader.getAttrAsString("units", "");
            tickLabelsVisible = reader.getAttrAsBoolean("tickLabelsVisible", true);
        } else if (TextAttr.XML_TAG.equals(tagName)) {
            // Title text, unit format and color scheme are each replaced by a freshly read object.
            titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("Format".equals(tagName)) {
            unitFormat = BaseXMLUtils.readFormat(reader);
        } else if (MapHotAreaColor.XML_TAG.equals(tagName)) {
            hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
        } else if ("IntervalList".equals(tagName)) {
            // Clearing first makes reading replace the bands rather than add to those already
            // present.
            intervalList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only MeterInterval child tags inside IntervalList become bands; other tags
                    // there are skipped.
                    if (reader.isChildNode() && MeterInterval.XML_TAG.equals(reader.getTagName())) {
                        addInterval((MeterInterval) reader.readXMLObject(new MeterInterval()));
                    }
                }
            });
        }
    }

    private static Formula readFormula(XMLableReader reader, String name, String defaultValue) {
        // The attribute's string becomes the formula text unparsed, and a missing attribute uses
        // defaultValue.
        return new Formula(reader.getAttrAsString(name, defaultValue));
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // All content goes inside the MeterStyle tag opened just before.
        writerAttr(writer);
        writer.end();
    }

    /**
     * 写出样式的内容(不含外层标签), 子类在自己的标签中调用
     */
    protected void writerAttr(XMLPrintWriter writer) {
        // Null formulas and units are written as the field defaults, so reading them back gives
        // the same values a fresh object starts with.
        writer.startTAG("MeterAttr")
                .attr("startValue", startValue == null ? "0" : startValue.getContent())
                .attr("endValue", endValue == null ? String.valueOf(DEFAULT_END) : endValue.getContent())
                .attr("tickSize", tickSize == null ? String.valueOf(DEFAULT_TICK) : tickSize.getContent())
                .attr("meterAngle", meterAngle).attr("maxArrowAngle", maxArrowAngle)
                .attr("designType", designType).attr("order", order)
                .attr("units", units == null ? "" : units).attr("tickLabelsVisible", tickLabelsVisible)
                .end();
        if (titleTextAttr != null) {
            titleTextAttr.writeXML(writer);
        }
        if (unitFormat != null) {
            BaseXMLUtils.writeFormat(writer, unitFormat);
        }
        if (hotAreaColor != null) {
            hotAreaColor.writeXML(writer);
        }
        // With no bands, the IntervalList tag is left out, and readXML then keeps whatever list it
        // had.
        if (!intervalList.isEmpty()) {
            writer.startTAG("IntervalList");
            for (int i = 0; i < intervalList.size(); i++) {
                getInterval(i).writeXML(writer);
            }
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof MeterStyle)) {
            return false;
        }
        MeterStyle style = (MeterStyle) ob;
        // Every field takes part, the band list included, compared through ComparatorUtils.equals.
        return style.meterAngle == meterAngle
                && style.maxArrowAngle == maxArrowAngle
                && style.designType == designType
                && style.order == order
                && style.tickLabelsVisible == tickLabelsVisible
                && ComparatorUtils.equals(style.startValue, startValue)
                && ComparatorUtils.equals(style.endValue, endValue)
                && ComparatorUtils.equals(style.tickSize, tickSize)
                && ComparatorUtils.equals(style.units, units)
                && ComparatorUtils.equals(style.unitFormat, unitFormat)
                && ComparatorUtils.equals(style.titleTextAttr, titleTextAttr)
                && ComparatorUtils.equals(style.hotAreaColor, hotAreaColor)
                && ComparatorUtils.equals(style.intervalList, intervalList);
    }

    public Object clone() throws CloneNotSupportedException {
        MeterStyle cloned = (MeterStyle) super.clone();
        // Null formulas stay null in the copy; the others are cloned.
        cloned.startValue = startValue == null ? null : (Formula) startValue.clone();
        cloned.endValue = endValue == null ? null : (Formula) endValue.clone();
        cloned.tickSize = tickSize == null ? null : (Formula) tickSize.clone();
        if (titleTextAttr != null) {
            cloned.titleTextAttr = (TextAttr) titleTextAttr.clone();
        }
        if (unitFormat != null) {
            cloned.unitFormat = (Format) unitFormat.clone();
        }
        if (hotAreaColor != null) {
            cloned.hotAreaColor = (MapHotAreaColor) hotAreaColor.clone();
        }
        // A new list of cloned bands, so adding, removing or editing bands on the copy leaves this
        // style alone.
        cloned.intervalList = new ArrayList();
        for (int i = 0; i < intervalList.size(); i++) {
            cloned.intervalList.add(getInterval(i).clone());
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        // Writes the resolved numbers, fallbacks included, rather than formula text; hotAreaColor
        // is not included.
        js.put("startValue", getStartValueResult());
        js.put("endValue", getEndValueFormula());
        js.put("tickSize", getTickSizeFormula());
        js.put("meterAngle", meterAngle);
        js.put("maxArrowAngle", maxArrowAngle);
        js.put("designType", designType);
        js.put("order", order);
        js.put("units", units);
        js.put("tickLabelsVisible", tickLabelsVisible);
        if (titleTextAttr != null) {
            js.put("titleTextAttr", titleTextAttr.toJSONObject());
        }
        if (unitFormat != null) {
            // The unit format is converted by ChartBaseUtils.format2JS rather than written as
            // text.
            js.put("unitFormat", ChartBaseUtils.format2JS(unitFormat));
        }
        // intervals is always present, as an empty array when there are no bands.
        JSONArray intervals = new JSONArray();
        for (int i = 0; i < intervalList.size(); i++) {
            intervals.put(getInterval(i).toJSONObject());
        }
        js.put("intervals", intervals);
        return js;
    }
}
