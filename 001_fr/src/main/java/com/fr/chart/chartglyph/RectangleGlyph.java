/*
 * Base for glyphs whose outline is a rectangular bounds. It stores the bounds and a visibility
 * flag, and returns the bounds as both the shape and the fill outline. The bounds start as the
 * shared NULL_SHAPE, an empty Rectangle, and clone copies them.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public abstract class RectangleGlyph extends GeneralGlyph {
    private static final long serialVersionUID = -3506981313101696057L;
    protected boolean visible;

    /**
     * Transient, so the bounds are not serialized. Until setBounds is called, getBounds returns
     * the empty NULL_SHAPE, not null. Passing null to setBounds makes getBounds return null.
     */
    protected transient RectangularShape bounds = NULL_SHAPE;


    /**
     * 设置边界
     *
     * @param bounds RectangularShape
     */
    public void setBounds(RectangularShape bounds) {
        this.bounds = bounds;
    }

    /**
     * 返回边界
     *
     * @return Rectangle2D
     */
    public Rectangle2D getBounds() {
        return bounds == null ? null : bounds.getBounds2D();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public Shape getOutline4Fill() {
        return bounds;
    }

    public Shape getShape() {
        return bounds;
    }

    public boolean equals(Object ob) {
        return (ob instanceof RectangleGlyph) &&
                super.equals(ob) &&
                ComparatorUtils.equals(((RectangleGlyph) ob).getBounds(), this.getBounds()) &&
                ((RectangleGlyph) ob).isVisible() == this.isVisible();
    }

    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph glyph = (RectangleGlyph) super.clone();

        if (bounds != null) {
            // The clone gets its own copy of the bounds, so resizing it leaves the original alone.
            // This holds for the default NULL_SHAPE as well.
            glyph.bounds = (RectangularShape) bounds.clone();
        }

        return glyph;
    }


    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("visible", this.visible);
        return js;
    }

    /**
     * An empty Rectangle used as the default bounds of every instance, so instances share it until
     * setBounds or clone replaces it.
     */
    private static RectangularShape NULL_SHAPE = new Rectangle() {
        private static final long serialVersionUID = -6980848876079559525L;

        // Returns itself, so the bounds it reports are this same shared object.
        public Rectangle2D getBounds2D() {
            return this;
        }
    };

}
