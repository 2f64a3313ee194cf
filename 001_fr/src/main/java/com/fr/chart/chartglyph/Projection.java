/*
 * Projects 3D points onto the plane with an oblique projection. x and y pass through unchanged,
 * and depth z shifts the point along the projection angle by z times the scale. An instance holds
 * only the angle and the scale. It compares, clones and serializes to JSON by those two values.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * 斜投影: 把三维的点投到平面上. 平面坐标即x, y; z轴(深度)朝里, 向里的点按投影角度向右上偏移,
 * 偏移量是深度乘以缩短比例.
 */
public class Projection implements Serializable, Cloneable {

    private static final long serialVersionUID = -3839012694917640425L;

    private static final double DEFAULT_ANGLE = 45;
    private static final double DEFAULT_SCALE = 0.5;

    private double angle = DEFAULT_ANGLE;
    private double scale = DEFAULT_SCALE;

    public Projection() {
    }

    public Projection(double angle, double scale) {
        this.angle = angle;
        this.scale = scale;
    }

    /**
     * 投影角度(度), 0为水平向右, 90为竖直向上
     */
    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * 深度方向的缩短比例
     */
    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * 三维点的投影. z越小越靠里
     */
    public Point2D projectee(double x, double y, double z) {
        double rad = Math.toRadians(angle);
        // A negative z gives a positive depth, which moves the point right and up, since screen y
        // is reduced. For example, angle 45, scale 0.5 and z -10 give depth 5, so the point moves
        // by about (+3.54, -3.54).
        double depth = -z * scale;
        return new Point2D.Double(x + depth * Math.cos(rad), y - depth * Math.sin(rad));
    }

    /**
     * 深度为deepBase时投影后的长度
     */
    public double projecteeDeep(int deepBase) {
        // Only the scale applies here, not the angle; deepBase 20 with the default scale 0.5 gives
        // 10.
        return deepBase * scale;
    }

    public boolean equals(Object ob) {
        return ob instanceof Projection
                && ((Projection) ob).angle == angle
                && ((Projection) ob).scale == scale;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("angle", angle);
        js.put("scale", scale);
        return js;
    }
}
