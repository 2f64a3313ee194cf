/*
 * Lays out a flat bar chart by turning each non-null data point into a rectangle bar and attaching
 * it to the point. The bar takes its colour from the condition attributes, gets a data label, and
 * is drawn either flat or through a 3D style. Stacked charts give every series the same slot in a
 * category, while unstacked charts give each series its own slot. Labels are placed by two
 * helpers, one for vertical bars and one for horizontal bars, which put the label LABEL_GAP pixels
 * beyond a bar end or centre it on the bar.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 平面柱形图(条形图)的绘图区
 */
public class Bar2DPlotGlyph extends BarPlotGlyph {

    private static final long serialVersionUID = -1842624412457711283L;

    private static final double LABEL_GAP = 2;

    /**
     * 立体的绘图区风格
     */
    public static final int STYLE_3D = 1;

    public Bar2DPlotGlyph() {
    }

    /**
     * 每根柱子是一个矩形, 堆积时同一分类的柱子叠在一起
     */
    public void layoutDataSeriesGlyph(int resolution) {
        int seriesCount = getSeriesSize();
        Color[] colors = createColors4Series();
        for (int i = 0; i < seriesCount; i++) {
            DataSeries dataSeries = getSeries(i);
            AxisGlyph valueAxisGlyph = getSeriesAxisGlyph(i);
            // Stacked charts pass barNumber 1 and barIndex 0, so all series share one slot.
            // Unstacked charts with 3 series put series 2 in slot 2 of 3.
            BarDataWithAxisGlyph data = new BarDataWithAxisGlyph(getxAxisGlyph(), valueAxisGlyph,
                    isStacked() ? 1 : seriesCount, isStacked() ? 0 : i);
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                // Null values get no shape and no label, which also clears anything a previous
                // layout left on the point.
                if (dataPoint.isValueIsNull()) {
                    dataPoint.setDrawImpl(null);
                    dataPoint.setDataLabel(null);
                    continue;
                }
                Rectangle2D rect = getBarShape(dataSeries, this, j, data);
                ShapeGlyph bar = new ShapeGlyph(rect);
                bar.dealCondition(getConditionCollection(), dataPoint, colors);
                // The flat bar is built first even in 3D mode so that its condition colour can be
                // read by create3DBar.
                dataPoint.setDrawImpl(plotStyle == STYLE_3D ? create3DBar(rect, bar) : bar);
                dealDataPointLabel(dataPoint, resolution);
            }
        }
        // Runs after both loops, so it sees the labels of every series.
        dealLabelBoundsInOrder();
    }

    /**
     * 立体风格的柱子: 用柱子的颜色按立体样式画
     */
    private ShapeGlyph create3DBar(Rectangle2D rect, ShapeGlyph bar) {
        // Falls back to the first palette colour when the bar background is not a plain
        // ColorBackground.
        Color color = bar.getBackground() instanceof ColorBackground
                ? ((ColorBackground) bar.getBackground()).getColor() : ConditionAttrFactory.getColor(0, null);
        boolean reversed = getyAxisGlyph() != null && getyAxisGlyph().hasAxisReversed();
        final ChartStyle style = isHorizontal() ? (ChartStyle) new BarHorizontal3DStyle(color, rect, true, reversed)
                : new BarVertical3DStyle(color, rect, true, reversed);
        // The returned glyph keeps rect as its shape, but its draw only paints the 3D style and
        // ignores the glyph's own background.
        return new ShapeGlyph(rect) {
            private static final long serialVersionUID = 2386210931582213337L;

            public void draw(Graphics g, int resolution) {
                style.paintStyle(g);
            }
        };
    }

    /**
     * 竖着的柱子: 上方标签放在柱顶之上, 下方放在柱底之下, 其他居中
     */
    protected Rectangle2D getLabelBoundsInVertical(Dimension2D labelPreDim, Rectangle2D rect, int position) {
        double w = labelPreDim.getWidth();
        double h = labelPreDim.getHeight();
        if (position == LABEL_TOP) {
            // Example: a bar top at y=50 and a label 12 high give label y = 50 - 12 - 2 = 36, just
            // above the bar.
            return new Rectangle2D.Double(rect.getCenterX() - w / 2, rect.getY() - h - LABEL_GAP, w, h);
        } else if (position == LABEL_BOTTOM) {
            return new Rectangle2D.Double(rect.getCenterX() - w / 2, rect.getMaxY() + LABEL_GAP, w, h);
        }
        return new Rectangle2D.Double(rect.getCenterX() - w / 2, rect.getCenterY() - h / 2, w, h);
    }

    /**
     * 横着的柱子: 右侧标签放在柱端之外, 左侧放在柱根处, 其他居中
     */
    protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D labelPreDim, Rectangle2D rect, int position) {
        double w = labelPreDim.getWidth();
        double h = labelPreDim.getHeight();
        // LABEL_TOP is treated like LABEL_RIGHT and LABEL_BOTTOM like LABEL_LEFT, so vertical
        // positions still work on horizontal bars.
        if (position == LABEL_RIGHT || position == LABEL_TOP) {
            return new Rectangle2D.Double(rect.getMaxX() + LABEL_GAP, rect.getCenterY() - h / 2, w, h);
        } else if (position == LABEL_LEFT || position == LABEL_BOTTOM) {
            // Left labels sit LABEL_GAP inside the bar's left edge, not outside it.
            return new Rectangle2D.Double(rect.getX() + LABEL_GAP, rect.getCenterY() - h / 2, w, h);
        }
        return new Rectangle2D.Double(rect.getCenterX() - w / 2, rect.getCenterY() - h / 2, w, h);
    }

    public String getPlotGlyphType() {
        return "Bar2DPlotGlyph";
    }
}
