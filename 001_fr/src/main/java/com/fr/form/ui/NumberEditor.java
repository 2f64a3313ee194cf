/*
 * Configures a numeric input field: integer and decimal digit limits, whether decimals and
 * negatives are allowed, a value range, a watermark and a bound value. createJSONConfig and
 * writeXML send the flags, bounds and watermark only when they differ from their defaults
 * (decimals and negatives allowed, a range of plus or minus Double.MAX_VALUE, no watermark).
 * readXML restores the same defaults when attributes are missing. The range setters ignore a bound
 * that would pass the other one, so the order of the two calls matters.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class NumberEditor extends FieldEditor implements WaterMark, DataControl {
    private int maxIntegerLength = 32;
    private int maxDecimalLength = 16;
    private boolean allowDecimals = true;
    private boolean allowNegative = true;
    /**
     * The defaults span the whole double range, which JSON and XML output treat as having no
     * bound.
     */
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;
    /**
     * Starts as an empty value; readXML swaps in a new instance when it meets a widgetValue
     * element.
     */
    private WidgetValue widgetValue = new WidgetValue();
    private String waterMark;

    @Override
    public String getXType() {
        return "number";
    }

    public int[] getValueType() {
        // Builds a new array on each call, so a caller that changes it does not affect later
        // calls.
        return new int[]{0, 2, 3};
    }

    public void setWidgetValue(WidgetValue value) {
        this.widgetValue = value;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void createValueResult(DataControl widget, Calculator widgetCalculator, JSONObject widgetResult, JSONObject attrSourceCache) {
        // Delegates to the shared WidgetValue helper and passes this editor, not the widget
        // argument.
        WidgetValue.createWidgetValueResult(this, widgetCalculator, widgetResult, attrSourceCache);
    }

    public int getMaxIntegerLength() {
        return maxIntegerLength;
    }

    public void setMaxIntegerLength(int maxIntegerLength) {
        this.maxIntegerLength = maxIntegerLength;
    }

    public int getMaxDecimalLength() {
        return maxDecimalLength;
    }

    public void setMaxDecimalLength(int maxDecimalLength) {
        this.maxDecimalLength = maxDecimalLength;
    }

    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        // A minimum above the current maximum is dropped without error. For example, with a
        // maximum of 10, setMinValue(20) leaves the minimum unchanged. To move a range upward, set
        // the maximum first.
        if (minValue > maxValue) {
            return;
        }
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        // Same rule as setMinValue: a maximum below the current minimum is ignored.
        if (maxValue < minValue) {
            return;
        }
        this.maxValue = maxValue;
    }

    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        // Both digit limits are always sent, unlike the flags and bounds below.
        jo.put("maxIntLength",getMaxIntegerLength())
          .put("maxDecLength",getMaxDecimalLength());
        if (!isAllowDecimals()){
            jo.put("allowDecimals", isAllowDecimals());
        }
        if (!isAllowNegative()){
            jo.put("allowNegative", isAllowNegative());
        }
        if (getMinValue() != -Double.MAX_VALUE){
            jo.put("minValue", getMinValue());
        }
        if (getMaxValue() != Double.MAX_VALUE){
            jo.put("maxValue", getMaxValue());
        }
        if (StringUtils.isNotBlank(waterMark)) {
            jo.put("watermark", waterMark);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("NumberAttr")) {
                setMaxIntegerLength(reader.getAttrAsInt("maxIntegerLength", 32));
                setMaxDecimalLength(reader.getAttrAsInt("maxDecimalLength", 16));
                setAllowDecimals(reader.getAttrAsBoolean("allowDecimals", true));
                setAllowNegative(reader.getAttrAsBoolean("allowNegative", true));
                String tmpVal;
                // The minimum is applied before the maximum. Starting from the defaults, reading
                // min 5 and then max 3 keeps min 5 and drops max 3, because 3 < 5.
                // Double.parseDouble throws NumberFormatException on text that is not a number.
                if ((tmpVal = reader.getAttrAsString("minValue", null)) != null) {
                    setMinValue(Double.parseDouble(tmpVal));
                }
                if ((tmpVal = reader.getAttrAsString("maxValue", null)) != null) {
                    setMaxValue(Double.parseDouble(tmpVal));
                }
            } else if ("watermark".equals(nodeName)) {
                setWaterMark(reader.getElementValue());
            } else if ("widgetValue".equals(nodeName)) {
                // A fresh instance is filled from this element, replacing any value read earlier.
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(this.widgetValue);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("NumberAttr");
        // Uses the same defaults as readXML, so an omitted attribute reads back as the same value.
        if (getMaxIntegerLength() != 32) {
            writer.attr("maxIntegerLength", getMaxIntegerLength());
        }
        if (getMaxDecimalLength() != 16) {
            writer.attr("maxDecimalLength", getMaxDecimalLength());
        }
        if (!isAllowDecimals()){
            writer.attr("allowDecimals", isAllowDecimals());
        }
        if (!isAllowNegative()){
            writer.attr("allowNegative", isAllowNegative());
        }
        if (getMinValue() != -Double.MAX_VALUE){
            writer.attr("minValue", getMinValue());
        }
        if (getMaxValue() != Double.MAX_VALUE){
            writer.attr("maxValue", getMaxValue());
        }
        if (StringUtils.isNotBlank(this.waterMark)) {
            // The watermark and the value are written nested inside NumberAttr, which is closed
            // only at the end.
            writer.startTAG("watermark").textNode(this.waterMark).end();
        }
        if (this.widgetValue != null) {
            widgetValue.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        // The bounds are compared with ==, so they must match exactly; widgetValue is not part of
        // the comparison.
        return obj instanceof NumberEditor
                && super.equals(obj)
                && this.maxIntegerLength == ((NumberEditor)obj).maxIntegerLength
                && this.maxDecimalLength == ((NumberEditor)obj).maxDecimalLength
                && this.allowDecimals == ((NumberEditor)obj).allowDecimals
                && this.allowNegative == ((NumberEditor)obj).allowNegative
                && this.minValue == ((NumberEditor)obj).minValue
                && this.maxValue == ((NumberEditor)obj).maxValue
                && ComparatorUtils.equals(this.waterMark, ((NumberEditor) obj).waterMark);
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }
}
