/*
 * Wraps an arbitrary java.awt.Shape as a glyph, exposing it through getOutline4Fill, while equals,
 * clone and toJSONObject extend the GeneralGlyph versions with the shape; a null shape, as left by
 * the no-argument constructor, is skipped by clone and toJSONObject.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.RectangularShape;

/**
 * 任意形状的一般图形: 用背景填充, 用边框描边
 */
public class ShapeGlyph extends GeneralGlyph {

    private static final long serialVersionUID = -2931524383542843766L;

    private Shape shape;

    public ShapeGlyph() {
    }

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public Shape getOutline4Fill() {
        return shape;
    }

    public boolean equals(Object ob) {
        return ob instanceof ShapeGlyph
                && super.equals(ob)
                && ComparatorUtils.equals(((ShapeGlyph) ob).shape, shape);
    }

    public Object clone() throws CloneNotSupportedException {
        ShapeGlyph cloned = (ShapeGlyph) super.clone();
        if (shape != null) {
            // A RectangularShape clone keeps its class, such as Ellipse2D; any other shape is
            // copied into a new GeneralPath, so the clone's shape can be a different class from
            // the original's.
            cloned.shape = shape instanceof RectangularShape ? (Shape) ((RectangularShape) shape).clone() : new GeneralPath(shape);
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        if (shape != null) {
            // Every shape is converted to a GeneralPath first, so rectangles and ellipses are
            // serialised as paths; with no shape the key is absent.
            js.put("shape", ChartBaseUtils.generalPath2JS(new GeneralPath(shape)));
        }
        return js;
    }
}
