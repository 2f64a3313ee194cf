/*
 * Builds and paints a 3D ring from parallel lists of outer and inner cylinder segments. Index i of
 * each list forms one segment, and every visible face is the outer shape minus the inner one. draw
 * paints back walls, then end sides, front walls and finally tops, so later faces cover earlier
 * ones where they overlap. calculateBackHalf and calculateFrontHalf clip each segment to 0–180 or
 * 180–360 degrees. They return a new Ring3D that shares this projection, so the halves can be
 * drawn separately.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 立体圆环: 由若干对(外圆柱, 内圆柱)组成, 每对是圆环的一段. 环面是外圆柱去掉内圆柱.
 */
public class Ring3D extends SpecialGlyph implements Object3D {

    private static final long serialVersionUID = 2553937716183211346L;

    private static final double HALF = 180;
    private static final double ROUND = 360;

    /**
     * addCylinder keeps both lists the same length; every loop indexes innerList by the size of
     * outerList.
     */
    private List outerList = new ArrayList();
    private List innerList = new ArrayList();
    private Projection projection = new Projection();

    public Ring3D() {
    }

    /**
     * 加入一段圆环
     */
    public void addCylinder(Cylinder outer, Cylinder inner) {
        outerList.add(outer);
        innerList.add(inner);
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    private Cylinder outer(int i) {
        return (Cylinder) outerList.get(i);
    }

    private Cylinder inner(int i) {
        return (Cylinder) innerList.get(i);
    }

    private static Shape subtract(Shape a, Shape b) {
        Area area = new Area(a);
        area.subtract(new Area(b));
        return area;
    }

    /**
     * 背面: 外圆柱上半圈的外壁, 以及透过环孔看到的内圆柱下半圈的内壁
     */
    public void drawBack(Graphics2D g2d) {
        for (int i = 0; i < outerList.size(); i++) {
            outer(i).getColorInfo().paint(g2d, outer(i).back());
            // The inner cylinder's front is painted in this first pass, before the outer fronts
            // and the tops, so those later faces cover it where they overlap.
            inner(i).getColorInfo().paint(g2d, inner(i).front());
        }
    }

    /**
     * 正面: 外圆柱下半圈的外壁
     */
    public void drawPositive(Graphics2D g2d) {
        for (int i = 0; i < outerList.size(); i++) {
            outer(i).getColorInfo().paint(g2d, outer(i).front());
        }
    }

    /**
     * 每段两端的侧面(外圆柱的侧面去掉内圆柱的侧面)
     */
    public void drawSide(Graphics2D g2d) {
        for (int i = 0; i < outerList.size(); i++) {
            // Each segment's two end faces are the outer side minus the inner side, coloured with
            // the outer cylinder's colour.
            outer(i).getColorInfo().paint(g2d, subtract(outer(i).getStartSide(), inner(i).getStartSide()));
            outer(i).getColorInfo().paint(g2d, subtract(outer(i).getEndSide(), inner(i).getEndSide()));
        }
    }

    /**
     * 顶面(外圆柱顶面去掉内圆柱顶面)
     */
    public void drawTop(Graphics2D g2d) {
        for (int i = 0; i < outerList.size(); i++) {
            outer(i).getColorInfo().paint(g2d, subtract(outer(i).top(), inner(i).top()));
        }
    }

    private static Cylinder clip(Cylinder cylinder, double low, double high) throws CloneNotSupportedException {
        double start = cylinder.getStart();
        double end = start + cylinder.getExtent();
        // The window is tried shifted by -360, 0 and +360, so segments stored beyond 0..360 still
        // match. For example, a segment from 300 to 400 clipped to 0..180 overlaps only at offset
        // 360, giving start 360 and extent 40.
        for (double offset = -ROUND; offset <= ROUND; offset += ROUND) {
            double a1 = Math.max(start, low + offset);
            double a2 = Math.min(end, high + offset);
            // Only the first overlapping window is returned, so a segment that overlaps two
            // windows keeps just that first piece.
            if (a2 > a1) {
                Cylinder clipped = (Cylinder) cylinder.clone();
                clipped.setStart(a1);
                clipped.setExtent(a2 - a1);
                return clipped;
            }
        }
        // A null result makes calculateHalf drop the whole pair.
        return null;
    }

    private Ring3D calculateHalf(double low, double high) {
        Ring3D half = new Ring3D();
        half.setProjection(projection);
        try {
            for (int i = 0; i < outerList.size(); i++) {
                Cylinder outer = clip(outer(i), low, high);
                Cylinder inner = clip(inner(i), low, high);
                // A pair is kept only when both cylinders overlap the range, which keeps the two
                // lists aligned.
                if (outer != null && inner != null) {
                    half.addCylinder(outer, inner);
                }
            }
        } catch (CloneNotSupportedException e) {
            // If a cylinder cannot be cloned, the pairs collected so far are returned.
            return half;
        }
        return half;
    }

    /**
     * 圆环在上半圈(靠后)的部分
     */
    public Ring3D calculateBackHalf() {
        return calculateHalf(0, HALF);
    }

    /**
     * 圆环在下半圈(靠前)的部分
     */
    public Ring3D calculateFrontHalf() {
        return calculateHalf(HALF, ROUND);
    }

    /**
     * 第一段圆环顶面中线上的点, 没有时为null
     */
    public Point2D getTopCenterPoint() {
        if (outerList.isEmpty()) {
            return null;
        }
        // topCenterPoint给出半径一半处的点; 环面中间在内外半径的平均处, 即两点之和
        Point2D outerPoint = outer(0).topCenterPoint(new Point2D.Double());
        Point2D innerPoint = inner(0).topCenterPoint(new Point2D.Double());
        Point2D center = outer(0).getCenter();
        // For example, with centre (0,0), outer radius 80 and inner radius 40, the points are
        // (40,0) and (20,0). Their sum minus the centre is (60,0), midway between the radii.
        return new Point2D.Double(outerPoint.getX() + innerPoint.getX() - center.getX(),
                outerPoint.getY() + innerPoint.getY() - center.getY());
    }

    public Shape getShape() {
        // The shape is the union of each segment's top ring and front wall; back walls and end
        // sides are not included.
        Area area = new Area();
        for (int i = 0; i < outerList.size(); i++) {
            area.add(new Area(subtract(outer(i).top(), inner(i).top())));
            area.add(new Area(outer(i).front()));
        }
        return area;
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        drawBack(g2d);
        drawSide(g2d);
        drawPositive(g2d);
        drawTop(g2d);
    }

    public boolean equals(Object ob) {
        // The projection is not compared.
        return ob instanceof Ring3D
                && ComparatorUtils.equals(((Ring3D) ob).outerList, outerList)
                && ComparatorUtils.equals(((Ring3D) ob).innerList, innerList);
    }

    public Object clone() throws CloneNotSupportedException {
        Ring3D cloned = (Ring3D) super.clone();
        // Fresh lists are needed because super.clone shares the lists; otherwise addCylinder would
        // append to this ring's lists.
        cloned.outerList = new ArrayList();
        cloned.innerList = new ArrayList();
        for (int i = 0; i < outerList.size(); i++) {
            cloned.addCylinder((Cylinder) outer(i).clone(), (Cylinder) inner(i).clone());
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < outerList.size(); i++) {
            JSONObject pair = new JSONObject();
            pair.put("outer", outer(i).toJSONObject());
            pair.put("inner", inner(i).toJSONObject());
            array.put(pair);
        }
        js.put("cylinders", array);
        return js;
    }
}
