/*
 * A circle glyph centred at (x, y) whose one shape serves drawing, fill outline and equality, and
 * which is painted by its ColorInfo. clone deep-copies the colour info so a clone can be
 * recoloured on its own. The JSON form adds centre, radius and colour info to the parent's fields.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * 气泡: 以(x, y)为圆心, radius为半径的圆, 按颜色信息填充
 */
public class Bubble extends GeneralGlyph {

    private static final long serialVersionUID = -6337357063208520573L;

    private double x;
    private double y;
    private double radius;
    private ColorInfo colorInfo = new ColorInfo();

    public Bubble(double x, double y, double radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public double getRadius() {
        return radius;
    }

    public Shape getShape() {
        // Builds the bounding box from the centre: x=10, y=20 and radius 5 give the box (5, 15,
        // 10, 10).
        return new Ellipse2D.Double(x - radius, y - radius, radius * 2, radius * 2);
    }

    public Shape getOutline4Fill() {
        return getShape();
    }

    public void draw(Graphics g, int resolution) {
        colorInfo.paint(g, getShape());
    }

    public boolean equals(Object ob) {
        // Coordinates and radius are compared with exact double equality.
        return ob instanceof Bubble
                && ((Bubble) ob).x == x
                && ((Bubble) ob).y == y
                && ((Bubble) ob).radius == radius
                && ComparatorUtils.equals(((Bubble) ob).colorInfo, colorInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        Bubble cloned = (Bubble) super.clone();
        // Without this copy, the clone and the original would share one ColorInfo.
        cloned.colorInfo = (ColorInfo) colorInfo.clone();
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("x", x);
        js.put("y", y);
        js.put("radius", radius);
        js.put("colorInfo", colorInfo.toJSONObject());
        return js;
    }
}
