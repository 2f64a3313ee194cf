/*
 * Computes the screen rectangles of category bars and Gantt bars, and picks label bounds by
 * orientation. getBarShape splits one category unit among the bars with getBarPercent, places this
 * bar's span on the category axis with calculateCateStart, and gets its start and length on the
 * value axis from the stacked or unstacked helper. isHorizontal then decides which pair becomes x
 * and width and which becomes y and height. The overlap and interval percents are used by both bar
 * paths and are also compared in equals and written by toJSONObject.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * Base glyph of bar plots.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {
	private static final long serialVersionUID = 6835951801934449612L;
	private static final double GAP = 0.13;

    /**
     * Largest Gantt bar thickness in pixels; a thicker bar is shrunk to this and recentred.
     */
    private static final double MAX_WIDTH = 40;
    protected boolean isHorizontal = false;
    /**
     * Overlap between neighbouring bars as a fraction of one bar width; the negative default
     * leaves a gap of 0.2 bar widths between bars.
     */
    protected double seriesOverlapPercent = -0.2;
    /**
     * Free space around a category's bar group, measured in bar widths and split evenly: half
     * before the first bar and half after the last.
     */
    protected double categoryIntervalPercent = 2.0;

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }
    
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * Title: generate the rectangle for bar plot
     *
     * @param categoryIndex The category axis index of Axis
     * @param data      The bar data with its axes
     * @return The rectangle of the bar
     */
    protected Rectangle2D getBarShape(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph,
                                          int categoryIndex, BarDataWithAxisGlyph data) {
        //calculate the percentage of per bar
        double bar_percent = getBarPercent(data.barNumber);

        //calculate the start point
        double bar_begin_percent = bar_percent * (1 - seriesOverlapPercent) * data.barIndex
                    + 0.5 * categoryIntervalPercent * bar_percent
                    + data.xAxisGlyph.getTickIndex4Value(categoryIndex);
        
        double value = getDataPointPercentValue(dataSeries.getSeriesIndex(), categoryIndex);
        // Unstacked bars are drawn between the data value and this cross value.
        double crossValue = data.yAxisGlyph.getCrossValueInPlot();
        
        // Bar thickness in pixels: one category unit's length times this bar's share of it.
        double cateLength = data.xAxisGlyph.getUnitLen() * bar_percent;
        double cateStart = calculateCateStart(data, bar_percent, bar_begin_percent);
        
        // Element 0 is the screen coordinate where the bar begins along the value axis, and
        // element 1 is its length.
        double[] valueStartAndLength = calculateValueStartAndLength(dataSeries, categoryPlotGlyph, data,  value, crossValue, categoryIndex);
        
        // Horizontal bars lay the value axis along x and the category axis along y; vertical bars
        // swap the two.
        if(isHorizontal()){
            return new Rectangle2D.Double(valueStartAndLength[0], cateStart,
            		valueStartAndLength[1], cateLength);
        }   
        return new Rectangle2D.Double( cateStart, valueStartAndLength[0], 
        		 cateLength, valueStartAndLength[1]);
    }
    
    private double calculateCateStart(BarDataWithAxisGlyph data, double bar_percent, double bar_begin_percent) {
        if (isHorizontal()) {
        	// The reversal flag is read from this plot's own x axis, while the point comes from
        	// the axis held in data. Horizontal bars take the far end of the span unless the axis
        	// is reversed; vertical bars take the near end unless it is reversed.
        	if (getxAxisGlyph().hasAxisReversed()) {
        		return data.xAxisGlyph.getPoint2D(bar_begin_percent).getY();
        	}
    		return data.xAxisGlyph.getPoint2D(bar_begin_percent + bar_percent).getY();
        }
    	if (getxAxisGlyph().hasAxisReversed()) {
    		return data.xAxisGlyph.getPoint2D(bar_begin_percent + bar_percent).getX();
    	}
    	return data.xAxisGlyph.getPoint2D(bar_begin_percent).getX();
    }
    
    private double[] calculateValueStartAndLength(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, BarDataWithAxisGlyph data, 
    		double value, double crossValue, int categoryIndex) {
    	
    	if (isStacked()) {
    		return valueStartAndLength4Stacked(dataSeries, categoryPlotGlyph, data, value, categoryIndex);
    	} 
    	return valueStartAndLength4Unstacked(dataSeries, data, value, crossValue, categoryIndex);
    	
    }

    private double[] valueStartAndLength4Stacked(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, BarDataWithAxisGlyph data, 
    		double value, int categoryIndex) {
    	double valueStart;
    	double valueLength;
    	boolean valueAxisReversed = getyAxisGlyph().hasAxisReversed();
    	//计算堆积时value总大于0的情况
    	if (value >= 0) {
			// pre_sum is the stacked total beneath this bar, from getPreSum4Bar with false; the
			// segment covers pre_sum to pre_sum + value. A zero value also takes this branch.
			double pre_sum = categoryPlotGlyph.getPreSum4Bar(dataSeries.getSeriesIndex(), 
					categoryIndex, false);
			
			// Horizontal bars start at the segment's lower value and vertical bars at its higher
			// value; a reversed value axis swaps the choice.
			if (isHorizontal()) {
	            if (valueAxisReversed) {
	            	valueStart = data.yAxisGlyph.getPointInBounds(pre_sum + value).getX();
	            } else {
	            	valueStart = data.yAxisGlyph.getPointInBounds(pre_sum).getX();
	            }
	        } else {
	        	if (valueAxisReversed) {
	        		valueStart = data.yAxisGlyph.getPointInBounds(pre_sum).getY();
	        	} else {
	        		valueStart = data.yAxisGlyph.getPointInBounds(pre_sum + value).getY();
	        	}
	        }
			valueLength = data.yAxisGlyph.get2ValueLength(pre_sum, pre_sum + value);
			
		} else {
			//计算堆积时value总小于0的情况
			double pre_sum_negative = categoryPlotGlyph.getPreSum4Bar(dataSeries.getSeriesIndex(),
    				categoryIndex, true);
			//堆积和加值皆小于0时
			if (isHorizontal()) {
	            // The negative segment runs from pre_sum_negative + value up to pre_sum_negative,
	            // using the total from the true flag. The same lower/higher rule as the positive
	            // branch picks the start.
	            if (valueAxisReversed) {
	            	valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative).getX();
	            } else {
	            	valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative + value).getX();
	            }
	        } else {	
	        	if (valueAxisReversed) {
	        		valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative + value).getY();
	        	} else {
	        		valueStart = data.yAxisGlyph.getPointInBounds(pre_sum_negative).getY();
	        	}
	        }
			// Arguments are passed as the lower value first, then the higher, matching the
			// positive branch.
			valueLength = data.yAxisGlyph.get2ValueLength(pre_sum_negative + value, pre_sum_negative);
		}
        return new double[]{valueStart, valueLength};
	}

    private double[] valueStartAndLength4Unstacked(DataSeries dataSeries, BarDataWithAxisGlyph data, double value, double crossValue, int categoryIndex) {
		//非堆积情况下, value > key时,value-key，否则,key-value部分为矩形
    	double valueStart;
    	// The bar spans crossValue and value, and the lower/higher rule picks the start. Example:
    	// with crossValue 0 and value -5 on an unreversed vertical axis, the else branch starts at
    	// the y of 0. A value equal to crossValue also goes to the else branch.
    	if (value > crossValue) {
    		if (isHorizontal()) {
    			if(getyAxisGlyph().hasAxisReversed()) {
    				valueStart = data.yAxisGlyph.getPointInBounds(value).getX();
    			} else {
    				valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getX();
    			}
            } else {
            	if(getyAxisGlyph().hasAxisReversed()) {
                    valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getY();
                } else {
                	valueStart = data.yAxisGlyph.getPointInBounds(value).getY();
                }
            }
		} else {
			if (isHorizontal()) {
				if(getyAxisGlyph().hasAxisReversed()) {
    				valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getX();
    			} else {
    				valueStart = data.yAxisGlyph.getPointInBounds(value).getX();
    			}
            } else {
            	if(getyAxisGlyph().hasAxisReversed()) {
                    valueStart = data.yAxisGlyph.getPointInBounds(value).getY();
                } else {
                	valueStart = data.yAxisGlyph.getPointInBounds(crossValue).getY();
                }
            }
		}
		double valueLength = data.yAxisGlyph.get2ValueLength(value, crossValue);
		return new double[]{valueStart, valueLength};
	}

	/**
	 * Each bar's share of one category unit. With the defaults and 3 series: 1 / (3 + 0.4 + 2) ≈
	 * 0.185. Bar 2 then starts at 0.185 × 1.2 × 2 + 0.185 ≈ 0.630 past the tick and ends near
	 * 0.815, leaving 0.185 on each side of the group.
	 */
	protected double getBarPercent(int seriesCount) {
        return 1 / ((double) seriesCount - (seriesCount - 1) * seriesOverlapPercent + categoryIntervalPercent);
    }

    protected Rectangle2D getBarShape4GanttPlot(double start, double end, int categoryIndex, AxisGlyph categoryAxisGlyph, 
                                                AxisGlyph dateAxisGlyph, int barNumber, int barIndex) {
        //calculate the percentage of per bar
        double bar_percent = getBarPercent(barNumber);

        //calculate the start point
        double bar_begin_percent = bar_percent * (1 - seriesOverlapPercent) * barIndex
                                   + categoryAxisGlyph.getTickIndex4Value(categoryIndex)
                                   + 0.5 * categoryIntervalPercent * bar_percent;

        // Both ends go through long2Date and date2Int with the date axis's main type, so
        // dateAxisGlyph must be a DateAxisGlyph or the cast throws.
        Date startDate = ChartBaseUtils.long2Date((long)start, 6);
        double axisStart = ChartBaseUtils.date2Int(startDate, ((DateAxisGlyph)dateAxisGlyph).getMainType());
        Date endDate = ChartBaseUtils.long2Date((long)end, 6);
        double axisEnd = ChartBaseUtils.date2Int(endDate, ((DateAxisGlyph)dateAxisGlyph).getMainType());
        double x = dateAxisGlyph.getPointInBounds(axisStart).getX();
        double y = categoryAxisGlyph.getPointInBounds(bar_begin_percent).getY();
        // Width is the end x minus the start x, so an end earlier than the start gives a negative
        // width.
        double width = dateAxisGlyph.getPointInBounds(axisEnd).getX() - x;
        double height = categoryAxisGlyph.getUnitLen() * bar_percent;
        // startY and endY bound the whole category cell that the bar must stay inside.
        double startY = categoryAxisGlyph.getPointInBounds(categoryIndex).getY();
        double endY = startY + categoryAxisGlyph.getUnitLen();
        double minTopGap = 3;
        double maxBarWidth = MAX_WIDTH;
        //keep the bar inside its category with a minimum gap on both sides
        if (y < startY + minTopGap) {
            // The height shrinks by twice the overshoot to keep the bar centred. Example: startY
            // 100, y 101, height 20 gives an overshoot of 2, so height becomes 16 and y becomes
            // 103.
            height -= (startY + minTopGap - y) * 2;
            y = startY + minTopGap;
        }
        if (y + height > endY - minTopGap) {
            // The bottom is handled the same way, then y is recomputed so the bar ends 3 pixels
            // above endY.
            height -= (y + height - endY + minTopGap) * 2;
            y = endY - minTopGap - height;
        }
        //limit the bar width and keep it centered
        if (height > maxBarWidth) {
            // Example: height 60 moves y down by 10 and sets height to 40, keeping the same
            // centre.
            y += (height - maxBarWidth) / 2;
            height = maxBarWidth;
        }
        return new Rectangle2D.Double(x, y, width, height);
    }

    protected abstract Rectangle2D getLabelBoundsInVertical(Dimension2D labelPreDim, Rectangle2D rect, int position);

    protected abstract Rectangle2D getLabelBoundsInHorizontal(Dimension2D labelPreDim, Rectangle2D rect, int position);

    @Override
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
    	// Label placement is delegated to the subclass method for the current orientation.
    	if (isHorizontal()) {
    		return getLabelBoundsInHorizontal(labelPreDim, dataPointRect, position);
    	}
    	
    	return getLabelBoundsInVertical(labelPreDim, dataPointRect, position);
    }
        
    @Override
	public boolean equals(Object ob) {
		// The percents are compared with exact double equality.
		return ob instanceof BarPlotGlyph
				&& super.equals(ob)
				&& ((BarPlotGlyph)ob).isHorizontal == isHorizontal
				&& ((BarPlotGlyph)ob).seriesOverlapPercent == seriesOverlapPercent
				&& ((BarPlotGlyph)ob).categoryIntervalPercent == categoryIntervalPercent;
	}
    
    /**
	 * <p>
	 * 返回JSON对象
	 * <p>
	 * @return json对象 
	 */
    @Override
	public JSONObject toJSONObject() throws JSONException {
		// Adds this class's three layout settings to the JSON built by the superclass.
		JSONObject js = super.toJSONObject();
		js.put("seriesOverlapPercent", seriesOverlapPercent);
		js.put("isHorizontal", isHorizontal);
		js.put("categoryIntervalPercent", categoryIntervalPercent);
        
        return js;
	}
    
}
