/*
 * Stores how one legend icon looks (line style, fill background, optional marker and opacity),
 * paints it, and saves or restores it as XML or JSON. paint() draws a horizontal line through the
 * middle of the icon and a centred marker, and fills the whole square with the background only
 * when neither is drawn. readXML() is called once per child node, and writeXML() writes the same
 * Attr, Background and Marker children inside a LineMarkerIcon tag.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/*
 * 线条和图例
 */
public class LineMarkerIcon implements XMLable {
	/**
	 * serialVersionUID = -888457366895932017L;
	 */
	private static final long serialVersionUID = -888457366895932017L;
	public static final String XML_TAG = "LineMarkerIcon";
	/**
	 * Zero means no line; any other value is passed to GraphHelper.getStroke as the stroke style.
	 */
	private int lineStyle = 0;
	private Background background;
	private Marker marker = null;
	/**
	 * Used as the SRC_OVER opacity in paint(); AlphaComposite.getInstance throws
	 * IllegalArgumentException outside 0.0 to 1.0.
	 */
	private float alpha = 1.0f;
	
	public LineMarkerIcon() {
		
	}
	
	public LineMarkerIcon(Background background, int lineStyle, Marker marker) {
		setBackground(background);
		setLineStyle(lineStyle);
		setMarker(marker);
	}
		
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}


	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}
	
	public void setBackground(Background background) {
		this.background = background;
	}
	
	public Background getBackground() {
		return background;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}
	
	public int getLineStyle() {
		return lineStyle;
	}
	   
	/**
	 * 按透明度绘制图例图标：线条、标记，或者都没有时的背景
	 * @param g
	 * @param iconSize
	 */
    public void paint(Graphics g, int iconSize) {
	    Graphics2D g2d = (Graphics2D) g;
	    Paint oldPaint = g2d.getPaint();
	    Composite oldComposite = g2d.getComposite();
	    // The previous composite and paint are saved above and put back at the end, so the alpha
	    // does not leak into later drawing on the same Graphics.
	    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
	    //图例区域是否要画背景，如果图例里面有线条或者标示，则不画
	    boolean drawBackground = true;
	    
	    // A line needs both a non-zero style and a background, because the background supplies the
	    // line's colour or gradient. With iconSize 12 the line runs from (0,6) to (12,6).
	    if (getLineStyle() != 0 && background != null) {		    
		    Stroke oldStroke = g2d.getStroke();
		    g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
		    background.drawWithGradientLine(g2d, new Line2D.Double(0, iconSize / 2.0, iconSize, iconSize / 2.0));
		    drawBackground = false;
		    // The stroke is restored only here, because only this branch changes it.
		    g2d.setStroke(oldStroke);
		}
		
		if (getMarker() != null) {
			// The marker is centred in the icon square, at (6,6) for iconSize 12.
			getMarker().paint(g2d, iconSize / 2.0, iconSize / 2.0);
			drawBackground = false;
		}
		if (drawBackground && background != null) {
			//幕布里面默认的背景色
			background.paint(g2d, new Rectangle(0, 0, iconSize, iconSize));
		}
				
		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
	}




	/**
	 * 读取XML
	 * @param reader 读取对象
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();			
			if(tagName.equals("Attr")) {				
				setAlpha(reader.getAttrAsFloat("alpha", 1.0f));
				setLineStyle(reader.getAttrAsInt("lineStyle", 0));
				String tmpVal;
				if ((tmpVal = reader.getAttrAsString("color", null)) != null){
					// The colour is a decimal integer read as ARGB, so the alpha bits are kept; a
					// non-numeric value makes Integer.parseInt throw NumberFormatException.
					setBackground(ColorBackground.getInstance(new Color(Integer.parseInt(tmpVal), true)));
				}
				
			} else if (tagName.equals("Background")) {
				// A Background child replaces any background built from the Attr colour, if it is
				// read after it.
				background = BaseXMLUtils.readBackground(reader);
			} else if (tagName.equals("Marker")) {
				setMarker(MarkerFactory.readMarker(reader));
			}
		}
	}
	
	/**
	 * 写入
	 * @param writer 流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr")
			.attr("alpha", getAlpha())
			.attr("lineStyle", getLineStyle())
			.end();
		// The background is passed on even when null, and the writer decides what that produces.
		BaseXMLUtils.writeBackground(writer, getBackground());
		if(getMarker() != null) {
			MarkerFactory.writeMarker(writer, getMarker());	
		}
		
		writer.end();
	}
	
	@Override
	public boolean equals(Object ob){
		// Alpha is compared with float ==, so values that differ only by rounding make two icons
		// unequal.
		return ob instanceof LineMarkerIcon &&
			   ((LineMarkerIcon)ob).alpha == alpha &&
			   ((LineMarkerIcon)ob).lineStyle == lineStyle &&
			   ComparatorUtils.equals(((LineMarkerIcon)ob).marker,marker) && 
			   ComparatorUtils.equals(((LineMarkerIcon)ob).background, background);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the primitive fields; background and marker are then cloned so the
		// copy can be edited without changing this icon.
		LineMarkerIcon newIcon = (LineMarkerIcon) super.clone();
		if(background != null) {
			newIcon.background = (Background)background.clone();
		}
		if (marker != null) {
			newIcon.marker = (Marker)marker.clone();
		}
		return newIcon;
	}
	
	 public JSONObject toJSONObject() throws JSONException {
	        JSONObject js = new JSONObject();
	        js.put("lineStyle", lineStyle);
	        js.put("alpha", alpha);
	        
	        if (marker != null) {
	        	// markerType is written only together with the marker's own JSON, so a reader can
	        	// tell whether a marker is present by checking for either key.
	        	js.put("markerType", marker.getMarkerType());
	        	js.put("marker", marker.toJSONObject());	
	        }

			if(background != null) {
				js.put("background", ChartBaseUtils.background2JS(background));					
			}

	        return js;
	    }
}
