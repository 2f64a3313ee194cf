/*
 * Plot for a map chart that draws no axes or series itself: draw paints a fixed bundled image
 * scaled to the plot bounds, and both layout methods do nothing. The two type flags and the two
 * key strings go to the JSON output, where gisType picks which key is written under "key".
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

/**
 * 设置GisMap背景地图的type，KEY等属性，以及画背景图片
 */
public class GisMapPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -1382651172653550801L;
    /**
     * True makes toJSONObject write baiduKey as the key, false writes googleKey.
     */
    private boolean gisType;
    private boolean addressType;
    private String googleKey = "";
    private String baiduKey = "";

    /**
     * 对应DIV的id
     */
    private String id4div = null;

    /**
     * 在绘图区内画背景图片
     *
     * @param g                   基本图形
     * @param containerResolution 当前显示分辨率
     */
    @Override
    public void draw(Graphics g, int containerResolution) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(getBounds().getX(), getBounds().getY());
        // The image is read from the path in getImagePath on every draw call, and super.draw is
        // not called, so nothing else is painted here.
        Image image = BaseUtils.readImage(getImagePath());
        Rectangle2D plotBounds = getBounds();
        double width = plotBounds.getWidth();
        double height = plotBounds.getHeight();
        GraphHelper.paintImage(g2d, (int) width, (int) height, image, 4, -1, -1, -1, -1);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * @return 背景图片的路径
     */
    public String getImagePath() {
        return "/com/fr/chart/chartglyph/gisMap.png";
    }

    public GisMapPlotGlyph() {
        super();

    }

    /**
     * 布局坐标轴
     *
     * @param containerResolution 用于计算
     */
    public void layoutAxisGlyph(int containerResolution) {
        //什么都不用做，这里不需要显示坐标轴
    }

    /**
     * @param containerResolution
     */
    public void layoutDataSeriesGlyph(int containerResolution) {
        //do nothing
    }

    /**
     * 图的类型
     *
     * @return 图表类型
     */
    public String getPlotGlyphType() {
        return "GisMapPlotGlyph";
    }

    /**
     * @param addressType 地址类型
     */
    public void setAddressType(boolean addressType) {
        this.addressType = addressType;
    }

    /**
     * @param gisType true代表Baidu， false代表Google
     */
    public void setGisType(boolean gisType) {
        this.gisType = gisType;
    }

    public String getBaiduKey() {
        return this.baiduKey;
    }

    public void setBaiduKey(String key) {
        this.baiduKey = key;
    }

    public String getGoogleKey() {
        return this.googleKey;
    }

    public void setGoogleKey(String key) {
        this.googleKey = key;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("gisType", this.gisType);
        js.put("addressType", this.addressType);
        // With gisType true and baiduKey "abc", the JSON holds key "abc" whatever googleKey
        // contains.
        String key = gisType ? baiduKey : googleKey;
        js.put("key", key);
        return js;
    }

    /**
     * 判断两者是否相等
     *
     * @param ob 比较对象
     * @return 是否相等
     */
    @Override
    public boolean equals(Object ob) {
        // Key strings are not compared, so glyphs differing only in keys are equal when both flags
        // match and super.equals holds.
        return ((ob instanceof GisMapPlotGlyph))
                && ((((GisMapPlotGlyph) ob).addressType) == this.addressType)
                && ((((GisMapPlotGlyph) ob).gisType) == this.gisType)
                && (super.equals(ob));
    }


}
