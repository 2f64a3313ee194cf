package com.fr.base.chart;

import com.fr.base.Painter;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.image.BufferedImage;

/**
 * 报表中的图表结果: 一组命名的图表形体(或图片), 其中选中的一个被画出来.
 */
public interface BaseChartPainter extends Painter {

    public int getWidth();

    public int getHeight();

    public String getID();

    public void setID(String ID);

    /**
     * 图表所在的sheet编号
     */
    public int getSheetIndex();

    /**
     * 图表所依赖的交互控件
     */
    public String[] getWidgetDependenced();

    public int getGlyphCount();

    public String getGlyphName(int index);

    public Object getGlyph(int index);

    /**
     * 当前选中的图的序号
     */
    public int getSelectedIndex();

    /**
     * 用新的结果刷新: 取其大小和全部图
     *
     * @param painter 新的结果
     */
    public void refreshWithNewPaint(BaseChartPainter painter);

    /**
     * 把选中的图画成悬浮元素用的图片
     *
     * @param width      宽度
     * @param height     高度
     * @param resolution 分辨率
     * @return 图片
     */
    public BufferedImage toFloatImage(int width, int height, int resolution);

    /**
     * 生成前台js画图用的配置
     *
     * @param repo   当前请求的Repository
     * @param width  宽度
     * @param height 高度
     * @return 配置
     */
    public JSONObject createJSONConfig(Repository repo, int width, int height);
}
