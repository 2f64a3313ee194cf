/*
 * Holds value-axis settings: a log scale and its base, percentage display, a display unit, and an
 * AxisData with custom minimum, maximum and tick units that may be formulas. The formula hooks
 * pass through to AxisData, and initAxisGlyph reads its computed values into a ValueAxisGlyph,
 * setting a custom flag only for each value it finds. Reading lets Axis handle its tags first,
 * then takes the NumberAxisAttr and AxisData tags. Writing emits the same content with no outer
 * tag of its own.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.util.List;

/**
 * 数值坐标轴的设置: 自定义范围(AxisData), 对数刻度, 百分比和显示单位
 */
public abstract class NumberAxis extends Axis {

    private static final long serialVersionUID = 1808391839245463296L;

    /**
     * May be set to null through setAxisData, and every method here checks for null before using
     * it.
     */
    protected AxisData axisData = new AxisData();
    private boolean log = false;
    /**
     * Defaults to 10, which is also the default used when the XML has no logBase attribute.
     */
    private double logBase = 10;
    private boolean percentage = false;
    /**
     * Null by default. writeXML leaves the attribute out when it is null, and readXML reads it
     * back as null.
     */
    private String showUnit;

    public AxisData getAxisData() {
        return axisData;
    }

    public void setAxisData(AxisData axisData) {
        this.axisData = axisData;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public double getLogBase() {
        return logBase;
    }

    public void setLogBase(double logBase) {
        this.logBase = logBase;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * 把设置交给数值轴形体, 自定义的范围是已计算好的公式的值
     */
    public void initAxisGlyph(ValueAxisGlyph valueAxisGlyph) {
        super.initAxisGlyph(valueAxisGlyph);
        valueAxisGlyph.setLog(log);
        valueAxisGlyph.setLogBase(logBase);
        valueAxisGlyph.setPercentage(percentage);
        valueAxisGlyph.setShowUnit(showUnit);
        // The log, percentage and unit settings above are applied even when axisData is null. Only
        // the custom range and units are skipped.
        if (axisData == null) {
            return;
        }
        // When AxisData.number gives null, the custom-minimum flag is left unset on the glyph. The
        // maximum below follows the same rule.
        Number min = AxisData.number(axisData.getMinValue());
        if (min != null) {
            valueAxisGlyph.setCustomMinValue(true);
            valueAxisGlyph.setMinValue(min.doubleValue());
        }
        Number max = AxisData.number(axisData.getMaxValue());
        if (max != null) {
            valueAxisGlyph.setCustomMaxValue(true);
            valueAxisGlyph.setMaxValue(max.doubleValue());
        }
        Number mainUnit = AxisData.number(axisData.getMainUnit());
        // A unit is used only when it is greater than zero, so a main unit of 0 or -5 leaves the
        // flag unset. The BigDecimal is built from the number's text, so a value such as 0.1 stays
        // exactly 0.1 instead of becoming its binary double expansion.
        if (mainUnit != null && mainUnit.doubleValue() > 0) {
            valueAxisGlyph.setCustomMainUnit(true);
            valueAxisGlyph.setMainUnit(new BigDecimal(mainUnit.toString()));
        }
        // The secondary unit uses the same positivity rule but is passed as a plain double.
        Number secUnit = AxisData.number(axisData.getSecUnit());
        if (secUnit != null && secUnit.doubleValue() > 0) {
            valueAxisGlyph.setCustomSecUnit(true);
            valueAxisGlyph.setSecUnit(secUnit.doubleValue());
        }
    }

    /**
     * 计算范围中的公式
     */
    public void dealFormula(Calculator calculator) {
        // Evaluates the formulas held in axisData; initAxisGlyph reads the resulting computed
        // values.
        if (axisData != null) {
            axisData.dealFormula(calculator);
        }
    }

    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (axisData != null) {
            axisData.buidExecuteSequenceList(list, calculator);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (axisData != null) {
            axisData.modFormulaString(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("NumberAxisAttr".equals(tagName)) {
                log = reader.getAttrAsBoolean("log", false);
                // Missing attributes fall back to the field defaults: no log, base 10, no
                // percentage and no unit.
                logBase = reader.getAttrAsDouble("logBase", 10);
                percentage = reader.getAttrAsBoolean("percentage", false);
                showUnit = reader.getAttrAsString("showUnit", null);
            } else if (AxisData.XML_TAG.equals(tagName)) {
                // Replaces axisData with a freshly read object instead of reading into the
                // existing one.
                axisData = (AxisData) reader.readXMLObject(new AxisData());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No outer tag is written here; the content goes straight into whatever tag the caller has
        // opened.
        writeNumberAxisContent(writer);
    }

    /**
     * 写出数值轴的内容(不含外层标签)
     */
    protected void writeNumberAxisContent(XMLPrintWriter writer) {
        super.writeXML(writer);
        // log, logBase and percentage are always written, so reading them back never depends on
        // the defaults.
        writer.startTAG("NumberAxisAttr").attr("log", log).attr("logBase", logBase).attr("percentage", percentage);
        if (showUnit != null) {
            writer.attr("showUnit", showUnit);
        }
        writer.end();
        if (axisData != null) {
            axisData.writeXML(writer);
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof NumberAxis
                && ((NumberAxis) ob).log == log
                && ((NumberAxis) ob).logBase == logBase
                && ((NumberAxis) ob).percentage == percentage
                && ComparatorUtils.equals(((NumberAxis) ob).showUnit, showUnit)
                && ComparatorUtils.equals(((NumberAxis) ob).axisData, axisData)
                && super.equals(ob);
    }

    /**
     * Copies axisData so that edits to the clone's range or units do not reach the original.
     */
    public Object clone() throws CloneNotSupportedException {
        NumberAxis cloned = (NumberAxis) super.clone();
        if (axisData != null) {
            cloned.axisData = (AxisData) axisData.clone();
        }
        return cloned;
    }
}
