/*
 * Lays out area chart series by turning each series into a half-transparent filled closed region,
 * a top outline, and per-point hit shapes, markers and labels, all placed from axis positions.
 * layoutDataSeriesGlyph calls dealAreaShape4PlotGlyph for each series. That method sets up the
 * outline and fill glyphs and starts the area path on the baseline at category 0. It then traces
 * the top edge through dealPath4DataSeriese and closes the region back along either the baseline
 * or the lower stacked series. The isCurve flag is read by every path helper and switches between
 * straight segments and points gathered in a scratch path that ChartUtils.curveTo turns into the
 * final edge.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

public class AreaPlotGlyph extends CategoryPlotGlyph {

    public static final String XML_TAG = "AreaPlotGlyph";

    private static final long serialVersionUID = -8812027062679027417L;
    /**
     * Half the side of the square marker, so each marker is a 10 by 10 square centred on its
     * point; a point at (100, 50) gets the rectangle (95, 45, 10, 10).
     */
    private static final double MARKERRAD = 5.0;

    /**
     * When true, the top edge and the stacked lower edge are smoothed through ChartUtils.curveTo
     * instead of drawn as straight segments; it is also compared in equals and written to JSON.
     */
    private boolean isCurve;

    public AreaPlotGlyph() {
        super();
        isCurve = false;
    }

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    /*
     * 生成填充的封闭区域
     */
    public void layoutDataSeriesGlyph(int resolution) {
        // Each series is laid out against its own y axis from getSeriesAxisGlyph, so series can
        // map onto different axes; label bounds are resolved only after every series has its
        // points placed.
        for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
            dealAreaShape4PlotGlyph((DataSeries4Area) (this.getSeries(seriesIndex)), this,
                    getxAxisGlyph(), getSeriesAxisGlyph(seriesIndex), resolution);
        }
        dealLabelBoundsInOrder();
    }

    public void dealAreaShape4PlotGlyph(DataSeries4Area dataSeries, CategoryPlotGlyph categoryPlotGlyph,
            AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int resolution) {
        // A null series gets no path, outline or style.
        if (dataSeries == null) {
            return;
        }
        GeneralPath toPPathLine = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        LineStyleInfo topInfo = new LineStyleInfo();
        // The outline path is wrapped in a FoldLine on the series before any point is added, and
        // gets a gray glow and shadow.
        fillLineStyleInfo(dataSeries, toPPathLine, topInfo);

        GeneralPath areaPaths = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        GeneralPath curvePaths = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        ShapeGlyph sg = new ShapeGlyph(areaPaths);
        dataSeries.setDrawImpl(sg);
        // 设置自定义颜色
        sg.dealCondition(getConditionCollection(), dataSeries, this.createColors4Series());
        sg.setAlpha(0.5f);

        dealLineStyle(sg, topInfo);
        float point_x = (float) xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(0)).getX();
        // 这里，数据点的y值取决于另一个坐标轴的位置.
        float point_y = (float) yAxisGlyph.getPoint2D(yAxisGlyph.getCrossValueInPlot()).getY();
        // Starting the area at the first category on the baseline means the first lineTo up to a
        // data point forms the region's left edge.
        areaPaths.moveTo(point_x, point_y);
        dealPath4DataSeriese(dataSeries, categoryPlotGlyph, xAxisGlyph, yAxisGlyph, toPPathLine,
                curvePaths, areaPaths, resolution);
        // Runs last because the chosen style receives the finished area path.
        addChartStyle4DataSeries(plotStyle, dataSeries, sg, areaPaths);
    }

    private void addChartStyle4DataSeries(int plotStyle, DataSeries4Area dataSeries, ShapeGlyph shapeGlyph,
            GeneralPath areaPath) {
        // Only a plain colour background can drive the preset styles; any other background leaves
        // the series with its default look.
        if (!(shapeGlyph.getBackground() instanceof ColorBackground)) {
            return;
        }
        Color seriesColor = ((ColorBackground) shapeGlyph.getBackground()).getColor();
        ChartStyle dataSeriesStyle = null;
        boolean axisReversed = this.getyAxisGlyph().hasAxisReversed();
        // plotStyle 1, 2, 4 and 5 each replace the outline style with the series colour and attach
        // a matching series style; style 1 uses line style 0, the others style 5, and only style 5
        // ignores axis reversal. Any other value changes nothing.
        if (plotStyle == 1) {
            LineStyleInfo info = new LineStyleInfo();
            info.setAttrLineColor(new AttrColor(seriesColor));
            info.setAttrLineStyle(new AttrLineStyle(0));
            dataSeries.getTopFoldLine().setLineStyleInfo(info);
            dataSeriesStyle = new AreaPlane3DStyle(seriesColor, true, areaPath, axisReversed);
        } else if (plotStyle == 2) {
            LineStyleInfo info = new LineStyleInfo();
            info.setAttrLineColor(new AttrColor(seriesColor));
            info.setAttrLineStyle(new AttrLineStyle(5));
            dataSeries.getTopFoldLine().setLineStyleInfo(info);
            dataSeriesStyle = new AreaHighLightChartStyle(seriesColor, true, areaPath, axisReversed);
        } else if (plotStyle == 4) {
            LineStyleInfo info = new LineStyleInfo();
            info.setAttrLineColor(new AttrColor(seriesColor));
            info.setAttrLineStyle(new AttrLineStyle(5));
            dataSeries.getTopFoldLine().setLineStyleInfo(info);
            dataSeriesStyle = new AreaTopDownShadeStyle(seriesColor, true, areaPath, axisReversed);
        } else if (plotStyle == 5) {
            LineStyleInfo info = new LineStyleInfo();
            info.setAttrLineColor(new AttrColor(seriesColor));
            info.setAttrLineStyle(new AttrLineStyle(5));
            dataSeries.getTopFoldLine().setLineStyleInfo(info);
            dataSeriesStyle = new AreaTransparentChartStyle(seriesColor, true, areaPath);
        }
        if (dataSeriesStyle != null) {
            dataSeries.setDataSeriesStyle(dataSeriesStyle);
        }
    }

    private void fillLineStyleInfo(DataSeries4Area dataSeries, GeneralPath toPPathLine, LineStyleInfo topInfo) {
        FoldLine foldLine = new FoldLine(toPPathLine);
        dataSeries.setTopFoldLine(foldLine);
        foldLine.setLineStyleInfo(topInfo);
        // The glow is gray at alpha 0.4 and size 10, the shadow gray at alpha 0.2 and size 4.
        OuterLight outer = new OuterLight();
        outer.setOuterAlpha(0.4F);
        outer.setOutSize(10);
        outer.setOuterColor(Color.gray);
        topInfo.setOuterLight(outer);
        Shadow shadow = new Shadow();
        shadow.setShadowAlpha(0.2F);
        shadow.setShadowColor(Color.gray);
        shadow.setShadowSize(4);
        topInfo.setShadow(shadow);
    }

    private void dealLineStyle(ShapeGlyph sg, LineStyleInfo topInfo) {
        // Blue is kept as the outline colour when the fill background is not a plain colour.
        Color lineColor = Color.blue;
        Background background = sg.getBackground();
        if (background instanceof ColorBackground) {
            lineColor = ((ColorBackground) background).getColor();
        }
        topInfo.setAttrLineColor(new AttrColor(lineColor));
        topInfo.setAttrLineStyle(new AttrLineStyle(5));
    }

    private void dealPath4DataSeriese(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph,
            AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, GeneralPath toPPathLine, GeneralPath curvePaths,
            GeneralPath areaPaths, int resolution) {
        // Holds, per category, the screen y of the top of the lower series (the base of this
        // series' band), used to close stacked areas from right to left; categories skipped below
        // keep 0 here.
        double[] pre_value = new double[dataSeries.getDataPointCount()];
        double crossValue = yAxisGlyph.getCrossValueInPlot();
        // Screen y of the value where the other axis crosses, used as the baseline when areas are
        // not stacked.
        float zeroPointY = (float) yAxisGlyph.getPoint2D(crossValue).getY();
        for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
            DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
            double value = categoryPlotGlyph.getDataPointPercentValue(dataSeries.getSeriesIndex(), categoryIndex);
            float point_x = (float) xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(categoryIndex)).getX();
            // A category whose x falls outside the plot gets no path point, hit shape, marker or
            // label.
            if (isDataPointXNotInPlotBounds(point_x)) {
                continue;
            }
            // With pre_sum 20 and value 30, the top point is placed at the axis position of 50 and
            // the band's base at the position of 20.
            double pre_sum = categoryPlotGlyph.getPreSum4Area(dataSeries.getSeriesIndex(), categoryIndex);
            // Top edge sits at the sum of the lower series plus this value, in the same coordinates
            // as the baseline.
            float point_y = (float) yAxisGlyph.getPoint2D(pre_sum + value).getY();
            pre_value[categoryIndex] = (float) yAxisGlyph.getPoint2D(pre_sum).getY();

            // 填充区域路径点的确定
            movePathWithEveryDataPoint(curvePaths, toPPathLine, areaPaths,
                    categoryIndex, point_x, point_y);
            // A 6-pixel circle centred on the point serves as the data point's shape, separate
            // from the larger marker.
            dataPoint.setShape(new Arc2D.Double(point_x - 3, point_y - 3, 6, 6, 0, 360, Arc2D.PIE));
            initMarkerGlyph(dataPoint, point_x, point_y);
            dealDataPointLabel(dataPoint, resolution);
        }
        //完成填充区域路径点的补全
        completionCurve(curvePaths, toPPathLine, areaPaths);
        areaAndCurvePathMove(dataSeries, curvePaths,
                areaPaths, xAxisGlyph, pre_value, zeroPointY);
    }

    private void initMarkerGlyph(DataPoint dataPoint, float point_x, float point_y) {
        // Makes sure the default conditions carry a marker type, adding "NullMarker" when none
        // exists, before the marker reads those conditions.
        this.checkComMarker();
        MarkerGlyph markerGlyph = new MarkerGlyph();
        markerGlyph.dealCondition4Line(getConditionCollection(), dataPoint, this.createColors4Series());
        markerGlyph.setShape(new Rectangle2D.Double(point_x - MARKERRAD, point_y - MARKERRAD,
                MARKERRAD * 2, MARKERRAD * 2));
        dataPoint.setDrawImpl(markerGlyph);
    }

    private void checkComMarker() {
        ConditionCollection cc = this.getConditionCollection();
        ConditionAttr defaultAttr = cc.getDefaultAttr();
        DataSeriesCondition attr = defaultAttr.getExisted(AttrMarkerType.class);
        if (attr == null) {
            defaultAttr.addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
    }

    private void movePathWithXAxisGlyph(DataSeries dataSeries, AxisGlyph xAxisGlyph,
            GeneralPath toPPathLine, GeneralPath areaPaths, int categoryIndex, float zeroPointY) {
        if (categoryIndex == 0) {
            toPPathLine.moveTo((float) (xAxisGlyph.getPoint2D(categoryIndex - 1).getX()), zeroPointY);
        }
        if (categoryIndex > 0) {
            toPPathLine.lineTo((float) (xAxisGlyph.getPoint2D(categoryIndex - 1).getX()), zeroPointY);
            areaPaths.lineTo((float) (xAxisGlyph.getPoint2D(categoryIndex - 1).getX()), zeroPointY);
        }
        toPPathLine.lineTo((float) (xAxisGlyph.getPoint2D(categoryIndex).getX()), zeroPointY);
        areaPaths.lineTo((float) (xAxisGlyph.getPoint2D(categoryIndex).getX()), zeroPointY);
        if (categoryIndex < dataSeries.getDataPointCount() && dataSeries.getDataPointCount() > 1) {
            areaPaths.lineTo((float) (xAxisGlyph.getPoint2D(categoryIndex + 1).getX()), zeroPointY);
            toPPathLine.lineTo((float) (xAxisGlyph.getPoint2D(categoryIndex + 1).getX()), zeroPointY);
        }
    }

    private void movePathWithEveryDataPoint(GeneralPath curvePaths, GeneralPath toPPathLine, GeneralPath areaPaths,
                                            int categoryIndex, float point_x, float point_y) {
        // In curve mode points are only gathered into curvePaths, starting a new subpath on the
        // first point that is drawn; the outline and area receive them later in completionCurve.
        if (isCurve) {
            if (curvePaths.getCurrentPoint() == null) {
                curvePaths.moveTo(point_x, point_y);
            } else {
                curvePaths.lineTo(point_x, point_y);
            }
        } else {
            // The outline starts a new subpath at category 0 or when earlier categories were
            // skipped, while the area path always continues from its baseline start.
            if (categoryIndex != 0 && toPPathLine.getCurrentPoint() != null) {
                toPPathLine.lineTo(point_x, point_y);
            } else {
                toPPathLine.moveTo(point_x, point_y);
            }
            areaPaths.lineTo(point_x, point_y);
        }
    }

    private void completionCurve(GeneralPath curvePaths, GeneralPath toPPathLine, GeneralPath areaPaths) {
        if (isCurve) {
            ChartUtils.curveTo(toPPathLine, curvePaths);
            ChartUtils.curveTo(areaPaths, curvePaths);
            // Resetting lets the same scratch path be reused for the stacked lower edge.
            curvePaths.reset();
        }
    }

    private void areaAndCurvePathMove(DataSeries dataSeries, GeneralPath curvePaths,
                                      GeneralPath areaPaths, AxisGlyph xAxisGlyph, double[] pre_value, float zeroPointY) {
        // Stacked areas close along the top of the series below; other areas drop to the baseline
        // and walk back to category 0.
        if (isStacked()) {
            pathMoveWithStacked(curvePaths, areaPaths, xAxisGlyph, pre_value);
        } else {
            // Walks from the last category to the first, so the area's bottom edge runs right to
            // left and closes the shape; out-of-bounds categories are included here.
            for (int i = dataSeries.getDataPointCount() - 1; i >= 0; i--) {
                areaPaths.lineTo((float) (xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX()), zeroPointY);
            }
        }
    }

    private void pathMoveWithStacked(GeneralPath curvePaths, GeneralPath areaPaths,
                                     AxisGlyph xAxisGlyph, double[] pre_value) {
        if (isCurve) {
            // The lower edge is collected from the last category back to the first, with a moveTo
            // on the first collected point, so the curve follows on from the right end of the top
            // edge.
            for (int i = pre_value.length - 1; i >= 0; i--) {
                if (i == pre_value.length - 1) {
                    curvePaths.moveTo((float) (xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX()),
                            (float) pre_value[i]);
                } else {
                    curvePaths.lineTo((float) (xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX()),
                            (float) pre_value[i]);
                }
            }
            ChartUtils.curveTo(areaPaths, curvePaths);
            curvePaths.reset();
        } else {
            for (int i = pre_value.length - 1; i >= 0; i--) {
                areaPaths.lineTo((float) (xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX()),
                        (float) pre_value[i]);
            }
        }
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect,
            int position) {
        // Area labels are positioned the same way as line chart labels.
        return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dataPointRect, position);
    }

    public int[] getDrawSequence() {
        // Stacked series are drawn in reverse index order; with 3 series the sequence is [2, 1,
        // 0].
        if (isStacked()) {
            int seriesSize = getSeriesSize();
            int[] seq = new int[seriesSize];
            for (int i = 0; i < getSeriesSize(); i++) {
                seq[i] = (seriesSize - i - 1);
            }
            return seq;
        }
        final Integer[] order = new Integer[getSeriesSize()];
        final double[] value = new double[getSeriesSize()];
        for (int i = 0; i < getSeriesSize(); i++) {
            order[i] = new Integer(i);
            // Starting at -1 puts a series whose points are all null after any series with a real
            // value.
            value[i] = -1;
            DataSeries dataSeries = getSeries(i);

            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                if (!dataSeries.getDataPoint(j).isValueIsNull()
                        && Math.abs(dataSeries.getDataPoint(j).getValue()) > value[i]) {
                    value[i] = Math.abs(dataSeries.getDataPoint(j).getValue());
                }
            }
        }
        // Sorts series indices by largest absolute value, descending; with maxima [5, 12, -1] the
        // order becomes [1, 0, 2]. The object sort is stable, so ties keep index order.
        Arrays.sort(order, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                Integer i1 = (Integer) o1;
                Integer i2 = (Integer) o2;
                return (value[i1.intValue()] > value[i2.intValue()]) ? -1 : (value[i1
                        .intValue()] < value[i2.intValue()]) ? 1 : 0;
            }
        });
        int[] seq = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            seq[i] = order[i].intValue();
        }
        return seq;
    }

    @Override
    public boolean equals(Object ob) {
        // Two area glyphs are equal only if the superclass state matches and both use the same
        // curve setting.
        return ob instanceof AreaPlotGlyph
                && super.equals(ob)
                && ((AreaPlotGlyph) ob).isCurve == isCurve;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AreaPlotGlyph) super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        // Adds the curve flag under "isCurve" to the superclass JSON.
        js.put("isCurve", isCurve);
        return js;
    }

    @Override
    public String getPlotGlyphType() {
        // The plot type reported is the same tag as XML_TAG.
        return AreaPlotGlyph.XML_TAG;
    }
}
