/*
 * Lays out and draws a category axis whose positions are dates, converted to counts of the main
 * date type. initMinMaxValue must run first. It converts the min and max to that type, picks the
 * main and secondary units, and rounds the max up so the span is a whole number of main units.
 * calculateAxisLengthUnit then turns the span into unitLength, which getPoint2D uses to map a
 * value, measured from the cross value, to a point on the axis. Label sizing, grid drawing and
 * tick drawing each walk a Date from min to max with nextDate, which moves that same Date object
 * forward.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间轴
 */
public class DateAxisGlyph extends CategoryAxisGlyph{
	private static final long serialVersionUID = -317755190103222589L;

	
	/*优化：增加默认单位*/
	private static final double MAXMOREVALUE = 10;   //maxValue小于等于最大值，maxUnitValue = minValue + MAXMOREVALUE
	private static final double FIVE =5;            //主单位为五，次单位是主单位的20%,此FIVE为main unit
	private static final double  MONTHDAY = 30;    //月数字化时只用日期
	private static final double YEARDAY = 365;    //年数字化时使用天数
	
	private static final double LABEL_WIDTH = 8;
	
	/**
	 * Order matters: the units are computed from the converted min and preliminary max, and the
	 * final max rounding depends on the main unit just set.
	 */
	public void initMinMaxValue(double autoMin, double autoMax) {
		// 最小值
		makeSureMinValue(autoMin);
		// 调整后的最大值
		makeSureMaxValuePreliminary(autoMax); 
		
		// The converted pair is read once, so the unit and rounding steps work on the same values
		// even after setMaxValue changes the stored max.
		double minResValue = getMinValue();
		double maxResValue = getMaxValue(); 
		// 计算刻度（主、次）单位
		calculate4Unit(minResValue, maxResValue);
		// 调整后的最大值确定，最大值 % 主刻度单位为0
		makeSureMaxValueFinally(minResValue, maxResValue);
	}
	
	/**
	 * Gives the change to the tick count from the label mode: 0 when labels sit between ticks, -1
	 * when they sit on ticks, so n dates give n slots or n - 1 gaps.
	 */
	protected int tickNumberChangeUponLabelLocation() {
		if (isDrawBetweenTick()) {
			return 0;
		} else {
			return -1;
		}
	}
	
	private double getRealMinValue() {
		return getMinValue();
	}
	/**
	 * The real max is one past the stored max, so the last date gets its own unit of width; the
	 * min is used as is.
	 */
	private double getRealMaxValue() {
		return getMaxValue() + 1;
	}
	
	protected void calculateAxisLengthUnit() {
		// 节点组数目-1是要画刻度线的数量,不会< 0, minValue和 maxValue之间的天数，不管是否画出来
		double tickNumber =  getRealMaxValue() - getRealMinValue() + tickNumberChangeUponLabelLocation();
		
		// The count is zero or less when max equals min with labels on ticks, or when max is below
		// min. Then unitLength falls back to 1 instead of dividing by zero or a negative.
		if (tickNumber <= 0) {
			unitLength = 1;
			return;
		}
		// Counts between 0 and 1 are raised to 1, so unitLength never exceeds axisLength.
		unitLength = axisLength / Math.max(1, tickNumber);
	}
	
  // 最小值
	private void makeSureMinValue(double min) {
		// A custom min is re-read from the stored value, otherwise the auto min is used. Either
		// way it becomes a Date and then a number in the main type, so the stored min is a
		// date-type count rather than the raw input.
		if (isCustomMinValue()) {
			Date minDate = ChartBaseUtils.long2Date((long) getMinValue(), 6);
			double typeMin = ChartBaseUtils.date2Int(minDate, getMainType());
			setMinValue(typeMin);
		} else {
			Date minDate = ChartBaseUtils.long2Date((long) min, 6);
			double typeMin = ChartBaseUtils.date2Int(minDate, getMainType());
			setMinValue(typeMin);
		}
	}
	
	/**
	 * Same conversion as makeSureMinValue, for the max. This is only the preliminary max;
	 * makeSureMaxValueFinally rounds it later.
	 */
	private void makeSureMaxValuePreliminary(double max) {
		if (isCustomMaxValue()) {
			Date maxDate = ChartBaseUtils.long2Date((long) getMaxValue(), 6);
			double typeMax = ChartBaseUtils.date2Int(maxDate, getMainType());
			setMaxValue(typeMax);
		} else {
			Date maxDate = ChartBaseUtils.long2Date((long) max, 6);
			double typeMax = ChartBaseUtils.date2Int(maxDate, getMainType());
			setMaxValue(typeMax);
		}
	}
	
	private void calculate4Unit(double minResValue, double maxResValue) {
		if (maxResValue <= minResValue) {
			maxResValue = minResValue + MAXMOREVALUE;
		}
		
		// Without a custom main unit it defaults to 5. Without a custom secondary unit that
		// becomes a fifth of the integer main unit: main 5 gives 1.0, main 12 gives 2.4.
		if (!isCustomMainUnit()) { 
			setMainUnit(new BigDecimal("5"));
		}
		
		if (!isCustomSecUnit()) {
			// 次单位就是主单位的20%
			setSecUnit((int)getMainUnit() / FIVE);
		}
	}
	
	private void makeSureMaxValueFinally(double minResValue, double maxResValue) {
		
		// Rounds the span up to whole main units and, for a non-custom max, adds one more unit.
		// Example: min 0, max 12, unit 5 gives 12 % 5 = 2, so the max becomes 15 and the stored
		// max 20.
		if ((maxResValue - minResValue) % getMainUnit() != 0) {
			maxResValue = maxResValue + getMainUnit() - (maxResValue - minResValue) % getMainUnit();
		}
		
		if (!isCustomMaxValue()) {
			setMaxValue(maxResValue + getMainUnit());
		}
		
		// If the min still reaches the max, for example with a custom max below the min, the max
		// is pushed to min + 10 so the span stays positive.
		if (getMinValue() >= getMaxValue()) {
			
			setMaxValue(getMinValue() + MAXMOREVALUE);
		}
		
	}
	

	/**
	 * Days per main-type step: 30 for type 2, 365 for type 3, 1 for any other type. nextDate steps
	 * type 2 by months and type 3 by years.
	 */
	protected double getDateTypeNumber() {
		double dateTypeNumber = 1;
		if (getMainType() == 2) {
			dateTypeNumber = MONTHDAY;
		} else if (getMainType() == 3) {
			dateTypeNumber = YEARDAY;
		}
		return dateTypeNumber;
	}
	
	
	public int getTickIndex4Value(int value) {
		// Parses the category label at the given list index into a Date and converts it to the
		// main type, so the result is an axis position, not the index.
		return (int) ChartBaseUtils.date2Int(DateUtils.object2Date(categoryLabelList.get(value), true), getMainType());
	}
	
	/**
	 * 判断minValue和maxValue间是否存在下一个日期;
	 * @param minDate。
	 * @param maxDate。
	 * @param unitValue
	 */
	private boolean isBeyondDateRange(Date minDate, Date maxDate, int unitValue) {
		// The walk goes on while the current date has not passed the max and the step is positive.
		// A step of zero or less stops it at once.
		return ( (minDate.getTime() <= maxDate.getTime() ) && (unitValue > 0));
	}
	
	/**
	 * 返回最大标签宽度，并记录首尾标签的尺寸
	 * @param resolution
	 * @return 最大标签宽度
	 */
	protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution){
		
		if (!isShowAxisLabel) {
			return 0;
		}
		
		// Starts at LABEL_WIDTH, so the result is at least 8 even when every label is narrower or
		// no date is in range.
		double labelWidth = LABEL_WIDTH; //最大标签宽度 
		Date minDate = ChartBaseUtils.long2Date((long) minValue, getMainType());
		Date maxDate = ChartBaseUtils.long2Date((long)maxValue, getMainType());
		int first = 0;
		int tickSamplingTime = getTickNumber4CalDim(); //采样间隔间插值数目，针对自定义主单位
		//用户设置的标签间隔数值
		int labelCrement = getLabelNumber() > 0 ? getLabelNumber() : tickSamplingTime;
		
		// Steps by the main unit times the label interval. The interval is the user's label number
		// when positive and the tick count otherwise, so only dates that carry labels are
		// measured.
		for (; isBeyondDateRange(minDate, maxDate,(int)getMainUnit() * labelCrement); 
				minDate = nextDate(minDate, getMainType(), (int)getMainUnit() * labelCrement)) {
			String valueString = "";
			if (format != null) {
				valueString = format.format(minDate);
			}else {
				// Without a format, dates are measured as yyyy-MM-dd text.
				Format simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				valueString = simpleDateFormat.format(minDate);
			}
			Dimension2D dim = getAxisLabelDim(valueString, resolution);
			// The first label fills startLabelDim and each later one overwrites endLabelDim, so
			// endLabelDim ends as the last label's size. It is not set when only one date fits.
			if (first == 0) {
				startLabelDim = dim;          // 第一个刻度标签宽度
				first++;
			} else {
				endLabelDim = dim;    // 最后剩一个刻度的标签宽度
			}
			double tmpWidth = this.getAxisLabelWidth(valueString,
					resolution);
			labelWidth = tmpWidth < labelWidth ? labelWidth : tmpWidth;
		}
		
		return labelWidth;
	}
	
	
	/**
	 * The cross value is the min, so the min lands on originPoint. Positions 2 and 4 move up along
	 * Y, the others right along X. Example: min 10, value 13, unitLength 20 gives x + 60.
	 */
	public Point2D getPoint2D(double value) {
		/*
		* 对Date类型的坐标轴，value 实际上应该用（value - crossValue）而不是value
		*/						
		value -= getCrossValue(); 
		
		if (getPosition() != 2 && getPosition() != 4) {
				return new Point2D.Double(originPoint.getX() + unitLength * value, originPoint.getY());
			} else {
				return new Point2D.Double(originPoint.getX(), originPoint.getY() - unitLength * value);
			}
	}

	public void drawAxisGrid(Graphics g){
		if(needDrawMainAxisGrid()) {
			drawGridLine(g, getMainGridStyle(), getMainGridColor(),(int) getMainUnit(), getMainType());
		}
	}
	/*
	 * 判断是否需要画主刻度
	 */
	private boolean needDrawMainAxisGrid() {
		// Grid lines need a non-zero style, a positive main unit and a colour.
		return getMainGridStyle() != 0 && getMainUnit() > 0 && getMainGridColor() != null;
	}
	
	private void drawGridLine(Graphics g,int lineStyle,Color lineColor,int unitValue,int type) {
		
		Graphics2D g2d = (Graphics2D) g;
		
		// The caller's stroke and paint are saved here and restored after the loop.
		Stroke oldStoke = g2d.getStroke();
		Paint oldPaint = g2d.getPaint();

		g2d.setPaint(lineColor);
		g2d.setStroke(GraphHelper.getStroke(lineStyle));
		
		Date minDate = ChartBaseUtils.long2Date((long) minValue, getMainType());
		Date maxDate = ChartBaseUtils.long2Date((long) maxValue, getMainType());
		int tickSamplingTime = getTickSamplingTime();  //采样间隔间插值数目
			
		DateUtils.object2Date(new Double(getMinValue()), false);
		
		// One grid line per date, stepped by the unit times the sampling time. Each date is
		// converted back to the main type for getGridLine.
		for (; isBeyondDateRange(minDate, maxDate, unitValue * tickSamplingTime); 
			 minDate = nextDate(minDate, type, unitValue * tickSamplingTime)) {
			
			double tmpValue = ChartBaseUtils.date2Int(minDate, getMainType());
			
			Line2D []lines = getGridLine(tmpValue);
			
			for (int i = 0; i < lines.length; i++) {
				g2d.draw(lines[i]);
			}
		}
		
		
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStoke);
	}

	protected void drawAxisLine(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();//save the old strek and paint		
		int lineStyle = getLineStyle();		
		if(getLineColor() != null && lineStyle != 0) {
			g2d.setPaint(getLineColor());
			g2d.setStroke(GraphHelper.getStroke(lineStyle));
			if (getMinValue() == getMaxValue()) {
				// xmax==xmin时是一条竖线，不用画
				return;
			}
			Line2D.Double line = new Line2D.Double(getPoint2D(getRealMinValue()), getPoint2D(getRealMaxValue() + tickNumberChangeUponLabelLocation()));
			g2d.draw(line);
			
			drawArrow(g2d, getPoint2D(getMinValue()), getPoint2D(getMaxValue()));
		}
		// draw ticks
		drawTicks(g, resolution);
		
		//restore strock and paint
		g2d.setStroke(oldStroke);
		g2d.setPaint(oldPaint);
	}
	
	protected void drawTicks(Graphics g,int resolution){ 
		// Axes shorter than 15 get no tick lines or labels.
		if(axisLength < 15) {
			return;
        }
		BasicStroke mainStroke = new BasicStroke(1, BasicStroke.CAP_ROUND,  
				BasicStroke.JOIN_MITER); // 主刻度线
		
		Date minDate = ChartBaseUtils.long2Date((long) minValue, getMainType());
		Date maxDate = ChartBaseUtils.long2Date((long) maxValue, getMainType());
		// Falls back to yyyy-MM-dd when no format is set.
		Format format = getFormat() ==  null ? new SimpleDateFormat("yyyy-MM-dd"):getFormat();
	
		
		//先绘制所有的刻度线
		int tickSamplingTime = getTickSamplingTime(); //采样间隔间插值数目，就是主单位－次单位
		//用户设置的标签间隔数值
		int labelCrement = getLabelNumber() > 0 ? getLabelNumber() : tickSamplingTime;
		
		// 这里画的只是主刻度线，标签在下一个循环中绘制
		// 1、drawTicksLine
		// 2、drawTicksLabel
		double offset = isDrawBetweenTick() ? 0.5 : 0;
		// Tick lines are stepped by the main unit times labelCrement, the same step as the label
		// loop, so every line has a label date.
		for (; isBeyondDateRange(minDate, maxDate,(int)getMainUnit()); 
				minDate = nextDate(minDate, getMainType(), (int)getMainUnit() * labelCrement)) {
			
			double tmpValue = ChartBaseUtils.date2Int(minDate,getMainType());
			Line2D line = getTickLine(tmpValue, 5, getTickMarkType());
			drawTickLine(g, line, mainStroke);
		}
		
		//再绘制所有的刻度标签
		minDate = ChartBaseUtils.long2Date((long) minValue, getMainType());
		// Holds the union of drawn label bounds. A label touching it is skipped, so among
		// overlapping labels the earliest date wins.
		GeneralPath boundsPath = new GeneralPath(); 

		for (; isBeyondDateRange(minDate, maxDate, (int)getMainUnit()); minDate = nextDate(minDate, getMainType(),(int) getMainUnit() * labelCrement)) {
		
			double tmpValue = ChartBaseUtils.date2Int(minDate,getMainType());
			
			String valueString = format.format(minDate);
			
			Rectangle2D labelBounds = getLabelBounds(tmpValue, offset, valueString, resolution);
			if(boundsPath.intersects(labelBounds)) {
				// 与已画的标签相交就不画了
				continue;
			}
			drawLabel(g, tmpValue, offset, valueString, resolution);
			boundsPath.append(labelBounds, false);
		}
	}
	
	/**
	 * 获取刻度线
	 * value  刻度值
	 * tickLength： 刻度线长
	 * tickMarkType： 刻度类型
	 * dayType： 刻度数据类型 如月、日等
	 * @return 刻度线
	 */
	protected Line2D getTickLine(double value, int tickLength, int tickMarkType, int dayType) {

		// Positions the tick relative to the min, expressed in dayType and scaled by
		// getSecondUnitLength, then builds the line around that centre as getPoint2D does.
		Date minDate = ChartBaseUtils.long2Date((long) this.minValue, getMainType());
		
		double minValue = ChartBaseUtils.date2Int(minDate, dayType);
		value = value - minValue;
		
		// 大刻度的中心点
		Point2D centerPoint;
		double unitLength = getSecondUnitLength();
		if (getPosition() != 2 && getPosition() != 4) {
			centerPoint = new Point2D.Double(originPoint.getX() + unitLength * value, originPoint.getY());
		} else {
			centerPoint = new Point2D.Double(originPoint.getX(), originPoint.getY() - unitLength * value);
		}
		return getTickLineByCenterPoint(centerPoint, tickLength, tickMarkType);
		
	}
	
	/**
	 * Rescales unitLength by the min in the main type over the min in the second type. Example: 10
	 * main units equal to 300 second units gives unitLength / 30 per second unit.
	 */
	private double getSecondUnitLength() {
		Date minDate = ChartBaseUtils.long2Date((long) minValue, getMainType());
		double tmp = ChartBaseUtils.date2Int(minDate,getSecondType());
		return unitLength * getMinValue() / tmp;
	}
	
	/**
	 * Changes startDate in place with the Date setters and returns the same object, which is how
	 * the loops that reuse minDate advance. Type 6 steps seconds, 5 minutes, 4 hours, 1 days, 2
	 * months and 3 years; any other type leaves the date unchanged. Date normalises overflow, so
	 * month 11 plus 2 becomes month 1 of the next year.
	 */
	public Date nextDate(Date startDate, int dateType, int addValue) {
			if (dateType == 6) {
				startDate.setSeconds(startDate.getSeconds() + addValue);
			} else if (dateType == 5) {
				startDate.setMinutes(startDate.getMinutes() + addValue);
			} else if (dateType == 4) {
				startDate.setHours(startDate.getHours() + addValue);
			} else if(dateType == 2) {
				startDate.setMonth(startDate.getMonth() + addValue);
			} else if (dateType == 3) {
				startDate.setYear(startDate.getYear() + addValue);
			} else if (dateType == 1) {
				startDate.setDate(startDate.getDate() + addValue);
			}
			
			return startDate;		
	}
	
	/**
	 * 交点是min值及显示在min值
	 */
	public double getCrossValue() {
		// The axis crosses at the min, so getPoint2D maps the min to offset 0.
		return getRealMinValue();
	}
	
	/**
	 * 箭头位置
	 */
	public double getArrowValue() {
		// The arrow sits at the real max, one past the stored max.
		return getRealMaxValue();
	}

	public JSONObject toJSONObject() throws com.fr.json.JSONException {

		// Adds the main and second date types to the parent's JSON.
		JSONObject js = super.toJSONObject();
		js.put("mainType", getMainType());
		js.put("secondType", getSecondType());
		return js;

	}
	
	@Override
	public String getJSAxisType() {
		return "DateAxisGlyph";
	}
}
