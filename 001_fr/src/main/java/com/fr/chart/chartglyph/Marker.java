package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Describes a marker, such as a circle, star, diamond etc.
 */
public abstract class Marker implements XMLable {

    private static final long serialVersionUID = 6913605407851388493L;

    public static final String XML_TAG = "Marker";

    /**
     * Default size is 5, the same default readXML uses when "size" is absent.
     */
    protected double size = 5;

    public static final String ROUND_M = "RoundMarker";
    public static final String ROUND_FM = "RoundFilledMarker";
    public static final String SUEARE_FM = "SquareFilledMarker";
    public static final String TRI_FM = "TriangleFilledMarker";
    public static final String DIAMOND_FM = "DiamondFilledMarker";
    public static final String CORSS_M = "CrossMarker";
    public static final String PLUSSIGN_M = "PlusSignMarker";
    public static final String CIRCLE_FM = "CircleFilledMarker";
    public static final String MINUSSIGN_M = "MinusSignMarker";
    public static final String DIAMON_M = "DiamondMarker";
    public static final String SQUARE_M = "SquareMarker";
    public static final String TRIANGLE_M = "TriangleMarker";
    public static final String CIRCLE_M = "CircleMarker";
    public static final String ALLEQUAL_M = "AllEqualMarker";
    public static final String CLOCKLINE_M = "ClockLineMarker";
    public static final String ANTICLOCKLINE_M = "AntiClockLineMarker";
    public static final String STAR_M = "StarMarker";
    public static final String X_M = "XMarker";
    public static final String NULL_M = "NullMarker";
    public static final String POINT_M = "PointMarker";
    public static final String DOWJONES_M = "DowJonesMarker";

    /**
     * <code>background</code> Background of the marker.
     */
    protected Background background;

    /**
     * Return the size of the marker.
     *
     * @return Returns the size.
     */
    public double getSize() {
        return size;
    }

    /**
     * Set the size of the marker.
     *
     * @param size The size to set.
     */
    public void setSize(double size) {
        this.size = size;
    }

    /**
     * Set the background of the marker.
     *
     * @param background The bg back ground to set
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Returns the background of the marker.
     *
     * @return Returns the background.
     */
    public Background getBackground() {
        return background;
    }

    /**
     * Paint the marker at the given position if it has a background.
     *
     * @param g2d Graphics context.
     * @param x   Marker x value.
     * @param y   Marker y value.
     */

    public void paint(Graphics2D g2d, double x, double y) {
        // The paint is restored even when nothing is drawn, so subclasses may change it freely in
        // paintMarker.
        Paint oldPaint = g2d.getPaint();
        if (this.background != null) {
            paintMarker(g2d, x, y);
        }
        // restore the paint ...
        g2d.setPaint(oldPaint);
    }

    /**
     * Paint the marker shape.
     *
     * @param g2d Graphics context.
     * @param x   Marker x position.
     * @param y   Marker y position.
     */
    protected abstract void paintMarker(Graphics2D g2d, double x, double y);

    /**
     * Read the XML.
     *
     * @param reader read XML and get attr value.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // An older "color" attribute holds a decimal ARGB int with alpha kept. A non-numeric
            // value makes Integer.parseInt throw. A later "Background" child replaces that colour.
            if ("Style".equals(reader.getTagName())) {
                this.size = reader.getAttrAsDouble("size", 5);
                // size和color要考虑兼容旧版本
                String tmpVal = null;
                if ((tmpVal = reader.getAttrAsString("color", null)) != null) {
                    this.background = ColorBackground.getInstance(new Color(Integer.parseInt(tmpVal), true));
                }
            } else if (tagName.equals("Background")) {
                this.background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    /**
     * Write the XML.
     *
     * @param writer print the writer.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The colour is never written as an attribute; it is always saved through the Background
        // element.
        writer.startTAG(XML_TAG);
        writer.startTAG("Style").attr("size", this.size);
        writer.end();
        BaseXMLUtils.writeBackground(writer, this.background);

        writer.end();
    }

    /**
     * Override the Object equals
     *
     * @param obj comparator
     * @return if equals.
     */
    public boolean equals(Object obj) {
        // Size and background are ignored. obj must be an instance of this marker's class, so null
        // is never equal and the check is not symmetric across subclasses.
        return this.getClass().isInstance(obj);
    }

    /**
     * Clone the Marker.
     *
     * @return The cloned.
     * @throws CloneNotSupportedException ,can't be clone 
     */
    public Object clone() throws CloneNotSupportedException {
        /**
         * 克隆就是创建同类对象，并把原对象的数据复制进新对象 但是这里不好创建新marker对象。
         * 使用父类克隆更方便，但是如果有新的成员变量就要确保他克隆的特性，不然就出现BUG（比如是引用类型）
         */
        return super.clone();
    }

    /**
     * toJSONObject
     *
     * @return 返回当前对象的json
     */
    public JSONObject toJSONObject() throws JSONException {
        // "background" is left out when there is no background.
        JSONObject js = new JSONObject();
        js.put("size", this.size);
        if (this.background != null) {
            js.put("background", ChartBaseUtils.background2JS(this.background));
        }
        return js;
    }

    /**
     * getMarkerType
     *
     * @return 返回marker的类型
     */
    public abstract String getMarkerType();

}
