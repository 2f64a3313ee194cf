/*
 * Area-chart series that draws an extra polyline along the area's top edge, on top of the parent's
 * area glyph and points, and includes it in the series shape, equality and JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 面积图的数据系列: 除了面积(drawImpl)还有面积上沿的折线
 */
public class DataSeries4Area extends DataSeries {

    private static final long serialVersionUID = 2103512284536815183L;

    /**
     * Optional; every use checks it for null.
     */
    private FoldLine topFoldLine;

    public DataSeries4Area() {
    }

    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }

    public FoldLine getTopFoldLine() {
        return topFoldLine;
    }

    public void setTopFoldLine(FoldLine topFoldLine) {
        this.topFoldLine = topFoldLine;
    }

    /**
     * 先画面积, 再画上沿的折线, 最后画数据点
     */
    public void draw(Graphics g, int resolution) {
        // Order matters: the line is drawn over the filled area and the points over both, so later
        // items stay visible.
        if (drawImpl != null) {
            drawImpl.draw(g, resolution);
        }
        if (topFoldLine != null) {
            topFoldLine.draw(g, resolution);
        }
        for (int i = 0; i < getDataPointCount(); i++) {
            getDataPoint(i).draw(g, resolution);
        }
    }

    public Shape getShape() {
        // Relies on the parent's shape being a GeneralPath. The top line's outline is appended
        // unconnected, and a line without a shape adds nothing.
        GeneralPath path = (GeneralPath) super.getShape();
        if (topFoldLine != null && topFoldLine.getShape() != null) {
            path.append(topFoldLine.getShape(), false);
        }
        return path;
    }

    protected String getType() {
        return "DataSeries4Area";
    }

    public boolean equals(Object ob) {
        // Two series are equal only when the parent fields and the top lines both match.
        return ob instanceof DataSeries4Area
                && super.equals(ob)
                && ComparatorUtils.equals(((DataSeries4Area) ob).topFoldLine, topFoldLine);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        if (topFoldLine != null) {
            js.put("topFoldLine", topFoldLine.toJSONObject());
        }
        return js;
    }
}
