/*
 * Holds one named map entry: a mark type, POINT or AREA (the default), an optional nameTo and an
 * ordered list of points in map image pixels. writeXML emits an MV tag with the name, type and
 * nameTo followed by one onepoint tag per point, and readXML takes these back one child node at a
 * time.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class MapShapeValue implements XMLable {

    public static final int POINT = 0;
    public static final int AREA = 1;

    public static final String XML_TAG = "MapShapeValue";
    private static final long serialVersionUID = -6419781384619370060L;
    private String name;
    /**
     * Points in order; the constructor and setShape copy each element in, so the list never holds
     * a caller's array itself, only its Points.
     */
    private List shape = new ArrayList();
    private int markType = AREA;//1为面，0为点
    private String nameTo;

    public MapShapeValue() {
    }

    public MapShapeValue(String name, Point[] shape, int markType) {
        this.setName(name);
        for (int i = 0; i < shape.length; i++) {
            this.shape.add(shape[i]);
        }
        this.setMarkType(markType);
    }

    public void setNameTo(String nameTo) {
        this.nameTo = nameTo;
    }

    public String getNameTo() {
        return this.nameTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Replaces all points; a null array just clears the list.
     */
    public void setShape(Point[] shape) {
        this.shape.clear();
        if (shape != null) {
            for (int i = 0; i < shape.length; i++) {
                this.shape.add(shape[i]);
            }
        }
    }

    /**
     * Builds a new array on each call, so changing it leaves the list unchanged.
     */
    public Point[] getShape() {
        return (Point[]) this.shape.toArray(new Point[shape.size()]);
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public int getMarkType() {
        return this.markType;
    }

    /**
     * Called for each child node. An MV tag sets name, type and nameTo, with empty strings and the
     * current type as defaults; each onepoint tag adds one point. A point is kept only when both
     * coordinates are nonzero, so (0, 5) is dropped.
     */
    public void readXML(XMLableReader reader) {

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (ComparatorUtils.equals("MV", tagName)) {
                this.name = reader.getAttrAsString("name", "");
                this.markType = reader.getAttrAsInt("markType", this.markType);
                this.nameTo = reader.getAttrAsString("nameTo", "");
                int x = reader.getAttrAsInt("pointx", 0);
                int y = reader.getAttrAsInt("pointy", 0);

                if (x != 0 && y != 0) {
                    this.shape.add(new Point(x, y));
                }
            } else if (ComparatorUtils.equals("onepoint", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        int x = reader.getAttrAsInt("px", 0);
                        int y = reader.getAttrAsInt("py", 0);

                        if (x != 0 && y != 0) {
                            shape.add(new Point(x, y));
                        }
                    }
                });
            }
        }
    }

    /**
     * Points are written in list order, which readXML restores by appending them as it meets each
     * onepoint tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("MV")
                .attr("name", this.name)
                .attr("markType", this.markType)
                .attr("nameTo", this.nameTo)
                .end();

        for (int i = 0; i < this.shape.size(); i++) {
            writer.startTAG("onepoint");
            Point point = (Point) this.shape.get(i);
            writer.attr("px", point.getX());
            writer.attr("py", point.getY());

            writer.end();
        }

        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own shape list, but shares its Points with the original.
        MapShapeValue cloned = (MapShapeValue) super.clone();
        cloned.shape = new ArrayList(this.shape);

        return cloned;
    }
}
