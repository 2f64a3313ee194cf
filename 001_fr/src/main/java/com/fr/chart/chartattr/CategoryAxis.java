/*
 * Builds the category axis glyph: a plain category axis, or a date axis when date is set. Every
 * category's display label is added in index order. A plain axis spans the index range 0 to
 * count-1, while a date axis spans the earliest to the latest category date, measured in seconds.
 * mainType and secondType pass straight to the glyph, and all three settings persist in a
 * CategoryAxisAttr child written before the inherited axis content.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.general.DateUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;

/**
 * 分类坐标轴的设置. 分类是日期时(isDate)生成日期坐标轴, 日期单位为主类型和次类型(1日, 2月, 3年, 4时, 5分, 6秒).
 */
public class CategoryAxis extends Axis {

    private static final long serialVersionUID = 2436391542871418931L;
    public static final String XML_TAG = "CategoryAxis";

    private boolean date = false;
    private int mainType = 1;
    private int secondType = 1;

    public CategoryAxis() {
        this(AxisGlyph.BOTTOM);
    }

    public CategoryAxis(int position) {
        // position is an inherited field. The no-argument constructor puts the axis at the bottom.
        this.position = position;
    }

    public boolean isDate() {
        return date;
    }

    public void setDate(boolean date) {
        this.date = date;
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
     * 生成分类轴(或日期轴)形体, 加入全部分类标签. 日期轴的范围是分类中最早到最晚的日期(以秒计)
     */
    public AxisGlyph createAxisGlyph(ChartData chartData) {
        CategoryAxisGlyph axisGlyph = date ? new DateAxisGlyph() : new CategoryAxisGlyph();
        initAxisGlyph(axisGlyph);
        axisGlyph.setMainType(mainType);
        axisGlyph.setSecondType(secondType);
        // Null data counts as zero categories, and the range code below still yields a valid
        // range.
        int count = chartData == null ? 0 : chartData.getCategoryLabelCount();
        for (int i = 0; i < count; i++) {
            Object label = chartData.getCategoryPresentLabel(i);
            // Null labels become empty strings, so the glyph keeps one label per category index.
            axisGlyph.addCategoryLabel(label == null ? "" : label);
        }
        if (date) {
            // The range starts inverted so the first parsed date sets both ends. -Double.MAX_VALUE
            // is used because Double.MIN_VALUE is the smallest positive double, not the most
            // negative.
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                Date d = DateUtils.object2Date(chartData.getCategoryOriginalLabel(i), true);
                if (d != null) {
                    // Unit 6 is fixed, so the range is always in seconds, whatever mainType and
                    // secondType are.
                    double seconds = ChartBaseUtils.date2Int(d, 6);
                    min = Math.min(min, seconds);
                    max = Math.max(max, seconds);
                }
            }
            // When no category parses as a date, including when there are no categories, min is
            // still above max. Both are then set to the current time, giving a zero-width range.
            if (min > max) {
                min = max = ChartBaseUtils.date2Int(new Date(), 6);
            }
            axisGlyph.initMinMaxValue(min, max);
        } else {
            // Five categories give 0..4. With zero or one category, Math.max keeps the range at
            // 0..0 instead of 0..-1.
            axisGlyph.initMinMaxValue(0, Math.max(0, count - 1));
        }
        return axisGlyph;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "CategoryAxisAttr".equals(reader.getTagName())) {
            date = reader.getAttrAsBoolean("isDate", false);
            mainType = reader.getAttrAsInt("mainType", 1);
            secondType = reader.getAttrAsInt("secondType", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the concrete runtime class name.
        writer.startTAG(XML_TAG).attr("class", getClass().getName());
        writer.startTAG("CategoryAxisAttr").attr("isDate", date).attr("mainType", mainType).attr("secondType", secondType).end();
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof CategoryAxis
                && ((CategoryAxis) ob).date == date
                && ((CategoryAxis) ob).mainType == mainType
                && ((CategoryAxis) ob).secondType == secondType
                && super.equals(ob);
    }
}
