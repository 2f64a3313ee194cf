/*
 * Keeps one shared table of prototype markers keyed by type name, built on first use, and hands
 * callers clones of those prototypes rather than the prototypes themselves. getMarkerArray lists a
 * clone of every prototype with NullMarker moved to the front. createMarker clones one prototype
 * by name, and markerIndex2String turns a cycling index into a type name. writeMarker and
 * readMarker form an XML pair: the writer stores the full class name, size and background, and the
 * reader picks a class by the suffix of that name, then reads size and a Background child.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public class MarkerFactory {

    /**
     * Stays null until the first getMarkers call; after that it holds the 19 prototypes put below
     * and is reached only through getMarkers.
     */
    private static ListMap MARKERS = null;

    /**
     * Synchronized on the class so that two threads calling at once cannot both see null and build
     * the table twice; every later call returns the same map.
     */
    private synchronized static ListMap getMarkers(){
        if(MARKERS != null) return MARKERS;
        MARKERS = new ListMap();
        MARKERS.put("RoundMarker", new RoundMarker());
        MARKERS.put("RoundFilledMarker", new RoundFilledMarker());
        MARKERS.put("SquareFilledMarker", new SquareFilledMarker());
        MARKERS.put("TriangleFilledMarker", new TriangleFilledMarker());
        MARKERS.put("DiamondFilledMarker", new DiamondFilledMarker());
        MARKERS.put("CrossMarker", new CrossMarker());
        MARKERS.put("PlusSignMarker", new PlusSignMarker());
        MARKERS.put("CircleFilledMarker", new CircleFilledMarker());
        MARKERS.put("MinusSignMarker", new MinusSignMarker());
        MARKERS.put("DiamondMarker", new DiamondMarker());
        MARKERS.put("SquareMarker", new SquareMarker());
        MARKERS.put("TriangleMarker", new TriangleMarker());
        MARKERS.put("CircleMarker", new CircleMarker());
        MARKERS.put("AllEqualMarker", new AllEqualMarker());
        MARKERS.put("ClockLineMarker", new ClockLineMarker());
        MARKERS.put("AntiClockLineMarker", new AntiClockLineMarker());
        MARKERS.put("StarMarker",new StarMarker());
        MARKERS.put("XMarker",new XMarker());
        MARKERS.put("NullMarker",new NullMarker());

        return MARKERS;
    }

    public static Marker[] getMarkerArray() {
        // The prototypes are cloned one by one below, so callers can change the returned markers
        // without altering the shared table.
        Object[] obj = getMarkers().values().toArray();
        Marker[] marker = new Marker[obj.length];
        try {
            for (int i = 0; i < obj.length; i++) {
                marker[i] = (Marker) ((Marker) obj[i]).clone();
                //NullMarker放在最前面
                if (marker[i] instanceof NullMarker && i > 0) {
                    Marker temp = marker[0];
                    marker[0] = marker[i];
                    marker[i] = temp;
                }
            }
            return marker;
        } catch (CloneNotSupportedException e) {
            // One failed clone discards the whole result, so the caller gets an empty array rather
            // than a partly filled one.
            return new Marker[0];
        }
    }

    /**
     * 根据类型, 生成 Marker.
     * @param markerType 类型
     * @return Marker.
     */
    public static Marker createMarker(String markerType) {
        Object res = getMarkers().get(markerType);
        // A name that is not in the table falls back to a fresh DiamondFilledMarker rather than
        // returning null.
        if (!(res instanceof Marker)) {
            return new DiamondFilledMarker();
        }
        try {
            return (Marker) ((Marker) res).clone();
        } catch (CloneNotSupportedException e) {
        }
        // Reached only when cloning throws, giving the same fallback as an unknown name.
        return new DiamondFilledMarker();
    }


    /**
     * 根据类型名称, 得到Marker. 根据 GROUP的index, 取得MARKER的名字.
     * @param index GROUP的index.
     * @return  根据index, 取得MARKER的名字.
     */
    public static String markerIndex2String(int index) {
        // The modulo lets any index past the end wrap around the table. With 19 entries, index 20
        // gives 20 % 19 = 1, the entry at position 1.
        Object res = getMarkers().getByIndex(index % getMarkers().size());
        if (!(res instanceof Marker)) {
            return "DiamondFilledMarker";
        }
        // The name comes from the prototype's getMarkerType, not from the key it was stored under.
        return ((Marker) res).getMarkerType();
    }

    /**
     * 读取Marker.
     * @param  reader 输入流.  需要确定当前指针在Marker标记上.
     * @return 读取的Marker.
     */
    public static Marker readMarker(XMLableReader reader) {
        Marker marker = null;
        String tmpVal = null;
        // Without a class attribute the marker stays null, so neither size nor child elements are
        // read.
        if ( (tmpVal = reader.getAttrAsString("class", null)) != null) {
            // Matches what writeMarker writes for a null marker, so a null marker survives a write
            // and read round trip.
            if (tmpVal.equals("null")) {
                return null;
            } else if (tmpVal.endsWith(".AllEqualMarker")) {
                marker = new AllEqualMarker();
            } else if (tmpVal.endsWith(".AntiClockLineMarker")) {
                marker = new AntiClockLineMarker();
            } else if (tmpVal.endsWith(".CircleMarker")) {
                marker = new CircleMarker();
            } else if (tmpVal.endsWith(".CircleFilledMarker")) {
                marker = new CircleFilledMarker();
            } else if (tmpVal.endsWith(".ClockLineMarker")) {
                marker = new ClockLineMarker();
            } else if (tmpVal.endsWith(".CrossMarker")) {
                marker = new CrossMarker();
            } else if (tmpVal.endsWith(".DiamondFilledMarker")) {
                marker = new DiamondFilledMarker();
            } else if (tmpVal.endsWith(".DiamondMarker")) {
                marker = new DiamondMarker();
            } else if (tmpVal.endsWith(".DowJonesMarker")) {
                marker = new DowJonesMarker();
            } else if (tmpVal.endsWith(".MinusSignMarker")) {
                marker = new MinusSignMarker();
            } else {
                // Names not matched here go on to a second chain; if neither chain matches, null
                // is returned and the element's children are not read.
                marker = readSomeMarker(tmpVal);
            }
        }
        if(marker != null) {
            // A missing size attribute gives a size of 5.
            marker.setSize( reader.getAttrAsDouble("size", 5) );
            // The anonymous reader below can capture only a final local, and marker is assigned
            // more than once above, so a final copy is taken here.
            final Marker readingMarker = marker;
            // The background is read only from a Background child element; otherwise the
            // marker keeps its own default.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        String tagName = reader.getTagName();
                        if (tagName.equals("Background")){
                            readingMarker.setBackground(BaseXMLUtils.readBackground(reader));
                        }
                    }
                }
            });
        }
        return marker;
    }

    /**
     * Returns null when no suffix matches, which readMarker passes straight back to its caller.
     */
    private static Marker readSomeMarker(String tmpVal) {
        Marker marker = null;
        if (tmpVal.endsWith(".NullMarker")) {
            marker = new NullMarker();
        } else if (tmpVal.endsWith(".PlusSignMarker")) {
            marker = new PlusSignMarker();
        } else if (tmpVal.endsWith(".PointMarker")) {
            marker = new PointMarker();
        } else if (tmpVal.endsWith(".RoundFilledMarker")) {
            marker = new RoundFilledMarker();
        } else if (tmpVal.endsWith(".RoundMarker")) {
            marker = new RoundMarker();
        } else if (tmpVal.endsWith(".SquareFilledMarker")) {
            marker = new SquareFilledMarker();
        } else if (tmpVal.endsWith(".SquareMarker")) {
            marker = new SquareMarker();
        } else if (tmpVal.endsWith(".StarMarker")) {
            marker = new StarMarker();
        } else if (tmpVal.endsWith(".TriangleFilledMarker")) {
            marker = new TriangleFilledMarker();
        } else if (tmpVal.endsWith(".TriangleMarker")) {
            marker = new TriangleMarker();
        } else if (tmpVal.endsWith(".XMarker")) {
            marker = new XMarker();
        }
        return marker;
    }

    /**
     * 输出Marker.
     * @param  writer 输出流
     * @param marker Marker
     */
    public static void writeMarker(XMLPrintWriter writer, Marker marker) {
        writer.startTAG("Marker");
        if (marker == null){
            writer.attr("class", "null");
        } else {
            // The full class name is written, and readMarker later matches only its suffix.
            writer.attr("class", marker.getClass().getName());
            writer.attr("size", marker.getSize() );
            BaseXMLUtils.writeBackground(writer, marker.getBackground());
        }
        writer.end();
    }
}
