/*
 * Models one slice of a 3D pie as a sector of a flattened cylinder and turns it into Java2D shapes
 * for painting and hit areas. Every shape comes from the same inputs: the top-face center (x, y),
 * the radius, the thickness deep, the span [start, start + extent] in degrees, and the projection,
 * which sets how much the top ellipse is squashed. The walls are the slice's rim, clipped to the
 * front half-circle or the back half-circle. draw paints back wall, both cut sides, front wall and
 * top, in that order, so nearer faces cover farther ones. CylinderSide lets callers sort the cut
 * sides of several slices from back to front.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * 立体饼的一块(圆柱的一个扇形): 圆心(x, y)在顶面, 半径radius, 厚度deep, 从start起逆时针扫过extent度.
 * 顶面按投影压扁成椭圆, 底面在顶面下方deep处. 正面是下半圈(180~360度)的外壁, 背面是上半圈的外壁.
 */
public class Cylinder extends SpecialGlyph implements Object3D {

    private static final long serialVersionUID = -4052733416711221599L;

    private static final double HALF = 180;
    private static final double ROUND = 360;
    /**
     * Lower bound on the ellipse's height-to-width ratio, so a steep projection cannot flatten the
     * top face to a line or turn it inside out.
     */
    private static final double MIN_RATIO = 0.2;

    private double x;
    private double y;
    private double z;
    private double deep;
    private double radius;
    private double start;
    private double extent;
    private Projection projection = new Projection();
    private ColorInfo colorInfo = new ColorInfo();

    public Cylinder(int z, double deep, double radius) {
        this.z = z;
        this.deep = deep;
        this.radius = radius;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * 顶面圆心
     */
    public Point2D getCenter() {
        return new Point2D.Double(x, y);
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getStart() {
        return start;
    }

    public void setExtent(double extent) {
        this.extent = extent;
    }

    public double getExtent() {
        return extent;
    }

    public double getRadius() {
        return radius;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    /**
     * 一次设置圆心, 起始角度, 扫过角度和投影
     */
    public void setAttrbute(double x, double y, double start, double extent, Projection projection) {
        this.x = x;
        this.y = y;
        this.start = start;
        this.extent = extent;
        this.projection = projection;
    }

    /**
     * 顶面椭圆的纵横比
     */
    private double ratio() {
        // Example: scale 0.5 and angle 30 give 1 - 0.5 * 0.5 = 0.75, while scale 2 and angle 90
        // give -1, which is clamped up to MIN_RATIO.
        double r = 1 - projection.getScale() * Math.sin(Math.toRadians(projection.getAngle()));
        return Math.max(MIN_RATIO, Math.min(1, r));
    }

    /**
     * Builds an arc on the ellipse centered at (x, centerY), with horizontal radius radius and
     * vertical radius radius * ratio(). Arc2D angles are in degrees, counterclockwise, with 90 at
     * the top of the screen.
     */
    private Arc2D arc(double centerY, double from, double angle, int type) {
        double h = radius * ratio();
        return new Arc2D.Double(x - radius, centerY - h, radius * 2, h * 2, from, angle, type);
    }

    /**
     * 顶面
     */
    public Arc2D top() {
        return arc(y, start, extent, Arc2D.PIE);
    }

    /**
     * 底面
     */
    public Shape bottom() {
        return arc(y + deep, start, extent, Arc2D.PIE);
    }

    /**
     * 外壁在[from, to]角度范围内的部分
     */
    private Shape wall(double from, double to) {
        // Clips the slice's span to [from, to]. For start 100 and extent 150 against the front
        // range [180, 360], this gives a1 = 180 and a2 = 250.
        double a1 = Math.max(start, from);
        double a2 = Math.min(start + extent, to);
        GeneralPath path = new GeneralPath();
        // No overlap yields an empty path rather than null, so callers can append the result
        // without checking.
        if (a2 <= a1) {
            return path;
        }
        Arc2D topArc = arc(y, a1, a2 - a1, Arc2D.OPEN);
        // The bottom arc runs backwards from a2 to a1, so when joined to the end of the top arc
        // the outline goes once around the band without crossing itself.
        Arc2D bottomArc = arc(y + deep, a2, a1 - a2, Arc2D.OPEN);
        path.append(topArc, false);
        path.append(bottomArc, true);
        path.closePath();
        return path;
    }

    private Shape wallInRange(double low, double high) {
        GeneralPath path = new GeneralPath();
        // Tries the range shifted by -360, 0 and +360 because start + extent may lie outside [0,
        // 360]. For start 300 and extent 100, the back range [0, 180] only meets the slice after
        // the +360 shift, as [360, 400].
        for (double offset = -ROUND; offset <= ROUND; offset += ROUND) {
            path.append(wall(low + offset, high + offset), false);
        }
        return path;
    }

    /**
     * 正面(下半圈)的外壁
     */
    public Shape front() {
        return wallInRange(HALF, ROUND);
    }

    /**
     * 背面(上半圈)的外壁
     */
    public Shape back() {
        return wallInRange(0, HALF);
    }

    /**
     * Quadrilateral from the top center out to the rim point at the given angle, then straight
     * down by deep. The y term uses minus sine because screen y grows downward.
     */
    private Shape side(double angle) {
        double rad = Math.toRadians(angle);
        double h = radius * ratio();
        float ex = (float) (x + radius * Math.cos(rad));
        float ey = (float) (y - h * Math.sin(rad));
        GeneralPath path = new GeneralPath();
        path.moveTo((float) x, (float) y);
        path.lineTo(ex, ey);
        path.lineTo(ex, (float) (ey + deep));
        path.lineTo((float) x, (float) (y + deep));
        path.closePath();
        return path;
    }

    /**
     * 起始边的侧面
     */
    public Shape getStartSide() {
        return side(start);
    }

    /**
     * 结束边的侧面
     */
    public Shape getEndSide() {
        return side(start + extent);
    }

    /**
     * 顶面中线上, 离圆心一半半径处的点(放标签用). centerPoint为饼所在区域的中心, 只在圆心未设置时使用
     */
    public Point2D topCenterPoint(Point2D centerPoint) {
        // Both coordinates fall back together, so a center of exactly (0, 0) is treated as unset.
        double cx = x == 0 && y == 0 ? centerPoint.getX() : x;
        double cy = x == 0 && y == 0 ? centerPoint.getY() : y;
        double rad = Math.toRadians(start + extent / 2);
        // The point sits half a radius out along the slice's middle angle, with the vertical
        // offset squashed by ratio() like the top face.
        return new Point2D.Double(cx + radius / 2 * Math.cos(rad), cy - radius * ratio() / 2 * Math.sin(rad));
    }

    /**
     * 顶面与正面外壁
     */
    public Shape getShape() {
        GeneralPath path = new GeneralPath(top());
        path.append(front(), false);
        return path;
    }

    /**
     * 依次画背面, 侧面, 正面和顶面
     */
    public void draw(Graphics g, int resolution) {
        // A zero-extent slice paints nothing, not even its side faces.
        if (extent == 0) {
            return;
        }
        colorInfo.paint(g, back());
        colorInfo.paint(g, getStartSide());
        colorInfo.paint(g, getEndSide());
        colorInfo.paint(g, front());
        colorInfo.paint(g, top());
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof Cylinder)) {
            return false;
        }
        Cylinder c = (Cylinder) ob;
        return c.x == x && c.y == y && c.z == z && c.deep == deep && c.radius == radius
                && c.start == start && c.extent == extent
                && ComparatorUtils.equals(c.projection, projection)
                && ComparatorUtils.equals(c.colorInfo, colorInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        Cylinder cloned = (Cylinder) super.clone();
        // projection and colorInfo are cloned, so the copy's projection and colors can change
        // without affecting this slice.
        cloned.projection = (Projection) projection.clone();
        cloned.colorInfo = (ColorInfo) colorInfo.clone();
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("x", x);
        js.put("y", y);
        js.put("deep", deep);
        js.put("radius", radius);
        js.put("start", start);
        js.put("extent", extent);
        js.put("projection", projection.toJSONObject());
        js.put("colorInfo", colorInfo.toJSONObject());
        return js;
    }

    /**
     * 圆柱的一个侧面(起始边或结束边), 按画的先后排序: 越靠后(侧面外端越靠上)的越先画
     */
    public static class CylinderSide implements Comparable {

        Cylinder cylinder;
        boolean isStart;

        public CylinderSide(Cylinder cylinder, boolean isStart) {
            this.cylinder = cylinder;
            this.isStart = isStart;
        }

        private double depth() {
            // Depth is minus the sine of the edge angle. An edge at 90 degrees (pointing up,
            // toward the back) has depth -1 and sorts before an edge at 270 with depth 1, so an
            // ascending sort gives back-to-front drawing order.
            double angle = isStart ? cylinder.start : cylinder.start + cylinder.extent;
            return -Math.sin(Math.toRadians(angle));
        }

        public int compareTo(Object o) {
            return Double.compare(depth(), ((CylinderSide) o).depth());
        }
    }
}
