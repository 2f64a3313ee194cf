/*
 * A category axis on which category i sits at value i. Labels are kept in insertion order, and the
 * range is set from category indices with a main unit of 1. Tick count, unit length and arrow
 * position shift by one slot depending on whether points are drawn between ticks or on them. Label
 * text is found by rounding a value to an index and formatting non-string labels with the axis
 * format. mainType and secondType are only stored, compared and cloned here.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类坐标轴: 第i个分类对应值i. 数据点画在两个刻度之间(柱形图)或刻度上(折线图).
 * 日期分类时, 日期的单位由主类型和次类型决定(1日, 2月, 3年, 4时, 5分, 6秒).
 */
public class CategoryAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = -7541893207155733402L;

    /**
     * An entry's index in this list is its axis value. Null entries are shown as empty text.
     */
    protected List categoryLabelList = new ArrayList();
    private int mainType = 1;
    private int secondType = 1;

    public CategoryAxisGlyph() {
        setPosition(BOTTOM);
    }

    /**
     * 加入一个分类标签
     */
    public void addCategoryLabel(Object label) {
        categoryLabelList.add(label);
    }

    public int getCategoryCount() {
        return categoryLabelList.size();
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getSecondType() {
        return secondType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    /**
     * 分类轴的范围就是分类的序号, 从autoMin到autoMax
     */
    public void initMinMaxValue(double autoMin, double autoMax) {
        minValue = autoMin;
        // maxValue is never below minValue, so an inverted range collapses to a single category.
        maxValue = Math.max(autoMin, autoMax);
        setMainUnit(1);
    }

    /**
     * 标签在刻度之间时, 最后一个分类也占一格; 在刻度上时少一格
     */
    protected int tickNumberChangeUponLabelLocation() {
        return isDrawBetweenTick() ? 0 : -1;
    }

    protected void calculateAxisLengthUnit() {
        // Example: categories 0..4 drawn between ticks give 5 slots, so an axisLength of 500 gives
        // a unitLength of 100; drawn on ticks they give 4 slots and 125. A single category drawn
        // on ticks gives 0 slots, which falls back to 1 instead of dividing by zero.
        double tickNumber = maxValue - minValue + 1 + tickNumberChangeUponLabelLocation();
        unitLength = tickNumber <= 0 ? 1 : axisLength / tickNumber;
    }

    public double getArrowValue() {
        // The arrow is one slot past the last category when points are drawn between ticks, and on
        // the last category otherwise.
        return maxValue + 1 + tickNumberChangeUponLabelLocation();
    }

    protected List getTickValues() {
        // One tick per category step, from minValue up to the arrow value.
        return createValueList(minValue, getArrowValue(), 1);
    }

    protected String getLabelText(double value) {
        // Rounding maps 2.4 to category 2 and 2.5 to 3. Indices outside the list, such as the
        // arrow slot, give empty text.
        int index = (int) Math.round(value);
        if (index < 0 || index >= categoryLabelList.size()) {
            return "";
        }
        Object label = categoryLabelList.get(index);
        if (label == null) {
            return "";
        }
        // String labels are shown as they are even when a format is set.
        return format != null && !(label instanceof String) ? format.format(label) : label.toString();
    }

    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }

    public boolean equals(Object ob) {
        return ob instanceof CategoryAxisGlyph
                && ((CategoryAxisGlyph) ob).categoryLabelList.equals(categoryLabelList)
                && ((CategoryAxisGlyph) ob).mainType == mainType
                && ((CategoryAxisGlyph) ob).secondType == secondType
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        CategoryAxisGlyph cloned = (CategoryAxisGlyph) super.clone();
        // The list itself is copied, so adding labels to the clone leaves the original unchanged.
        // The label objects are shared.
        cloned.categoryLabelList = new ArrayList(categoryLabelList);
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        JSONArray labels = new JSONArray();
        for (int i = 0; i < categoryLabelList.size(); i++) {
            // Writes the displayed, formatted text rather than the raw label objects.
            labels.put(getLabelText(i));
        }
        js.put("categoryLabels", labels);
        return js;
    }
}
