/*
 * A background that fills or outlines a shape with one solid color, and restores the Graphics2D
 * paint afterwards. Instances from getInstance are cached per color in a static map inside a
 * synchronized method, so repeated requests for an equal color share one object. A null color
 * means no background, and nothing is painted. XML reading returns the cached instance for the
 * stored color rather than this object.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

/**
 * BackGround.
 */
public class ColorBackground extends AbstractBackground {
	private static final long serialVersionUID = -6930147321476711514L;

	/**
	 * Keyed by Color, with a null key for the no-color background; it is only accessed inside the
	 * synchronized getInstance.
	 */
	private static Map initializeCBG = new HashMap();
	
    /**
     * 即无颜色背景
     */
    public static ColorBackground getInstance() {
    	return getInstance(null);
    }
    
    public static synchronized ColorBackground getInstance(Color color) {
    	// Color equality compares the RGB value including alpha, so two equal Color objects map to
    	// the same cached background.
    	Object valueBg = initializeCBG.get(color);
    	if (valueBg != null) {
    		return (ColorBackground) valueBg;
    	} else {
    		ColorBackground cbg = new ColorBackground(color);
    		initializeCBG.put(color, cbg);
    		return cbg;
    	}
    }
    
    /**
     * Leaves color null and bypasses the cache, so this creates a separate no-color instance.
     */
    public ColorBackground() {
        
    }
    
    private ColorBackground(Color color) {
        this.color = color;
    }
    
    private Color color = null;
    
    public Color getColor() {
        return color;
    }
    
    /**
     * 画背景
     */
    public void paint(Graphics g, Shape shape) {
        // Color implements Paint, so the color itself is used as the fill paint.
        Paint paint = getColor();
        if (paint != null) {
            
            Graphics2D g2d = (Graphics2D)g;
            Paint originP = g2d.getPaint();
            g2d.setPaint(paint);
            g2d.fill(shape);
            
            g2d.setPaint(originP);
        }
    }
    
    public void drawWithGradientLine(Graphics g, Shape shape) {
    	Paint paint = getColor();
        if (paint != null) {
            
            Graphics2D g2d = (Graphics2D)g;
            Paint originP = g2d.getPaint();
            g2d.setPaint(paint);
            g2d.draw(shape);
            
            g2d.setPaint(originP);
        }
    }
    
    /**
     * 重载equals.
     *
     */
    public boolean equals(Object object) {
        // Equality depends on color only, which matches hashCode below.
        return object instanceof ColorBackground && ComparatorUtils.equals(((ColorBackground)object).color, this.color);
    }
    
    /**
     * 重载hashCode，与equals保持一致.
     */
    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }
    
    /**
     * 返回 HashCode
     */
    public int fixHashCode(int prime) {
        return prime ^ hashCode();
    }
    
    /**
     * 克隆
     * @return cloned
     */
	public Object clone() throws CloneNotSupportedException {
        return (ColorBackground)super.clone();
    }
	
	/**
	 * 转换为JSONObject
	 * @return
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = super.toJSONObject();
		if(color != null){
			js.put("color", StableUtils.javaColor2JSColorWithAlpha(color));
		}
		return js;
	}
	
	public String getBackgroundType(){
		return "ColorBackground";
	}
	/**
	 * 读取背景
	 * 
	 */
	public Background readAdditionalAttr(XMLableReader reader) {
		ColorBackground colorBackground = null;
		// A missing color attribute gives the cached no-color instance; otherwise the color is
		// read, defaulting to black, and the cached instance for that color is returned.
		if(reader.getAttrAsString("color", null) == null){
			colorBackground = ColorBackground.getInstance();
		} else {
			colorBackground = ColorBackground.getInstance(reader.getAttrAsColor("color",
					Color.black));
		}
		return colorBackground;
	}

	public void writeAdditionalAttr(XMLPrintWriter writer) {
		writer.attr("name", "ColorBackground");
		if (this.getColor() != null) {
			// getRGB packs alpha into the top byte, so transparency is kept in the written value.
			writer.attr("color", this.getColor().getRGB());
		}
	}
}
