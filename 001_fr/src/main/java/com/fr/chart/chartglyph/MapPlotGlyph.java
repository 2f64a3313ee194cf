/*
 * Lays out and draws a map chart: a map image fitted to the plot and centered, with each matching
 * data point drawn as the shape its category name selects in the map's MapAttr. Shape points are
 * in image pixels; POINT entries become small circles and other entries become regions that a
 * shared ColorSelect4Shape picks at each point. Layout maps these into plot-local coordinates with
 * one scale-and-center transform, and draw paints the image with the same fit before series and
 * labels. toJSONObject sends untransformed paths, image size and image data to the web view,
 * caching paths in MapCacheAttr.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.MapCacheAttr;
import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.ColorSelect4Shape;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

public class MapPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 1111932837975659038L;
    /**
     * Radius, in map image pixels, of the circle drawn around each point of a POINT shape; it is
     * scaled along with the rest of the shape afterwards.
     */
    private static final double RADIUSSIZE = 5;
    /**
     * Key for the MapAttr in MapXMLHelper and for the cached ColorSelect4Shape and paths in
     * MapCacheAttr; data points are drawn only when their series name equals it.
     */
    private String mapName = "";
    // for widget.
    private HashMap pathMap = new HashMap();
    // map hot area support for design
    private MapHotAreaColor areaColors = new MapHotAreaColor();

    public MapPlotGlyph() {
    }

    /**
     * Left empty: no axis glyphs are laid out for this plot.
     */
    public void layoutAxisGlyph(int resolution) {
    }

    /**
     * Builds a draw glyph and places the label for each matching data point. It returns at once
     * when the map or its image is missing, so getTransorm below always finds a MapAttr.
     */
    public void layoutDataSeriesGlyph(int resolution) {

        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);

        if (mapAttr == null || mapAttr.getMapImage() == null) {
            return;
        }

        // Computed once and applied to every shape, so all regions share the same scale and
        // offset.
        AffineTransform transorm = getTransorm();

        int len = getSeriesSize();
        for (int i = 0; i < len; i++) {
            DataSeries series = getSeries(i);

            for (int j = 0, cateLen = series.getDataPointCount(); j < cateLen;
                 j++) {
                DataPoint dataPoint = series.getDataPoint(j);
                // Only points whose series name matches this map take part; others keep whatever
                // glyphs they already have.
                if (!ComparatorUtils.equals(dataPoint.getSeriesName(), mapName)) {
                    continue;
                }
                if (dataPoint.isValueIsNull()) {// 数据为空不绘制
                    dataPoint.setDrawImpl(null);
                    dataPoint.setDataLabel(null);
                    continue;
                }

                // The category's original name is the key into the map's shapes; a category with
                // no matching shape is skipped and keeps its current glyph and label.
                MapShapeValue mapShapeValue = mapAttr.getShapeValue(dataPoint.getCategoryOriginalName());
                if (mapShapeValue == null) {
                    continue;
                }
                Shape shape = this.createDataPointShape(mapShapeValue, mapAttr, transorm);
                dataPoint.setDrawImpl(this.createDrawGlyph(dataPoint, shape));
                this.recalculateTextGlyphBounds(dataPoint, shape, resolution);
            }
        }
    }

    /**
     * Returns the ColorSelect4Shape cached under csName in the MapCacheAttr singleton, creating
     * and registering one on first use. In both branches the image is loaded into it if not loaded
     * yet, so callers can pick regions at once; the instance is shared, which is why callers lock
     * it while using it.
     */
    private ColorSelect4Shape getCacheColorSelect(String csName, Image editImage) {
        ColorSelect4Shape cs4 = null;
        if (MapCacheAttr.getInstance().isContainsColorSelect(csName)) {
            cs4 = MapCacheAttr.getInstance().getColorSelect(csName);
            if (!cs4.hasLoadedImage(editImage)) {
                cs4.makesureImage(editImage);
            }
        } else {
            cs4 = new ColorSelect4Shape();
            if (!cs4.hasLoadedImage(editImage)) {
                cs4.makesureImage(editImage);
            }
            MapCacheAttr.getInstance().addColorSelect4Shape(csName, cs4);
        }
        return cs4;

    }

    /**
     * Builds one combined path from every point of the shape in image pixels, then maps it into
     * plot-local coordinates. For POINT a point at (50, 40) adds the circle spanning (45, 35) to
     * (55, 45); for any other type each point adds the region cs4 selects there. Pieces are
     * appended unconnected, so separate regions stay separate.
     */
    private Shape createDataPointShape(MapShapeValue mapShapeValue, MapAttr mapAttr, AffineTransform transorm) {
        Image editImage = mapAttr.getMapImage();
        Point[] point = mapShapeValue.getShape();
        /*
		 * markType = 0为点，1为面
		 */
        int markeType = mapShapeValue.getMarkType();
        GeneralPath shapecom = new GeneralPath();
        ColorSelect4Shape cs4 = getCacheColorSelect(mapName, editImage);

        for (int i = 0; i < point.length; i++) {
            Point tmpPoint = point[i];
            if (markeType == MapShapeValue.POINT) {
                shapecom.moveTo((float) tmpPoint.getX(), (float) tmpPoint.getY());
                final double radius = RADIUSSIZE;
                final double x = tmpPoint.getX() - radius;
                final double y = tmpPoint.getY() - radius;
                shapecom.append(new Arc2D.Double(x, y, radius * 2, radius * 2, 0, 360, Arc2D.OPEN), false);
            } else {
                GeneralPath shape;
                // The selected path depends on the click point just set, so both calls run under
                // the lock on the shared instance and no other thread can move the click point in
                // between.
                synchronized (cs4) {
                    cs4.makesureClickPoint(tmpPoint.getX(), tmpPoint.getY());
                    shape = cs4.getSelectedPath();
                }
                shapecom.append(shape, false);
            }
        }
        // The result is relative to the plot's top-left corner, which draw lines up by translating
        // the graphics first.
        return shapecom.createTransformedShape(transorm);
    }

    /**
     * Fits the map image into the plot with one uniform scale and centers it along the axis with
     * spare room. For a 400×300 image in a 200×200 plot, scaleX is 0.5 and scaleY about 0.667; 0.5
     * is used for both, the scaled width 200 fills the plot, and the scaled height 150 leaves 50,
     * so transY becomes 25.
     */
    private AffineTransform getTransorm() {
        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);

        Rectangle2D mapBounds = new Rectangle2D.Double();

        if (mapAttr != null) {
            Image image = mapAttr.getMapImage();
            mapBounds.setFrame(0, 0, image.getWidth(new JPanel()), image.getHeight(new JPanel()));
        }

        Rectangle2D realBounds = new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds()
                .getHeight());
        // 求得x方向和y方向的缩放比
        double scaleX = realBounds.getWidth() / mapBounds.getWidth();
        double scaleY = realBounds.getHeight() / mapBounds.getHeight();

        // Using the smaller ratio for both axes keeps the map's aspect ratio and keeps it inside
        // the plot.
        scaleX = scaleY = Math.min(scaleX, scaleY);

        // 求得x方向和y方向的偏移量
        double transX = realBounds.getX() - scaleX * mapBounds.getX();
        double transY = realBounds.getY() - scaleY * mapBounds.getY();
        // 如果地图图片宽度缩放后小于区域宽度，则居中显示
        if (scaleX * mapBounds.getWidth() < realBounds.getWidth()) {
            transX += (realBounds.getWidth() - scaleX * mapBounds.getWidth()) / 2;
        }
        // 如果地图图片高度缩放后小于区域高度，则居中显示
        if (scaleY * mapBounds.getHeight() < realBounds.getHeight()) {
            transY += (realBounds.getHeight() - scaleY * mapBounds.getHeight()) / 2;
        }

        return new AffineTransform(scaleX, 0, 0, scaleY, transX, transY);
    }

    /*
     * 地图色块设置
     */
    public void setAreaColors(MapHotAreaColor areaColors) {
        this.areaColors = areaColors;
    }

    public MapHotAreaColor getAreaColors() {
        return this.areaColors;
    }

    /**
     * Wraps the shape in a ShapeGlyph and picks its fill. A conditional background for this data
     * point takes precedence; otherwise the area colors map the point's value to a color, applied
     * only when the value is present.
     */
    private Glyph createDrawGlyph(DataPoint dataPoint, Shape shape) {
        ShapeGlyph shapeGlyph = new ShapeGlyph();
        Rectangle2D shapeBounds = shape.getBounds2D();
        // Example of the replacement: bounds at (10, 20) with zero height become a 4×4 circle
        // spanning (8, 18) to (12, 22).
        if (shapeBounds.getWidth() == 0 || shapeBounds.getHeight() == 0) {
            // 如果区域高和宽的其中一个是0表示是点类型
            shape = new Arc2D.Double(shapeBounds.getX() - 2, shapeBounds.getY() - 2, 4, 4, 0, 360, Arc2D.OPEN);
        }
        shapeGlyph.setShape(shape);
        DataSeriesCondition dsc = this.getConditionCollection()
                .getAttrByResult(dataPoint)
                .getExisted(AttrBackground.class);
        if (dsc != null) {
            shapeGlyph.dealCondition(getConditionCollection(), dataPoint, createColors4Series());
        } else // 如果有新的需求，更新条件属性，就让条件起作用
            if (areaColors != null) {
                Color color = areaColors.getColorWithValue(dataPoint.getValue());
                if (!dataPoint.isValueIsNull()) {
                    shapeGlyph.setBackground(ColorBackground.getInstance(color));
                }
            }
        return shapeGlyph;
    }

    /**
     * Centers the label on the shape's bounding box at its preferred size, then insets it by 2 on
     * the left and top, trimming width by 2 and height by 3. A 40×20 label on a shape centered at
     * (100, 50) starts at (80, 40) and ends as (82, 42, 38, 17). A point without a label is left
     * alone.
     */
    private void recalculateTextGlyphBounds(DataPoint dataPoint, Shape shape, int resolution) {
        TextGlyph textGlyph = dataPoint.getDataLabel();
        if (textGlyph == null) {
            return;
        }

        Dimension2D dim = textGlyph.preferredDimension(resolution);
        Rectangle2D shapeBounds = shape.getBounds2D();

        double width = dim.getWidth();
        double height = dim.getHeight();
        double x = shapeBounds.getCenterX() - width / 2.0;
        double y = shapeBounds.getCenterY() - height / 2.0;
        Rectangle2D labelBounds = new Rectangle2D.Double(x + 2, y + 2, width - 2,
                height - 3);
        textGlyph.setBounds(labelBounds);
    }

    public String getPlotGlyphType() {
        return "MapPlotGlyph";
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapName() {
        return this.mapName;
    }

    // for widget.
    public void setPathMap(HashMap pathMap) {
        this.pathMap = pathMap;
    }

    /**
     * Draws in three passes after translating to the plot origin: the fitted map image, then every
     * series' shapes, then every series' labels, so no label is covered by a later series' shape.
     * The last translate undoes the first, leaving the caller's graphics as it was.
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        drawInfo(g);
        g2d.translate(getBounds().getX(), getBounds().getY());
        // 在这里先画map图片和色块
        this.drawBackgroundWithShapes(g2d);

        // 然后才绘制跟series相关的所有信息
        int len = this.getSeriesSize();
        for (int i = 0; i < len; i++) {
            getSeries(i).draw(g, resolution);
        }

        int len1 = this.getSeriesSize();
        for (int i = 0; i < len1; i++) {
            getSeries(i).drawLabel(g, resolution);
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /*
     * 绘制地图背景
     */
    private void drawBackgroundWithShapes(Graphics2D g2d) {
        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        if (mapAttr == null) {
            return;
        }

        Image image = mapAttr.getMapImage();
        if (image == null) {
            return;
        }
        int width, height;
        Rectangle2D plotBounds = this.getBounds();
        width = (int) plotBounds.getWidth();
        height = (int) plotBounds.getHeight();
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        // With a positive width and height each loop runs once, because the step equals the limit;
        // a zero-size plot paints nothing.
        for (int x = 0; x < width; x += width) {
            for (int y = 0; y < height; y += height) {
                // The image is fitted with the smaller ratio and centered on the other axis,
                // matching getTransorm so the shapes land on the picture. For a 400×300 image in a
                // 200×200 plot, scaleX 0.5 is below scaleY of about 0.667, so paintHeight becomes
                // 150 and y becomes 25.
                double scaleX = width * 1.0 / imageWidth;// 比例
                double scaleY = height * 1.0 / imageHeight;// 比例
                int paintWidth = width;
                int paintHeight = height;
                if (scaleX > scaleY) {
                    paintWidth = (int) (width * scaleY / scaleX);
                    x = (width - paintWidth) / 2;// 居中
                } else {
                    paintHeight = (int) (height * scaleX / scaleY);
                    y = (height - paintHeight) / 2 + y;
                }
                g2d.drawImage(image, x, y, paintWidth, paintHeight, null);
            }
        }
    }

    /**
     * toJSONObject
     *
     * @return 返回当前图表的 JSONObject。
     * @throws com.fr.json.JSONException，当前应用的 JSON 出错。
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("mapAreaColor", this.getAreaColors().toJSONObject());
        jo.put("mapName", this.mapName);

        this.putMapReturnButtonToJS(jo, repo);

        // pathMap is rebuilt on each call, so it only holds the current map's shapes; boundsMap
        // and imageSrc hold at most this one map.
        this.pathMap.clear();
        HashMap boundsMap = new HashMap();
        HashMap imageSrc = new HashMap();

        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        if (mapAttr != null && mapAttr.getMapImage() != null) {
            Image editImage = mapAttr.getMapImage();
            int imageWidth = editImage.getWidth(new JPanel());
            int imageHeight = editImage.getHeight(new JPanel());
            ColorSelect4Shape cs4 = getCacheColorSelect(mapName, editImage);
            imageSrc.put(mapName, editImage);
            boundsMap.put(mapName, new Dimension(imageWidth, imageHeight));
            Iterator shapes = mapAttr.shapeValuesIterator();
            while (shapes.hasNext()) {
                String shapeValueName = (String) shapes.next();
                MapShapeValue mapShapeValue = mapAttr.getShapeValue(shapeValueName);
                // Paths stay in image pixels here, unlike the plot-local shapes from layout.
                GeneralPath path = this.createPathWithPoints(mapShapeValue, cs4);
                this.pathMap.put(shapeValueName, path);
            }
        }
        if (!this.pathMap.isEmpty()) {
            jo.put("pathMap", this.pathMap2JSONArray());
        }

        // 图背景
        this.putImageBounds4JS(boundsMap, imageSrc, jo, repo);

        return jo;
    }

    /**
     * Writes one entry per map in boundsMap with its pixel size and image. IE gets the image from
     * ChartBaseUtils.addImageAsEmb under onie; other browsers get an inline PNG data URI under
     * onsrc.
     */
    private void putImageBounds4JS(HashMap boundsMap, HashMap imageSrc,
                                   JSONObject jo, Repository repo) throws JSONException {
        JSONArray imageBounds = new JSONArray();
        Iterator boundsIterator = boundsMap.keySet().iterator();
        while (boundsIterator.hasNext()) {
            Object key = boundsIterator.next();
            Dimension dim = (Dimension) boundsMap.get(key);
            JSONObject js = new JSONObject();
            js.put("mapName", key);
            js.put("mapWidth", dim.getWidth());
            js.put("mapHeight", dim.getHeight());
            Image image = (Image) imageSrc.get(key);
            if (repo.getBrowser().isIE()) {
                js.put("onie", ChartBaseUtils.addImageAsEmb(image));
            } else {
                js.put("onsrc", "data:image/png;base64," + Base64.encode(image, "png"));
            }
            imageBounds.put(js);
        }
        jo.put("imageBounds", imageBounds);
    }

    private void putMapReturnButtonToJS(JSONObject jo, Repository repo)
            throws JSONException {
        // The return-button image is added only when the plot has more than one series, with the
        // same IE and data-URI split as the map image.
        if (this.getSeriesSize() > 1) {
            Image normal = BaseUtils.readImage("com/fr/chart/base/mapNormal.png");
            if (repo.getBrowser().isIE()) {
                jo.put("normalIEsrc", ChartBaseUtils.addImageAsEmb(normal));
            } else {
                jo.put("normalsrc", "data:image/png;base64," + Base64.encode(normal, "png"));
            }
        }

    }

    /**
     * Returns the image-pixel path for a shape, taken from MapCacheAttr under this map name and
     * the shape's name when cached. Otherwise it is built like createDataPointShape without the
     * transform and stored, so later calls for the same map and shape get the same path object.
     */
    private GeneralPath createPathWithPoints(MapShapeValue mapShapeValue, ColorSelect4Shape cs4) {
        Point[] point = mapShapeValue.getShape();
        GeneralPath path;
        MapCacheAttr mapCacheAttr = MapCacheAttr.getInstance();
        GeneralPath cachePath = mapCacheAttr.getShapeWithName(this.mapName, mapShapeValue.getName());
        if (cachePath != null) {
            return cachePath;
        }
        path = new GeneralPath();
        if (mapShapeValue.getMarkType() == MapShapeValue.POINT) {
            for (int i = 0; i < point.length; i++) {
                path.moveTo((float) point[i].getX(), (float) point[i].getY());
                final double radius = RADIUSSIZE;
                final double x = point[i].getX() - radius;
                final double y = point[i].getY() - radius;
                path.append(new Arc2D.Double(x, y, radius * 2, radius * 2, 0, 360, Arc2D.OPEN), false);
            }
        } else {
            for (int i = 0; i < point.length; i++) {
                Shape shape;
                synchronized (cs4) {
                    cs4.makesureClickPoint(point[i].getX(), point[i].getY());
                    shape = cs4.getSelectedPath();
                }
                path.append(shape, false);
            }
        }
        mapCacheAttr.addShapes(mapName, mapShapeValue.getName(), path);
        return path;
    }

    /**
     * 判断参数是否相等。
     *
     * @param ob 比较的对象
     * @return 判断对象相等，则返回true，否则返回false。
     */
    public boolean equals(Object ob) {
        // Only another MapPlotGlyph can be equal; the rest of the comparison is the parent's.
        if (ob instanceof MapPlotGlyph) {
            return super.equals(ob);
        }
        return false;
    }

    /**
     * Turns each pathMap entry into an object with its key, its path converted by
     * ChartBaseUtils.generalPath2JS, and the mark type of the shape looked up again by key in the
     * current MapAttr.
     */
    private JSONArray pathMap2JSONArray() throws JSONException {
        JSONArray pathArray = new JSONArray();
        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);

        Iterator it = pathMap.keySet().iterator();
        while (it.hasNext()) {
            JSONObject dataJs;
            String key = Utils.objectToString(it.next());
            MapShapeValue shapeValue = mapAttr.getShapeValue(key);
            GeneralPath path = (GeneralPath) this.pathMap.get(key);
            dataJs = new JSONObject();
            dataJs.put("key", key);
            dataJs.put("path", ChartBaseUtils.generalPath2JS(path));
            dataJs.put("markType", shapeValue.getMarkType());
            pathArray.put(dataJs);
        }
        return pathArray;
    }

}
