package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrMarkerType;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Marker composition.
 */
public class MarkerGlyph extends SpecialGlyph {
	/**
	 * Default serialVersionUID.
	 */
	 private static final long serialVersionUID = 7868484475190979219L;

    /**
     * Bounds are kept as plain doubles. getShape builds a new rectangle on each call, so changing
     * the returned shape does not move the glyph.
     */
    private Marker marker;
    private double x;
	private double y;
	private double width;
	private double height;
    
    /**
     * 1.0 is fully opaque. The value is passed to the SRC_OVER composite in draw, which rejects
     * values outside 0..1 with IllegalArgumentException.
     */
    private float alpha = 1.0f;
    
    /**
     * Constructor.
     */
    public MarkerGlyph() {
        
    }
    
	/**
	 * Constructor.
	 */
    public MarkerGlyph(Marker marker, Color foreground) {
        setMarker(marker);
    }

    /**
	 * Draw the marker at the center of its bounds.
	 * @param g The <code>Graphics</code> to draw the object on.
	 * @param resolution The density resolution, Dot Per Inch.
	 */
	public void draw(Graphics g,int resolution) {
		Graphics2D g2d = (Graphics2D)g;
	    // A glyph without a marker draws nothing.
	    if (getMarker() == null) {
	        return;
	    }
        // Paint and composite are saved so that the alpha composite, and any paint the marker
        // sets, do not carry over to later drawing on the same Graphics.
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
        // The marker is centred in its bounds. For example, bounds (10, 20, 8, 6) paint at (14,
        // 23).
        getMarker().paint(g2d,x+width/2d,y+height/2d);       
        
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
	}

	/**
	 * Get the bounding rectangle of the marker.
	 * @return The bounding rectangle of the marker.
	 */
	public Shape getShape() {
        return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Set the bounding rectangle of the marker.
	 * @param shapeBounds The new bounds.
	 */
	public void setShape(Rectangle2D shapeBounds) {
		x = shapeBounds.getX();
        y = shapeBounds.getY();
        width = shapeBounds.getWidth();
		height = shapeBounds.getHeight();
	}
    
    /**
	 * Set the marker of this glyph.
	 * @param marker The new marker.
	 * @see #getMarker
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	/**
	 * Get current marker of this glyph.
	 * @return The current marker.
	 * @see #setMarker
     */
    public Marker getMarker() {
		return this.marker;
    }	
    
    /**
	 * 设置透明度
	 * @param alpha 透明度
	 * @see #getAlpha() 
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 获取透明度
	 * @return 透明度
	 * @see #setAlpha(float)
     */
    public float getAlpha() {
		return this.alpha;
    }
    
    /**
     * A new marker is created per call, so setting its background colour affects only this glyph.
     * Each condition lookup must return a non-null attribute, or a NullPointerException follows.
     */
    public void dealCondition4Line(ConditionCollection defaultLineCollection, DataPoint dataPoint, Color colors[]){        

        //标记        	
        AttrMarkerType attrMarker = (AttrMarkerType)defaultLineCollection.getDataSeriesCondition(AttrMarkerType.class, dataPoint, null);
        Marker m = MarkerFactory.createMarker(attrMarker.getMarkerType());
        
        this.setMarker(m);
        AttrColor attrLine = 
        	(AttrColor)defaultLineCollection.getDataSeriesCondition(AttrColor.class, dataPoint, colors);
        m.setBackground(ColorBackground.getInstance(attrLine.getSeriesColor()));
        
        AttrAlpha attrAlpha = 
        	(AttrAlpha)defaultLineCollection.getDataSeriesCondition(AttrAlpha.class, dataPoint, null);
        this.setAlpha(attrAlpha.getAlpha());
   }
    
    /**
     * 比较两者是否逻辑相等.
     * @param ob 比较对象.
     * @return 如果相等, 返回true; 否则返回false.
     */
    public boolean equals(Object ob) {
    	// Compares bounds, alpha and marker only; inherited glyph state is not compared here.
    	return ob instanceof MarkerGlyph 
    				&& ((MarkerGlyph)ob).getAlpha() == this.getAlpha()
    				&& ((MarkerGlyph)ob).width == this.width
    				&& ((MarkerGlyph)ob).height == this.height
    				&& ((MarkerGlyph)ob).x == this.x
    				&& ((MarkerGlyph)ob).y == this.y
    				&& ComparatorUtils.equals(((MarkerGlyph)ob).getMarker(), this.getMarker());
    }
   
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = super.toJSONObject();
		js.put("alpha", alpha);
		return js;
	}
    
}
