package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrColor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Glyph of the bubble plot.
 */
public class BubblePlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = 1884959072935648888L;
	private double maxBubblePixel = 30;
	/**
	 * With 8, bubble size grows linearly with |size value|; any other value uses the square root,
	 * so area follows the value.
	 */
	private int seriesEqualsBubbleInWidthOrArea = 8;
	private boolean isShowNegativeBubble = true;

	public void setMaxBubblePixel(double maxBubblePixel) {
		this.maxBubblePixel = maxBubblePixel;
	}

	public void setShowNegativeBubble(boolean isShowNegativeBubble) {
		this.isShowNegativeBubble = isShowNegativeBubble;
	}

	public void setSeriesEqualsBubbleType(int seriesEqualsBubbleInWidthOrArea) {
		this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleInWidthOrArea;
	}

	/**
	 * create all the bubble which contains the location of dataPoint ,and calculate the position of label both in the
	 * condition that the dataPoint is out of the axis and not
	 * @param resolution The resolution which to plot these bubble
	 */
	@Override
	public void layoutDataSeriesGlyph(int resolution) {
		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
			DataSeries dataSeries = getSeries(seriesIndex);
			for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
				DataPoint4Bubble dataPoint = (DataPoint4Bubble) dataSeries.getDataPoint(categoryIndex);
				// Skipped points get no draw implementation: null values always, negative sizes
				// only when negative bubbles are hidden.
				if (dataPoint.isValueIsNull()) {
					continue;
				} else if (!isShowNegativeBubble && dataPoint.getSizeValue() < 0) {
					continue;
				}

				dealWithEveryDataPoint(dataPoint, resolution);
			}
		}

		// Labels are placed only after every bubble exists.
		dealLabelBoundsInOrder();
	}

	private void dealWithEveryDataPoint(DataPoint4Bubble dataPoint, int resolution) {
		double value = dataPoint.getSizeValue();
		double bubbleX = getxAxisGlyph().getPoint2D(dataPoint.getX()).getX() ;
		double bubbleY = getStartY(dataPoint);
		
		// The size scale comes from the largest size over all series, so bubbles are comparable
		// across series.
		double radius = getRadius(value, getMaxSize());


		//draw the bubble
		Bubble bubble = new Bubble(bubbleX, bubbleY, radius / 2);
		dataPoint.setDrawImpl(bubble);
		getConditionCollection().changeStyleConditionWithInfo(bubble.getColorInfo(), dataPoint, createColors4Series());

		// This runs after the condition styles are applied, so gray overrides any conditional
		// color for negative bubbles.
		if (isShowNegativeBubble && value < 0) {
			bubble.getColorInfo().setSeriesAttrColor(new AttrColor(Color.GRAY));
		}

		//deal with label
		dealDataPointLabel(dataPoint, resolution);
	}

	/**
	 * Returns 0 without a y axis. When the axis has bounds, their top offset is added to the axis
	 * point.
	 */
	protected double getStartY(DataPoint dataPoint){
		AxisGlyph axisGlyph = getyAxisGlyph();
		if(axisGlyph == null){
			return 0;
		} else if (axisGlyph.getBounds() == null) {
			return axisGlyph.getPoint2D(dataPoint.getValue()).getY() ;
		} else {
			return axisGlyph.getBounds().getY() + axisGlyph.getPoint2D(dataPoint.getValue()).getY() ;
		}
	}

	/**
	 * Bubble has its label according to the location of the bubble not the
	 * location of dataPoint
	 *
	 * @param labelPreDim The preferred dimension of the label
	 * @param dataPointRect The rectangle of the bubble
	 * @param position The position label should be drawn.
	 * @return the rectangle of the position label should be drawn
	 */
	@Override
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
		// The label is always centered horizontally on the bubble.
		double rectX = dataPointRect.getX() + dataPointRect.getWidth() / 2 - labelPreDim.getWidth() / 2;
		double bubbleGap4Label = 3;
		double rectY;
		if (position == LABEL_OUTSIDE) {
			//label above the bubble
			rectY = dataPointRect.getY() - labelPreDim.getHeight() - bubbleGap4Label;
		} else {
			//label centered on the bubble
			rectY = dataPointRect.getY() + dataPointRect.getHeight() / 2 - labelPreDim.getHeight() / 2;
		}

		return new Rectangle2D.Double(rectX, rectY, labelPreDim.getWidth(), labelPreDim.getHeight());
	}

	private double getMaxSize() {
		// Starting at 0 means that with negatives hidden and no positive sizes the maximum stays
		// 0, and every radius becomes 0.
		double maxSize = 0;
		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
			DataSeries dataSeries = getSeries(seriesIndex);
			for (int i = 0; dataSeries != null && i < dataSeries.getDataPointCount(); i++) {
				DataPoint4Bubble dataPoint = (DataPoint4Bubble) dataSeries.getDataPoint(i);
				double value = dataPoint.getSizeValue();

				if (isShowNegativeBubble) {
					maxSize = Math.max(maxSize, Math.abs(value));
				} else {
					maxSize = Math.max(maxSize, value);
				}
			}
		}

		return maxSize;
	}

	private double getRadius(double value, double maxValue) {
		// With no positive maximum the radius is 0, which also avoids dividing by zero.
		if (maxValue <= 0) {
			return 0;
		}
		double radius = 0;
		// Example with maxBubblePixel 30, max 100 and value 25: the linear mode gives 7.5, while
		// the area mode gives sqrt(900 × 25 / 100) = 15.
		if (seriesEqualsBubbleInWidthOrArea == 8) {
			radius = maxBubblePixel * Math.abs(value) / maxValue;
		} else {
			radius = Math.sqrt((maxBubblePixel * maxBubblePixel * Math.abs(value)) / maxValue);
		}
		return radius;
	}

	@Override
	public boolean equals(Object ob) {
		return  ob instanceof BubblePlotGlyph
				&& super.equals(ob)
				&& ((BubblePlotGlyph)ob).maxBubblePixel == maxBubblePixel
				&& ((BubblePlotGlyph)ob).isShowNegativeBubble == isShowNegativeBubble
				&& ((BubblePlotGlyph)ob).seriesEqualsBubbleInWidthOrArea == seriesEqualsBubbleInWidthOrArea;

	}
    
    /**
     * 克隆！
     * @return 浅克隆
	 * @throws CloneNotSupportedException 
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Every field here is a primitive, so the parent's copy needs nothing added.
        return (BubblePlotGlyph) super.clone();
    }
    
    /**
	 * <p>
	 * 返回JSON对象
	 * <p>
	 * @return json对象 
	 */
    @Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = super.toJSONObject();
		js.put("maxBubblePixel", maxBubblePixel);
		js.put("seriesEqualsBubbleInWidthOrArea", seriesEqualsBubbleInWidthOrArea);
		js.put("isShowNegativeBubble", isShowNegativeBubble);
        
        return js;
	}

    @Override
	public String getPlotGlyphType() {
		return "BubblePlotGlyph"; 
	}
}
