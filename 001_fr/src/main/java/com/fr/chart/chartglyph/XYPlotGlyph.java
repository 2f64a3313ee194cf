/*
 * Base for scatter and line plots that place points at numeric x positions. Category names are
 * parsed as numbers and mapped through the x axis, and values are mapped through the axis of the
 * point's own series. Axis layout is delegated to the parent's double-axis layout, using the x, y
 * and second axes.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 散点图 和 折线图的基类.
 */
public abstract class XYPlotGlyph extends RectanglePlotGlyph {
    private static final long serialVersionUID = 5533627754305145174L;

    public XYPlotGlyph() {
        super();
    }

    /**
     * fWidth is not used; only the render resolution is passed on.
     */
    public void layoutAxisGlyph(double fWidth, int renderResolution) {
        this.layoutDoubleAxisGlyph(this.getxAxisGlyph(), this.getyAxisGlyph(), this.getSecondAxisGlyph(), renderResolution);
    }

    protected double getStartX(DataPoint dataPoint) {
        Number cateValue = Utils.string2Number(dataPoint.getCategoryName().trim());
        double startX;
        if (cateValue == null) {
            startX = this.getxAxisGlyph().getPoint2D(0.00).getX();//分类名不是数字时从0点开始
        } else {
            startX = this.getxAxisGlyph().getPoint2D(cateValue.doubleValue()).getX();
        }
        return startX;
    }

    protected double getStartY(DataPoint dataPoint) {
        // Adds the axis's top edge to the point's axis-relative y, turning it into a plot
        // coordinate; each series may use its own axis.
        return getSeriesAxisGlyph(dataPoint.getSeriesIndex()).getBounds().getY() + getSeriesAxisGlyph(dataPoint.getSeriesIndex()).getPoint2D(dataPoint.getValue()).getY();
    }

    /**
     * 重写equals
     *
     * @param ob 要比较的对象
     * @return 相等返回true
     */
    public boolean equals(Object ob) {

        return ob instanceof XYPlotGlyph && super.equals(ob);

    }

    /**
     * 克隆方法
     *
     * @return 克隆对象
     * @throws CloneNotSupportedException 如果不支持抛异常
     */
    public Object clone() throws CloneNotSupportedException {
        return (XYPlotGlyph) super.clone();
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject();
    }
}
