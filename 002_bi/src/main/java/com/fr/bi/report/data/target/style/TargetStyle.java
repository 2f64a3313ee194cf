/*
 * Conditional background coloring for target values. parseJSON replaces the condition list from
 * 'conditions', each condition being a half-open range [min, max) with a color. changeCellStyle
 * tests a numeric cell value against the conditions in list order. It applies the first match's
 * color on top of the cell's existing style.
 */
package com.fr.bi.report.data.target.style;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 指标的条件样式：值落在某个范围内时单元格用对应的背景色
 */
public class TargetStyle {

    private List<Condition> conditions = new ArrayList<Condition>();

    /**
     * 读取conditions数组，每项为{min, max, color}，min、max可以没有，color为#RRGGBB
     */
    public void parseJSON(JSONObject jo) throws Exception {
        conditions.clear();
        JSONArray ja = jo.optJSONArray("conditions");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject c = ja.getJSONObject(i);
            Condition condition = new Condition();
            // Missing bounds become infinities, so a condition with only max covers every lower
            // value.
            condition.min = c.has("min") ? c.getDouble("min") : Double.NEGATIVE_INFINITY;
            condition.max = c.has("max") ? c.getDouble("max") : Double.POSITIVE_INFINITY;
            // A malformed color makes Color.decode throw, leaving only the conditions added before
            // it.
            condition.color = Color.decode(c.getString("color"));
            conditions.add(condition);
        }
    }

    /**
     * 按第一个满足的条件改单元格的背景色，值不是数值时不改
     */
    public void changeCellStyle(CBCell cell) {
        if (!(cell.getValue() instanceof Number)) {
            return;
        }
        double value = ((Number) cell.getValue()).doubleValue();
        for (Condition condition : conditions) {
            // Lower bound is inclusive and upper bound exclusive: with ranges [0,10) and [10,20),
            // the value 10 takes the second color.
            if (value >= condition.min && value < condition.max) {
                // A cell without a style starts from the default Style instance.
                Style style = cell.getStyle() == null ? Style.getInstance() : cell.getStyle();
                cell.setStyle(style.deriveBackground(ColorBackground.getInstance(condition.color)));
                return;
            }
        }
    }

    private static class Condition {
        private double min;
        private double max;
        private Color color;
    }
}
