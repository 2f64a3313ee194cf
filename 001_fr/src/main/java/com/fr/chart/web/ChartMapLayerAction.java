/*
 * Answers the map_layerto command by sending a named map's image and the outline of each of its
 * areas as JSON. IE gets the image embedded, and other browsers get it as a base64 PNG data URI.
 * dealShapePaths takes each area outline from the map cache or builds and caches it, and
 * pathMap2JSONArray turns the outlines into key, path and mark-type entries. An unknown map, or
 * one without an image, gets no response body.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.MapCacheAttr;
import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.chart.ColorSelect4Shape;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

public class ChartMapLayerAction implements ActionCMD {
    /**
     * Radius of the circle drawn around a point-type marker, in map image coordinates.
     */
    private static final double RSIZE = 5.0;

    public ChartMapLayerAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject mapJS = new JSONObject();
        // The map name arrives CJK-encoded and is decoded before the lookup.
        String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "mapName"));
        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        //如果地图不存在,还是不要反回数据过去了
        if (mapAttr != null && mapAttr.getMapImage() != null) {
            Image editImage = mapAttr.getMapImage();
            // The JPanel serves only as the ImageObserver for reading the size.
            int imageWidth = editImage.getWidth(new JPanel());
            int imageHeight = editImage.getHeight(new JPanel());

            MapCacheAttr.getInstance();
            ColorSelect4Shape cs4 = new ColorSelect4Shape();
            // A cached colour selector for this map is reused; otherwise this request works with a
            // fresh one.
            if (MapCacheAttr.isContainsColorSelect(mapName)) {
                cs4 = MapCacheAttr.getColorSelect(mapName);
            }
            // Loads the map image into the selector only if it has not seen this image yet, before
            // the area lookups below use it.
            if (!cs4.hasLoadedImage(editImage)) {
                cs4.makesureImage(editImage);
            }

            JSONArray imageBounds = new JSONArray();
            JSONObject js = new JSONObject();
            js.put("mapName", mapName);
            js.put("mapWidth", imageWidth);
            js.put("mapHeight", imageHeight);
            if (Browser.resolve(req).isIE()) {
                js.put("onie", ChartBaseUtils.addImageAsEmb(editImage));
            } else {
                js.put("onsrc", "data:image/png;base64," + Base64.encode(editImage, "png"));
            }
            imageBounds.put(js);

            mapJS.put("mapName", mapName);
            mapJS.put("imageBounds", imageBounds);

            HashMap shapePaths = dealShapePaths(mapName, mapAttr, cs4);
            mapJS.put("pathMap", pathMap2JSONArray(shapePaths, mapAttr));

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(mapJS);
            writer.flush();
            writer.close();
        }
    }

    private HashMap dealShapePaths(String mapName, MapAttr mapAttr, ColorSelect4Shape cs4) {
        //划区域
        HashMap shapePaths = new HashMap();
        Iterator shapes = mapAttr.shapeValuesIterator();
        while (shapes.hasNext()) {
            String shapeValueName = (String) shapes.next();
            MapShapeValue mapShapeValue = mapAttr.getShapeValue(shapeValueName);
            if (mapShapeValue != null) {
                MapCacheAttr mapCacheAttr = MapCacheAttr.getInstance();
                // A cached outline for this map and area skips all the work below.
                GeneralPath cachePath = mapCacheAttr.getShapeWithName(mapName, mapShapeValue.getName());
                if (cachePath != null) {
                    shapePaths.put(mapShapeValue.getName(), cachePath);
                    continue;
                }
                Point[] point = mapShapeValue.getShape();
                // 点类型标记画成小圆
                if (mapShapeValue.getMarkType() == MapShapeValue.POINT) {
                    GeneralPath path = new GeneralPath();
                    // A point-type marker uses only its first point; the path starts there, and
                    // the circle is appended unconnected.
                    path.moveTo((float) point[0].getX(), (float) point[0].getY());
                    double radius = RSIZE;
                    // Example: a point at (100, 40) gives a 10 by 10 circle whose bounding box
                    // starts at (95, 35), centred on the point.
                    double x = point[0].getX() - RSIZE;
                    double y = point[0].getY() - RSIZE;
                    path.append(new Arc2D.Double(x, y, radius * 2, radius * 2, 0, 360, Arc2D.OPEN), false);
                    shapePaths.put(mapShapeValue.getName(), path);

                    MapCacheAttr.addShapes(mapName, mapShapeValue.getName(), path);
                } else {
                    GeneralPath paths = new GeneralPath();
                    for (int i = 0; i < point.length; i++) {
                        Shape shape;
                        // The selector may be the cached one shared across requests, so selecting
                        // a point and reading its path happen together under its lock; each point
                        // adds the area it selects.
                        synchronized (cs4) {
                            cs4.makesureClickPoint(point[i].getX(), point[i].getY());

                            shape = cs4.getSelectedPath();
                        }

                        paths.append(shape, false);
                    }
                    shapePaths.put(mapShapeValue.getName(), paths);
                    // Cached so that later requests for this map and area take the cache branch
                    // above.
                    MapCacheAttr.addShapes(mapName, mapShapeValue.getName(), paths);

                }
            }
        }
        return shapePaths;
    }

    private JSONArray pathMap2JSONArray(HashMap pathMap, MapAttr mapAttr) throws JSONException {
        JSONArray pathArray = new JSONArray();
        Iterator it = pathMap.keySet().iterator();
        while (it.hasNext()) {
            String key = Utils.objectToString(it.next());
            GeneralPath path = (GeneralPath) pathMap.get(key);
            MapShapeValue shapeValue = mapAttr.getShapeValue(key);
            JSONObject dataJs = new JSONObject();
            dataJs.put("key", key);
            dataJs.put("path", ChartBaseUtils.generalPath2JS(path));
            // The shape is fetched again by key to read its mark type for the entry.
            dataJs.put("markType", shapeValue.getMarkType());
            pathArray.put(dataJs);
        }
        return pathArray;
    }


    public String getCMD() {
        return "map_layerto";
    }
}
