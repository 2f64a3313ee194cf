/*
 * Lays out and draws a stock chart from the first data series, where each non-null point carries
 * volume, open, high, low and close values. layoutDataSeriesGlyph maps each point to pixel
 * positions on the x axis, the primary y axis and the second axis, then dealEveryShape builds a
 * vertical high-low line, an open-close body and, when volume is present, a volume bar, and
 * attaches them to the data point. The pixel positions of the close values are gathered and passed
 * to trendLineFitting. When an error image is set, layout is skipped and draw paints that image
 * centred in the plot before delegating to the superclass. The colour and style fields are only
 * read while shapes are built, so setters must run before layout to show up.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * 股价图：高低线、开盘收盘矩形，以及第二坐标轴上的成交量柱
 */

public class StockPlotGlyph extends RectanglePlotGlyph {

    public static final String XML_TAG = "StockPlotGlyph";

    private static final long serialVersionUID = 3316033411141629460L;
    /**
     * Indices into the array from getStockValues, which holds volume, open, high, low and close in
     * that order.
     */
    private static final int VOLUME = 0;
    private static final int OPEN = 1;
    private static final int HIGH = 2;
    private static final int LOW = 3;
    private static final int CLOSE = 4;

    private Image errorImage;//读取不到数据的时候提示的图片
    /**
     * Only stored and written to JSON under the key "errorToopTip"; nothing in this class draws
     * it.
     */
    private String errorToopTip;

    /**
     * The high-low line uses this colour only when a point has no open value; otherwise dealUpDown
     * gives the line the up or down body colour.
     */
    private int highLowLineStyle = 1;
    private Color highLowLineColor = java.awt.Color.gray;

    /**
     * Up and down here refer to pixel positions: "up" is chosen when the close lies above the open
     * on screen.
     */
    private int upBarBorderLineStyle = 1;
    private Color upBarBorderLineBackground = java.awt.Color.red;
    private Color upBarBackground = java.awt.Color.red;
    private int downBarBorderLineStyle = 1;
    private Color downBarBorderLineBackground = java.awt.Color.green;
    private Color downBarBackground = java.awt.Color.green;

    public StockPlotGlyph() {
        super();
    }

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

    public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
        this.upBarBorderLineStyle = upBarBorderLineStyle;
    }

    public void setUpBarBorderLineBackground(Color upBarBorderLineBackground) {
        this.upBarBorderLineBackground = upBarBorderLineBackground;
    }

    public void setUpBarBackground(Color upBarBackground) {
        this.upBarBackground = upBarBackground;
    }

    public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
        this.downBarBorderLineStyle = downBarBorderLineStyle;
    }

    public void setDownBarBorderLineBackground(Color downBarBorderLineBackground) {
        this.downBarBorderLineBackground = downBarBorderLineBackground;
    }

    public void setDownBarBackground(Color downBarBackground) {
        this.downBarBackground = downBarBackground;
    }

    public void setHighLowLineStyle(int highLowLineStyle) {
        this.highLowLineStyle = highLowLineStyle;
    }

    public void setHighLowLineColor(Color highLowLineColor) {
        this.highLowLineColor = highLowLineColor;
    }

    public void layoutAxisGlyph(int resolution) {
        // Lays out the x axis together with both the primary and the second (volume) y axis.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), resolution);
    }

    public void doLayout(DataSheetGlyph glyph) {

        //数据系列表一般不需要画轴,并且数据系表的的长度跟x轴的实际显示的长度有关
        glyph.setBeginX(this.getxAxisGlyph().getBounds().getX() + this.getBounds().getX());
        glyph.setUnitLength(this.getxAxisGlyph().getUnitLen());
        // Resizes the plot so its right edge meets the end of the x axis: width = beginX +
        // axisLength - plotX. With plot x 50, axis x 30 and axis length 400, beginX is 80 and the
        // width is 430, ending at 480. setBounds is called so the change applies whether getBounds
        // hands back the field or a copy.
        Rectangle2D newBounds = getBounds();
        newBounds.setRect(newBounds.getX(), newBounds.getY(),
                glyph.getBeginX() + getxAxisGlyph().getAxisLength() - newBounds.getX(), newBounds.getHeight());
        this.setBounds(newBounds);
        glyph.setCrossValue(this.getxAxisGlyph().getCrossValue());
        glyph.setArrowValue(this.getxAxisGlyph().getArrowValue());
    }


    public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
        return createSheetGlyphAndNotShowAxisGlyph(dataSheet, legendItems);
    }

    /**
     * 这个地方布局的是Shape的边界，x、y坐标在几何中心.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        // With an error image set, no shapes or trend line are built; draw shows the image
        // instead.
        if (getErrorImage() != null) {
            return;
        }
        // crossValue is the baseline of the volume bars; it falls back to 0 when there is no
        // second axis.
        double crossValue = null == getSecondAxisGlyph() ? 0 : getSecondAxisGlyph().getCrossValueInPlot();
        final double cateWidth = getxAxisGlyph().getUnitLen();
        // Half the category width is cut to a whole number and taken off, leaving the body width,
        // at least 1. A width of 25 gives 12 and a body of 13; a width of 0.8 gives a body of 1.
        // The volume bar width is that body width truncated, so a body of 1.5 gives a bar of 1.
        final double unitIncrement = (int) (cateWidth / 2);
        //画股价图的小框框
        double rectWidth = Math.max(cateWidth - unitIncrement, 1);

        double volumeWidth = (int) rectWidth;

        // Only series 0 is read; any further series are ignored by this layout.
        DataSeries dataSeries = this.getSeries(0);
        // First pass counts non-null points so the coordinate arrays are sized exactly; the
        // counter is reset and reused as the write index in the second pass.
        int lineDataCount = 0;
        for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
            if (!dataSeries.getDataPoint(i).isValueIsNull()) {
                lineDataCount++;
            }
        }
        double[] xVal = new double[lineDataCount];
        double[] yVal = new double[lineDataCount];
        lineDataCount = 0;
        int categoryCount = dataSeries.getDataPointCount();
        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            DataPoint4Stock dataPoint = (DataPoint4Stock) dataSeries.getDataPoint(categoryIndex);
            if (!dataPoint.isValueIsNull()) {
                //相当于是这个地方,拿到了价格点,获得了对应的坐标点,获得几何中心的坐标位置.
                double[] stockValues = dataPoint.getStockValues();
                double close = stockValues[CLOSE];
                // The point sits at the middle of its category: tick index plus 0.5.
                float dataX = (float) (this.getxAxisGlyph()
                        .getPoint2D(getxAxisGlyph().getTickIndex4Value(categoryIndex) + 0.5).getX());
                float closeY = getValueInBounds((float) this.getyAxisGlyph().getPoint2D(close).getY());
                //跟算点的坐标并形成矩形和狙线的的麻烦事情是分开的。
                dealEveryShape(dataPoint, categoryIndex, rectWidth, crossValue, volumeWidth);
                xVal[lineDataCount] = dataX;
                yVal[lineDataCount] = closeY;
                lineDataCount++;
            }
        }
        // The fit works on pixel coordinates of the close values, one pair per non-null point, in
        // category order.
        trendLineFitting(xVal, yVal, dataSeries);
    }

    /**
     * Every point gets a high-low line and a body ShapeGlyph. NaN volume or NaN open selects one
     * of four cases: neither, only volume missing, only open missing, or both present. Price
     * positions are clamped to the plot height; the volume position is not.
     */
    private void dealEveryShape(DataPoint4Stock dataPoint, int categoryIndex, double rectWidth, double crossValue, double volumeWidth) {
        double[] stockValues = dataPoint.getStockValues();
        double volume = stockValues[VOLUME];
        double open = stockValues[OPEN];//  实际就是开盘
        double high = stockValues[HIGH];
        double low = stockValues[LOW];
        double close = stockValues[CLOSE];
        float dataX = (float) (this.getxAxisGlyph()
                .getPoint2D(getxAxisGlyph().getTickIndex4Value(categoryIndex) + 0.5).getX());
        float highY = getValueInBounds((float) this.getyAxisGlyph().getPoint2D(high).getY());
        float lowY = getValueInBounds((float) this.getyAxisGlyph().getPoint2D(low).getY());
        float openY = getValueInBounds((float) this.getyAxisGlyph().getPoint2D(open).getY());
        float closeY = getValueInBounds((float) this.getyAxisGlyph().getPoint2D(close).getY());

        FoldLine highLowLine = new FoldLine();
        GeneralPath path = new GeneralPath(Path2D.WIND_NON_ZERO);
        path.moveTo(dataX, highY);
        path.lineTo(dataX, lowY);
        highLowLine.setGeneralPath(path);
        dataPoint.setHighLowLine(highLowLine);

        ShapeGlyph seriesDrawGlyph = new ShapeGlyph();
        dataPoint.setDrawImpl(seriesDrawGlyph);


        /**
         * 既无交易量也无开盘。
         */
        if (java.lang.Double.isNaN(volume) && java.lang.Double.isNaN(open)) {
            // With no open value the body is a flat rectangle 1 pixel tall at the close, coloured
            // by the condition collection and the series colours.
            seriesDrawGlyph.setShape(new Rectangle2D.Double(dataX - rectWidth / 2d, closeY, rectWidth, 1));
            seriesDrawGlyph.dealCondition(this.getConditionCollection(), dataPoint,
                    this.createColors4Series());
            highLowLine.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
            highLowLine.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
        //无交易量。
        } else if (java.lang.Double.isNaN(volume)) {
            dealUpDown(openY, closeY, dataX, highLowLine, seriesDrawGlyph, rectWidth, null);
        } else {
            //无开盘。
            if (java.lang.Double.isNaN(open)) {
                // The volume bar runs from the volume's y down to the baseline's y. A volume at y
                // 60 over a baseline at y 200 gives a bar at y 60 with height 140.
                double volumeY = this.getSecondAxisGlyph().getPoint2D(volume).getY();
                double volumeHeight = this.getSecondAxisGlyph().getPoint2D(crossValue).getY() - volumeY;
                ShapeGlyph volumeGlyph = new ShapeGlyph();
                volumeGlyph.setShape(new Rectangle2D.Double(dataX - volumeWidth / 2d,
                        volumeY, volumeWidth, volumeHeight));
                dataPoint.setVolumeGlyph(volumeGlyph);
                volumeGlyph.dealCondition(this.getConditionCollection(), dataPoint,
                        this.createColors4Series());

                seriesDrawGlyph.setShape(new Rectangle2D.Double(dataX - rectWidth / 2d, closeY, rectWidth, 1));
                seriesDrawGlyph.dealCondition(this.getConditionCollection(), dataPoint,
                        this.createColors4Series());
                highLowLine.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
                highLowLine.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
            } else {
                double volumeY = this.getSecondAxisGlyph().getPoint2D(volume).getY();
                double volumeHeight = this.getSecondAxisGlyph().getPoint2D(crossValue).getY() - volumeY;
                ShapeGlyph volumeGlyph = new ShapeGlyph();
                volumeGlyph.setShape(new Rectangle2D.Double(dataX - volumeWidth / 2d,
                        volumeY, volumeWidth, volumeHeight));
                dataPoint.setVolumeGlyph(volumeGlyph);
                volumeGlyph.dealCondition(this.getConditionCollection(), dataPoint,
                        this.createColors4Series());
                // dealUpDown runs after dealCondition, so the up or down fill it sets on the
                // volume bar is applied last.
                dealUpDown(openY, closeY, dataX, highLowLine, seriesDrawGlyph, rectWidth, volumeGlyph);
            }
        }
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        // The label is centred on the point's rectangle and then moved 3 pixels left; position is
        // not used. A rectangle at x 100, width 20, and a label width 30 give x 100 - 5 - 3 = 92.
        return new Rectangle2D.Double(dataPointRect.getX() + (dataPointRect.getWidth() - labelPreDim.getWidth()) / 2.0 - 3.0,
                dataPointRect.getY() + (dataPointRect.getHeight() - labelPreDim.getHeight()) / 2.0,
                labelPreDim.getWidth(),
                labelPreDim.getHeight());
    }

    /**
     * Clamps a y position to the range 0 to the plot height: -5 becomes 0, and 320 in a 300-tall
     * plot becomes 300. NaN fails both tests and is returned as it is.
     */
    private float getValueInBounds(float value) {
        if (value < 0) {
            value = 0;
        }
        if (value > this.getBounds().getHeight()) {
            value = (float) this.getBounds().getHeight();
        }
        return value;
    }

    /**
     * Takes pixel y values, not prices. If openY is greater than closeY, the close is drawn above
     * the open and the up colours apply. Otherwise, including equal values, the down colours
     * apply, and equal values give a zero-height body. The body spans from the smaller y to the
     * larger: openY 120 and closeY 80 give y 80 and height 40. The high-low line and the volume
     * bar take the bar fill colour instead of highLowLineColor; the high-low line is drawn in
     * highLowLineStyle.
     */
    private void dealUpDown(double openValue, double closeValue, double dataX, FoldLine highLowLine, ShapeGlyph shapeGlyph, double rectWidth, ShapeGlyph volumeGlyph) {
        Rectangle2D openCloseRec;
        // The line style is set the same way for up and down; only the colours depend on the
        // direction.
        highLowLine.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
        if (openValue > closeValue) {
            openCloseRec = new Rectangle2D.Double(dataX - rectWidth / 2d,
                    closeValue, rectWidth, openValue - closeValue);
            shapeGlyph.setBackground(ColorBackground.getInstance(upBarBackground));
            shapeGlyph.setBorderColor(upBarBorderLineBackground);
            shapeGlyph.setBorderStyle(upBarBorderLineStyle);
            shapeGlyph.setShape(openCloseRec);
            highLowLine.getLineStyleInfo().getAttrLineColor().setSeriesColor(upBarBackground);
            if (volumeGlyph != null) {
                volumeGlyph.setBackground(ColorBackground.getInstance(upBarBackground));
            }
        } else {
            openCloseRec = new Rectangle2D.Double(dataX - rectWidth / 2d,
                    openValue, rectWidth, closeValue - openValue);
            shapeGlyph.setBackground(ColorBackground.getInstance(downBarBackground));
            shapeGlyph.setBorderColor(downBarBorderLineBackground);
            shapeGlyph.setBorderStyle(downBarBorderLineStyle);
            shapeGlyph.setShape(openCloseRec);
            highLowLine.getLineStyleInfo().getAttrLineColor().setSeriesColor(downBarBackground);
            if (volumeGlyph != null) {
                volumeGlyph.setBackground(ColorBackground.getInstance(downBarBackground));
            }
        }
    }

    /**
     * 画图
     *
     * @param g          Graphics
     * @param resolution resolution
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // The image is placed relative to the plot's corner. A 400x300 plot and a 100x50 image put
        // it at (150, 125). The translation is undone before super.draw, which gets the caller's
        // coordinates.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        if (errorImage != null) {//有提示图时,画在中间的位置
            int imageX = (int) ((this.getBounds().getWidth() - errorImage.getWidth(null)) / 2);
            int imageY = (int) ((this.getBounds().getHeight() - errorImage.getHeight(null)) / 2);
            g2d.drawImage(errorImage, imageX, imageY, null);
        }
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
        super.draw(g2d, resolution);
    }

    public boolean equals(Object ob) {
        // Adds only a type check to the superclass comparison; the colour, style and error fields
        // are not compared.
        return ob instanceof StockPlotGlyph && super.equals(ob);
    }

    public JSONObject toJSONObject()
            throws JSONException {
        JSONObject js = super.toJSONObject();
        if (errorImage != null) {
            // The image is written into the same JSON object as the other fields.
            ChartBaseUtils.image2JS(js, errorImage);
        }
        js.put("errorToopTip", errorToopTip);
        // Line styles are always written as ints. Each colour is written as a CSS colour string,
        // and only when it is non-null.
        js.put("upBarBorderLineStyle", this.upBarBorderLineStyle);
        if (upBarBorderLineBackground != null) {
            js.put("upBarBorderLineBackground", StableUtils.javaColorToCSSColor(this.upBarBorderLineBackground));
        }
        if (upBarBackground != null) {
            js.put("upBarBackground", StableUtils.javaColorToCSSColor(this.upBarBackground));
        }
        js.put("downBarBorderLineStyle", this.downBarBorderLineStyle);
        if (downBarBorderLineBackground != null) {
            js.put("downBarBorderLineBackground", StableUtils.javaColorToCSSColor(this.downBarBorderLineBackground));
        }
        if (downBarBackground != null) {
            js.put("downBarBackground", StableUtils.javaColorToCSSColor(this.downBarBackground));
        }
        js.put("highLowLineStyle", this.highLowLineStyle);
        if (highLowLineColor != null) {
            js.put("highLowLineColor", StableUtils.javaColorToCSSColor(this.highLowLineColor));
        }
        return js;
    }

    @Override
    public String getPlotGlyphType() {
        return XML_TAG;
    }
}
