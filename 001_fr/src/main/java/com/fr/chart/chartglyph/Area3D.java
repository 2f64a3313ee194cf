/*
 * Draws an area as a 3D slab: a flat outline built with moveTo, lineTo and closePath is projected
 * at depth z for the front face and at z - deep for the back face. draw paints the back face, then
 * side strips along the first topSize points, a strip for the segment right after them, a left
 * strip when isFirst is set, and finally the front face, so later parts cover earlier ones. Side
 * strips use a darker series colour that is restored before the front face is painted.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrColor;
import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 立体面积: 平面上的一个面积(路径)在深度z处, 厚度为deep. 路径的前topSize个点是上沿, 其余是下沿.
 * 画的顺序: 背面, 上沿的面, 右侧面, 正面.
 */
public class Area3D extends GeneralGlyph implements Object3D {

    private static final long serialVersionUID = 7093840135263052311L;

    /**
     * Depth of the front face; the back face lies at z - deep.
     */
    private double z;
    private double deep;
    private int topSize;
    private boolean isFirst = false;
    /**
     * Outline points as Point2D.Float; moveTo clears the list, so only the most recent outline is
     * kept.
     */
    private List points = new ArrayList();
    private Projection projection = new Projection();
    private ColorInfo colorInfo = new ColorInfo();

    public Area3D(double z, double deep) {
        this.z = z;
        this.deep = deep;
    }

    public void moveTo(float x, float y) {
        points.clear();
        points.add(new Point2D.Float(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(new Point2D.Float(x, y));
    }

    /**
     * 路径已闭合(点列表的首尾相连)
     */
    public void closePath() {
        // The first point is appended only when there are at least two points and the last one
        // differs, so repeated calls add nothing; e.g. A, B, C becomes A, B, C, A.
        if (points.size() > 1 && !points.get(0).equals(points.get(points.size() - 1))) {
            points.add(points.get(0));
        }
    }

    /**
     * 上沿的点数
     */
    public void setTopSize(int topSize) {
        this.topSize = topSize;
    }

    /**
     * 最前面的系列, 要画出左侧面
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    private GeneralPath face(double depth) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.size(); i++) {
            Point2D p = (Point2D) points.get(i);
            // Each outline point is mapped through the projection at the given depth.
            Point2D q = projection.projectee(p.getX(), p.getY(), depth);
            if (i == 0) {
                path.moveTo((float) q.getX(), (float) q.getY());
            } else {
                path.lineTo((float) q.getX(), (float) q.getY());
            }
        }
        path.closePath();
        return path;
    }

    /**
     * Builds one side strip for edge a to b: two corners at the front depth z and two at the back
     * depth z - deep.
     */
    private GeneralPath quad(Point2D a, Point2D b) {
        GeneralPath path = new GeneralPath();
        Point2D p1 = projection.projectee(a.getX(), a.getY(), z);
        Point2D p2 = projection.projectee(b.getX(), b.getY(), z);
        Point2D p3 = projection.projectee(b.getX(), b.getY(), z - deep);
        Point2D p4 = projection.projectee(a.getX(), a.getY(), z - deep);
        path.moveTo((float) p1.getX(), (float) p1.getY());
        path.lineTo((float) p2.getX(), (float) p2.getY());
        path.lineTo((float) p3.getX(), (float) p3.getY());
        path.lineTo((float) p4.getX(), (float) p4.getY());
        path.closePath();
        return path;
    }

    public Shape getShape() {
        GeneralPath shape = face(z);
        // Both faces go into one path as separate subpaths, since connect is false.
        shape.append(face(z - deep), false);
        return shape;
    }

    public Shape getOutline4Fill() {
        return face(z);
    }

    public void draw(Graphics g, int resolution) {
        // Fewer than two points give no edge, so nothing is drawn.
        if (points.size() < 2) {
            return;
        }
        colorInfo.paint(g, face(z - deep));
        AttrColor attrColor = colorInfo.getSeriesAttrColor();
        Color color = attrColor == null ? null : attrColor.getSeriesColor();
        if (color != null) {
            // The series colour is darkened only for the side strips, and is restored further down
            // before the front face.
            attrColor.setSeriesColor(color.darker());
        }
        // topSize is clamped to the point count; e.g. topSize 3 with 6 points paints strips 0-1
        // and 1-2 here, then strip 2-3 below.
        int count = Math.min(topSize, points.size());
        for (int i = 0; i < count - 1; i++) {
            colorInfo.paint(g, quad((Point2D) points.get(i), (Point2D) points.get(i + 1)));
        }
        // This needs count < size so that points[count] exists; when the top edge covers every
        // point, no extra strip is painted.
        if (count > 0 && count < points.size()) {
            colorInfo.paint(g, quad((Point2D) points.get(count - 1), (Point2D) points.get(count)));
        }
        if (isFirst && points.size() > 1) {
            // After closePath the last point repeats the first, so size - 2 is the last distinct
            // point; for A, B, C, D, A the strip runs from D to A.
            colorInfo.paint(g, quad((Point2D) points.get(points.size() - 2), (Point2D) points.get(0)));
        }
        if (color != null) {
            attrColor.setSeriesColor(color);
        }
        colorInfo.paint(g, face(z));
    }

    public boolean equals(Object ob) {
        return ob instanceof Area3D
                && ((Area3D) ob).z == z
                && ((Area3D) ob).deep == deep
                && ((Area3D) ob).topSize == topSize
                && ((Area3D) ob).isFirst == isFirst
                && ComparatorUtils.equals(((Area3D) ob).points, points)
                && ComparatorUtils.equals(((Area3D) ob).projection, projection)
                && ComparatorUtils.equals(((Area3D) ob).colorInfo, colorInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        Area3D cloned = (Area3D) super.clone();
        // The list is copied, but the point objects in it are shared, while projection and
        // colorInfo are cloned.
        cloned.points = new ArrayList(points);
        cloned.projection = (Projection) projection.clone();
        cloned.colorInfo = (ColorInfo) colorInfo.clone();
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        // The JSON carries z, deep, topSize, the projection and the colour info on top of the base
        // content.
        JSONObject js = super.toJSONObject();
        js.put("z", z);
        js.put("deep", deep);
        js.put("topSize", topSize);
        js.put("projection", projection.toJSONObject());
        js.put("colorInfo", colorInfo.toJSONObject());
        return js;
    }
}
