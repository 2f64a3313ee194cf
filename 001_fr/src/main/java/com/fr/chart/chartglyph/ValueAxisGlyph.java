/*
 * Computes and draws a numeric axis: initMinMaxValue fixes minValue, maxValue, the main unit and
 * the secondary unit from the data range while honouring custom values, and getTickValues,
 * getPoint2D and getLabelText then work from that range. Alert lines live in a list that links
 * each one back to this axis; they are drawn after the axis and cloned, compared and serialised
 * with it.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 数值坐标轴: 按数据自动(或按设置)确定最小值, 最大值和主刻度单位. 支持对数刻度和百分比.
 * 对数刻度时, 坐标轴内部的最小最大值和刻度都是以底数为底的指数.
 */
public class ValueAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = 2920813815946734104L;

    /**
     * Target number of main intervals; it also divides the main unit into secondary units.
     */
    private static final int PREFERRED_TICK_COUNT = 5;
    /**
     * Multipliers of a power of ten that niceUnit may choose, tried in ascending order.
     */
    private static final double[] NICE_STEPS = new double[]{1, 2, 2.5, 5, 10};

    private boolean log = false;
    private double logBase = 10;
    private boolean percentage = false;
    private boolean alignZeroValue = false;
    private List alertValues = new ArrayList();
    protected double axisGridLength;
    protected double alertLabelWidth;

    public ValueAxisGlyph() {
        setPosition(LEFT);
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

    /**
     * 双值轴时, 两个值轴的零值是否对齐
     */
    public boolean isAlignZeroValue() {
        return alignZeroValue;
    }

    public void setAlignZeroValue(boolean alignZeroValue) {
        this.alignZeroValue = alignZeroValue;
    }

    /**
     * 坐标轴的刻度在垂直方向上所占的长度(范围图用)
     */
    public void setAxisGridLength(double axisGridLength) {
        this.axisGridLength = axisGridLength;
    }

    public double getAxisGridLength() {
        return axisGridLength;
    }

    public void addAlertValue(ChartAlertValueGlyph alertValue) {
        // The back-reference is set before storing, and clone relies on this method so that cloned
        // alerts point at the cloned axis.
        alertValue.setAxisGlyph(this);
        alertValues.add(alertValue);
    }

    /**
     * 警戒线
     */
    public ChartAlertValueGlyph[] getAlertValues() {
        return (ChartAlertValueGlyph[]) alertValues.toArray(new ChartAlertValueGlyph[alertValues.size()]);
    }

    /**
     * 计算警戒线标签的最大宽度, 画警戒线标签时据此留出位置
     */
    protected void dealAlertLabelWidth(int resolution) {
        // Reset first so an empty list leaves a width of 0 rather than a stale value.
        alertLabelWidth = 0;
        for (int i = 0; i < alertValues.size(); i++) {
            ChartAlertValueGlyph alert = (ChartAlertValueGlyph) alertValues.get(i);
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(alert.getText(), getTextAttr(), resolution);
            alertLabelWidth = Math.max(alertLabelWidth, dim.getWidth());
        }
    }

    private double toAxisValue(double value) {
        if (!log) {
            return value;
        }
        // Positive values become logarithms in logBase, e.g. 1000 in base 10 gives about 3; zero
        // and negatives map to the current minValue, the bottom of the axis.
        return value > 0 ? Math.log(value) / Math.log(logBase) : minValue;
    }

    public void initMinMaxValue(double autoMin, double autoMax) {
        if (log) {
            initLogMinMax(autoMin, autoMax);
            return;
        }
        // Automatic bounds always reach 0: data 3..47 gives a range of 0..47.
        double min = isCustomMinValue() ? minValue : Math.min(0, autoMin);
        double max = isCustomMaxValue() ? maxValue : Math.max(0, autoMax);
        // An empty or inverted range is widened to five units, e.g. data that is all 0 gives 0..5.
        if (max <= min) {
            max = min + (isCustomMainUnit() ? getMainUnit() : 1) * PREFERRED_TICK_COUNT;
        }
        if (!isCustomMainUnit()) {
            // Example: range 0..47 gives a step of 9.4, which niceUnit raises to 10.
            setMainUnit(niceUnit((max - min) / PREFERRED_TICK_COUNT));
        }
        double unit = getMainUnit();
        if (!isCustomMinValue()) {
            // Only automatic bounds snap outward to multiples of the unit, so 0..47 with unit 10
            // becomes 0..50 and data -12..30 starts at -20.
            min = Math.floor(min / unit) * unit;
        }
        if (!isCustomMaxValue()) {
            max = Math.ceil(max / unit) * unit;
            if (max <= min) {
                max = min + unit;
            }
        }
        if (!isCustomSecUnit()) {
            // The automatic secondary unit is a fifth of the main unit, 2 for unit 10.
            setSecUnit(unit / PREFERRED_TICK_COUNT);
        }
        minValue = min;
        maxValue = max;
    }

    private void initLogMinMax(double autoMin, double autoMax) {
        // Non-positive data bounds fall back to exponent 0 for the minimum and 1 for the maximum;
        // data 3..470 in base 10 gives exponents 0..3.
        double min = isCustomMinValue() ? minValue : Math.floor(toAxisValue(autoMin > 0 ? autoMin : 1));
        double max = isCustomMaxValue() ? maxValue : Math.ceil(toAxisValue(autoMax > 0 ? autoMax : logBase));
        if (max <= min) {
            max = min + 1;
        }
        if (!isCustomMainUnit()) {
            // The automatic unit is one power of logBase; the secondary unit is not touched here.
            setMainUnit(1);
        }
        minValue = min;
        maxValue = max;
    }

    /**
     * 取不小于step的"整齐"步长: 1, 2, 2.5, 5乘以10的幂
     */
    private static double niceUnit(double step) {
        // Zero, negative, NaN or infinite steps fall back to 1.
        if (step <= 0 || Double.isNaN(step) || Double.isInfinite(step)) {
            return 1;
        }
        // Largest power of ten not above step, e.g. 0.1 for 0.27.
        double magnitude = Math.pow(10, Math.floor(Math.log(step) / Math.log(10)));
        for (int i = 0; i < NICE_STEPS.length; i++) {
            // The small tolerance lets a step that floating-point error pushes just past a nice
            // value still take that value; 0.27 tries 0.1, 0.2 and 0.25, then takes 0.5.
            if (NICE_STEPS[i] * magnitude >= step - 1e-12) {
                // Rounding to three significant digits removes floating-point noise left by the
                // multiplication.
                return new BigDecimal(NICE_STEPS[i] * magnitude).round(new java.math.MathContext(3)).doubleValue();
            }
        }
        return 10 * magnitude;
    }

    /**
     * 零在范围内时交叉于零, 否则交叉于离零最近的一端
     */
    public double getCrossValue() {
        // Examples: range -20..30 crosses at 0, 5..50 at 5, -50..-5 at -5; a log axis always
        // crosses at its minimum exponent.
        if (log || minValue > 0) {
            return minValue;
        }
        return maxValue < 0 ? maxValue : 0;
    }

    public Point2D getPoint2D(double value) {
        // Callers pass data units, so log mode converts them to exponents before the superclass
        // maps them.
        return super.getPoint2D(log ? toAxisValue(value) : value);
    }

    protected List getTickValues() {
        // Ticks run from minValue to maxValue in main units and stay in axis space, so log ticks
        // are exponents.
        return createValueList(minValue, maxValue, getMainUnit());
    }

    /**
     * 刻度值的标签: 对数刻度显示底数的幂, 百分比按百分比显示, 否则按格式或常规数字显示
     */
    protected String getLabelText(double value) {
        // Tick values go back to data units first: exponent 2 in base 10 labels as 100. A set
        // format wins over percentage, which shows 0.256 as 25.6%.
        double realValue = log ? Math.pow(logBase, value) : value;
        if (format != null) {
            return format.format(new Double(realValue));
        }
        if (percentage) {
            return new DecimalFormat("#.##%").format(realValue);
        }
        return ChartBaseUtils.generalFormat(realValue);
    }

    /**
     * 画坐标轴, 然后画警戒线
     */
    public void draw(Graphics g, int resolution) {
        super.draw(g, resolution);
        // Alert lines are drawn after the axis so they paint over it.
        for (int i = 0; i < alertValues.size(); i++) {
            ((ChartAlertValueGlyph) alertValues.get(i)).draw(g, resolution);
        }
    }

    public String getJSAxisType() {
        return "ValueAxisGlyph";
    }

    public boolean equals(Object ob) {
        // Alert lists compare element by element, in order.
        return ob instanceof ValueAxisGlyph
                && ((ValueAxisGlyph) ob).log == log
                && ((ValueAxisGlyph) ob).logBase == logBase
                && ((ValueAxisGlyph) ob).percentage == percentage
                && ((ValueAxisGlyph) ob).alignZeroValue == alignZeroValue
                && ((ValueAxisGlyph) ob).alertValues.equals(alertValues)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        ValueAxisGlyph cloned = (ValueAxisGlyph) super.clone();
        // A fresh list replaces the one shared by super.clone(), and each alert is cloned and
        // re-added so it points at this clone.
        cloned.alertValues = new ArrayList();
        for (int i = 0; i < alertValues.size(); i++) {
            cloned.addAlertValue((ChartAlertValueGlyph) ((ChartAlertValueGlyph) alertValues.get(i)).clone());
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("isLog", log);
        js.put("logBase", logBase);
        js.put("isPercentage", percentage);
        js.put("alignZeroValue", alignZeroValue);
        // crossValue is derived from the current range, so it reflects initMinMaxValue only once
        // that has run; alertValues is omitted when the list is empty.
        js.put("crossValue", getCrossValue());
        if (!alertValues.isEmpty()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < alertValues.size(); i++) {
                array.put(((ChartAlertValueGlyph) alertValues.get(i)).toJSONObject());
            }
            js.put("alertValues", array);
        }
        return js;
    }
}
