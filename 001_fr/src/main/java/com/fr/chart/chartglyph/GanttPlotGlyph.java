/*
 * Lays out and draws a Gantt chart plot. Axis layout reuses the double-axis layout, then moves the
 * y-axis origin to the top of the axis. Data layout walks every series and every non-null
 * DataPoint4Gantt. For each point it uses a throwaway Bar2DPlotGlyph to compute rectangles on a
 * date x axis, and stores on the point a plan bar, an optional progress bar and optional
 * real-start and real-end markers. When errorImage is set, data layout is skipped and draw centres
 * that image in the plot before the inherited drawing runs; the image and its tooltip also go into
 * the JSON output.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * @see Glyph
 *      绘制甘特图
 * @see PlotGlyph
 */
public class GanttPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 7888272466260745014L;
    /**
     * 计划条的alpha
     */
    private static final float PLAN_UI = 0.8f;
    /**
     * Divisor applied to the plan bar height to get the marker size and the marker's horizontal
     * offset; for a 20-pixel bar the markers get size 5.
     */
    private static final double MARKERSCALE = 4.0;
    /**
     * 当数据有问题是绘制的图形
     */
    private Image errorImage;
    /**
     * 鼠标悬掩时的内容
     */
    private String errorToopTip;

    public void setErrorImage(Image errorImage) {
        this.errorImage = errorImage;
    }

    public Image getErrorImage() {
        return this.errorImage;
    }

    public void setErrorToopTip(String errorToopTip) {
        this.errorToopTip = errorToopTip;
    }

    public String getErrorToopTip() {
        return this.errorToopTip;
    }

    /**
     * 获取Plot类型
     *
     * @return GanttPlotGlyph
     */
    public String getPlotGlyphType() {
        return "GanttPlotGlyph";
    }

    /**
     * 布局坐标轴
     * 布局后把Y轴原点的纵坐标移到Y轴的顶部
     *
     * @param containerResolution 用于计算
     */
    public void layoutAxisGlyph(int containerResolution) {
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(),
                getSecondAxisGlyph(), containerResolution);
        // Keeps the origin's x but sets its y to the top edge of the y-axis bounds, replacing
        // whatever y the double-axis layout gave it.
        getyAxisGlyph().getOrigin().setLocation(getyAxisGlyph().getOrigin().getX(),
                getyAxisGlyph().getBounds().getY());
    }

    /**
     * 布局数据
     * 有错误图片时不布局
     */
    public void layoutDataSeriesGlyph(int containerResolution) {
        // With an error image set, no point gets plan, progress or marker glyphs, so draw shows
        // only the image over the inherited drawing.
        if (errorImage != null) {
            return;
        }
        //借用bar perPlot的行为
        Bar2DPlotGlyph barPlotGlyph = new Bar2DPlotGlyph();
        barPlotGlyph.setCategoryIntervalPercent(0);
        for (int i = 0; i < this.getSeriesSize(); i++) {
            DataSeries ds = this.getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                // The cast requires every data point in this plot to be a DataPoint4Gantt; points
                // whose value is null get no glyphs at all.
                DataPoint4Gantt dp = (DataPoint4Gantt) ds.getDataPoint(j);
                if (dp.isValueIsNull()) {
                    continue;
                }
                layoutDataPoint4Gantt(barPlotGlyph, dp);

            }
        }
    }

    /**
     * 绘制DataPoint4Gantt
     *
     * @param barPlotGlyph 绘制图的一些固定方法
     * @param dataPoint    数据点
     */
    private void layoutDataPoint4Gantt(Bar2DPlotGlyph barPlotGlyph, DataPoint4Gantt dataPoint) {
        //设置plan的背景
        AttrColor attrColor = (AttrColor) this.getConditionCollection()
                .getDataSeriesCondition(AttrColor.class, dataPoint, createColors4Series());
        // The color lookup falls back to the palette from createColors4Series, while the alpha
        // lookup is made with null as its default.
        AttrAlpha attrAlpha = (AttrAlpha) this.getConditionCollection().
                getDataSeriesCondition(AttrAlpha.class, dataPoint, null);
        //plan range
        Rectangle2D planRectangle2D = barPlotGlyph.getBarShape4GanttPlot(dataPoint.getPlanStart(),
                dataPoint.getPlanEnd(),
                dataPoint.getCategoryIndex(),
                getyAxisGlyph(),
                getxAxisGlyph(),
                getSeriesSize(),
                dataPoint.getSeriesIndex());
        // The plan bar covers planStart to planEnd in the point's category and series slot, filled
        // with a desaturated series color at the fixed alpha 0.8, whatever the alpha condition
        // says.
        ShapeGlyph planGlyph = new ShapeGlyph(planRectangle2D);
        planGlyph.setBackground(ColorBackground.getInstance(ChartBaseUtils.saturationDown(attrColor.getSeriesColor())));
        planGlyph.setAlpha(PLAN_UI);
        dataPoint.setPlanImpl(planGlyph);

        // Progress and both markers are derived from the same point; the markers take
        // planRectangle2D's y and height so they sit on the plan bar.
        dealProgress4DataPoint(barPlotGlyph, dataPoint, attrColor, attrAlpha);

        dealRealStart4DataPoint(dataPoint, planRectangle2D, attrAlpha);

        dealRealEnd4DataPoint(dataPoint, planRectangle2D, attrAlpha);

    }

    /**
     * 画具体的real end一点的
     *
     * @param dataPoint       数据点
     * @param planRectangle2D 计划条的区域
     * @param attrAlpha       Alpha属性
     */
    private void dealRealEnd4DataPoint(DataPoint4Gantt dataPoint, Rectangle2D planRectangle2D, AttrAlpha attrAlpha) {
        // A negative realEnd means no end marker. Otherwise the value becomes a Date, then an axis
        // value by the date axis main type, then a pixel x; the cast requires the x axis to be a
        // DateAxisGlyph.
        if (dataPoint.getRealEnd() >= 0) {
            //  画dataPoint RealEnd的markerGlyph
            Date realEndValue = ChartBaseUtils.long2Date((long) dataPoint.getRealEnd(), 6);
            double dateDeal = ChartBaseUtils.date2Int(realEndValue, ((DateAxisGlyph) getxAxisGlyph()).getMainType());
            double x = getxAxisGlyph().getPoint2D(dateDeal).getX();
            double height = planRectangle2D.getHeight();
            Marker marker = new DiamondFilledMarker();
            marker.setSize(height / MARKERSCALE);
            marker.setBackground(ColorBackground.getInstance(new Color(122, 225, 108)));
            MarkerGlyph markerGlyph = new MarkerGlyph(marker, new Color(122, 225, 108));
            // The box is height/2 wide and starts height/4 left of x, so it is centred on the date
            // and fills the lower half of the bar: height 20 and x 100 give (95, y+10, 10, 10).
            markerGlyph.setShape(new Rectangle2D.Double(x - (height / MARKERSCALE),
                    planRectangle2D.getY() + height / 2,
                    height / 2, height / 2));
            markerGlyph.setAlpha(attrAlpha.getAlpha());
            dataPoint.setRealEndImpl(markerGlyph);
        }
    }

    /**
     * 画具体的real start一点的
     *
     * @param dataPoint       数据点
     * @param planRectangle2D 计划条的区域
     * @param attrAlpha       Alpha属性
     */
    private void dealRealStart4DataPoint(DataPoint4Gantt dataPoint, Rectangle2D planRectangle2D, AttrAlpha attrAlpha) {
        // Same steps as the end marker but with a black filled triangle; skipped when realStart is
        // negative.
        if (dataPoint.getRealStart() >= 0) {
            //  画dataPoint RealStart的markerGlyph
            Date realStartValue = ChartBaseUtils.long2Date((long) dataPoint.getRealStart(), 6);
            double dateDeal = ChartBaseUtils.date2Int(realStartValue, ((DateAxisGlyph) getxAxisGlyph()).getMainType());
            double x = getxAxisGlyph().getPoint2D(dateDeal).getX();
            double height = planRectangle2D.getHeight();
            Marker marker = new TriangleFilledMarker();
            marker.setSize(height / MARKERSCALE);
            marker.setBackground(ColorBackground.getInstance(Color.black));
            MarkerGlyph markerGlyph = new MarkerGlyph(marker, Color.black);
            markerGlyph.setShape(new Rectangle2D.Double(x - (height / MARKERSCALE),
                    planRectangle2D.getY() + height / 2,
                    height / 2, height / 2));
            markerGlyph.setAlpha(attrAlpha.getAlpha());
            dataPoint.setRealStartImpl(markerGlyph);
        }

    }

    /**
     * 画具体的Progress的
     *
     * @param barPlotGlyph Plot
     * @param dataPoint    数据点
     * @param attrColor    Color属性
     * @param attrAlpha    Alpha属性
     */
    private void dealProgress4DataPoint(Bar2DPlotGlyph barPlotGlyph, DataPoint4Gantt dataPoint,
                                        AttrColor attrColor, AttrAlpha attrAlpha) {
        // Progress is a fraction of the plan span: planStart 10, planEnd 30, progress 0.5 give an
        // end of 10 + 20 * 0.5 = 20. A negative progress skips the bar, and values above 1 are not
        // clamped here.
        if (dataPoint.getProgress() >= 0) {
            //  进度条的背景
            Rectangle2D progress = barPlotGlyph.getBarShape4GanttPlot(dataPoint.getPlanStart(),
                    dataPoint.getPlanStart() + (dataPoint.getPlanEnd() - dataPoint.getPlanStart()) * dataPoint.getProgress(),
                    dataPoint.getCategoryIndex(),
                    getyAxisGlyph(),
                    getxAxisGlyph(),
                    getSeriesSize(),
                    dataPoint.getSeriesIndex());
            ShapeGlyph progressGlyph = new ShapeGlyph(progress);
            // Unlike the plan bar, progress uses the undesaturated series color and the
            // conditional alpha.
            progressGlyph.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
            progressGlyph.setAlpha(attrAlpha.getAlpha());
            dataPoint.setProgressImpl(progressGlyph);
        }
    }


    /**
     * 绘图, 有错误图片时先把图片画在中央
     *
     * @param g                   基本图形
     * @param containerResolution 当前显示分辨率
     */
    public void draw(Graphics g, int containerResolution) {
        Graphics2D g2d = (Graphics2D) g;
        // Shifts to the plot's top-left corner so the image offsets below are relative to the
        // plot.
        g2d.translate(getBounds().getX(), getBounds().getY());
        // 有问题时再加上图片
        if (errorImage != null) {
            //把图片画在正中央
            int imgWidth = (int) (getBounds().getWidth() - errorImage.getWidth(null)) / 2;
            int imgHeight = (int) (getBounds().getHeight() - errorImage.getHeight(null)) / 2;
            g2d.drawImage(errorImage, imgWidth, imgHeight, null);
        }
        // The translation is undone before super.draw, which then works in the original
        // coordinates.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
        super.draw(g2d, containerResolution);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        // The tooltip is always written, while the image is added through image2JS only when one
        // is set.
        js.put("errorToopTip", errorToopTip);
        if (errorImage != null) {
            ChartBaseUtils.image2JS(js, errorImage);
        }
        return js;
    }

}
