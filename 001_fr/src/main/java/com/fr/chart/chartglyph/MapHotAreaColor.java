/*
 * Maps numeric values to colors through a list of value ranges, each held as an AreaColor with a
 * min, a max and a color, for a map heat display. In AUTO mode, refreshMinMax stores the data
 * bounds and initColor then rebuilds the ranges from them, from mainColor and from areaNumber. In
 * CUSTOM mode the ranges are the ones added through addAreaColor or read from XML, and
 * refreshMinMax only widens the bounds to cover them. getColorWithValue, getColorsIndex and
 * getLabelWithInt read the current list, so initColor should run first in AUTO mode; readXML,
 * writeXML and toJSONObject persist the state.
 */
package com.fr.chart.chartglyph;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Points in the map color entities
 *
 */
@SuppressWarnings("unchecked")
public class MapHotAreaColor implements XMLable {

	private static final long serialVersionUID = 1532455023184207954L;

	public static final String XML_TAG = "MapHotAreaColor";

	private static final double TEN = 10.0;
	
	private static final double FOUR = 4.0;
	
	private static final double BASEVALUE = 0.40;
	/**
	 * auto
	 */
	public static final int AUTO = 0;
	/**
	 * Custom
	 */
	public static final int CUSTOM = 1;
	/**
	 * maxValue
	 */
	private double maxValue = 100.00d;
	/**
	 * Minimum value
	 */
	private double minValue = 0.00d;
	/**
	 * main color
	 */
	private Color mainColor;
	/**
	 * colorArrayList
	 */
	private List areaColorList;
	/**
	 * number of ranges
	 */
	private int areaNumber = 5;
	/**
	 * usage
	 */
	private int useType = 0;
	/**
	 * Constructor
	 */
	public MapHotAreaColor() {
		// Blue matches the default that readXML falls back to for a missing mainColor.
		this.mainColor = Color.blue;
		this.areaColorList = new ArrayList();
	}
	
	/**
	 * Refresh the maximum and minimum
	 * @param min minimum value
	 * @param max maximum value
	 */
	public void refreshMinMax(double min,double max) {
		if (useType == AUTO) {
			this.minValue = min;
			this.maxValue = max;
		}else { 
			int size = areaColorList.size();
			// areaNumber follows the custom list so it stays consistent with the colors initColor
			// returns.
			this.areaNumber = size;
			for (int i = 0; i < size; i++) { 
				AreaColor areaColor = (AreaColor) areaColorList.get(i);
				this.minValue = Math.min(this.minValue, areaColor.getMin());
				this.maxValue = Math.max(this.maxValue, areaColor.getMax());
			}
		}
	}
	
	public int getAreaNumber() {
		return this.areaNumber;
	}
	/**
	 * clear the color
	 */
	public void clearColor(){
		areaColorList.clear();
	}
	/**
	 * Add color
	 * @param areaColor new area color
	 */
	public void addAreaColor(AreaColor areaColor) { 
		areaColorList.add(areaColor);
	}
	/**
	 * Color initialization
	 * @return colors
	 */
	public Color[] initColor() { 
		if (this.useType == AUTO) { 
			// Auto mode discards every existing range, including custom ones, and regenerates
			// them.
			clearColor();
			Color colors[] = ChartBaseUtils.createColorsWithAlpha(this.getMainColor(),areaNumber);
			
			double tmpMax = this.minValue;
	        double tmpMin = this.minValue;	
			
			BigDecimal increValue = new BigDecimal(Double.toString(maxValue - minValue));
			
			//Order of magnitude of the value range
			double order = AxisHelper.getMoveInt(increValue);
			// For a range order of zero or below, the minimum is truncated to 1 - order decimals;
			// for example, order -1 gives scale 2, so 0.456 becomes 0.45.
			if(order <= 0) {
				BigDecimal min = new BigDecimal(Double.toString(tmpMin));
				min = min.setScale(1 - (int)order, BigDecimal.ROUND_DOWN);
				tmpMin = min.doubleValue();
			}else {
				// For a positive order, the minimum is floored to a multiple of 10^order; for
				// example, order 2 turns a min of 250 into 200.
				int orderNum = (int)Math.pow(TEN, order);
				tmpMin = (int)(this.minValue / orderNum) * orderNum;
			}
			
			//Step
			BigDecimal base = new BigDecimal(Double.toString(BASEVALUE * Math.pow(TEN, order)));
			BigDecimal gap = new BigDecimal(Double.toString(0.0));
			// The span grows in steps of 0.4 * 10^order until it covers the data range; for
			// example, order 2 and range 100 give steps of 40 and a span of 120.
			while(gap.doubleValue() < increValue.doubleValue()) {
				gap = gap.add(base);
			}
			
			// Each band is a quarter of the span regardless of areaNumber; span 120 gives bands of
			// 30.
			double bd = gap.doubleValue()/FOUR;
			
			// Bands are inserted highest first, so colors[0] gets the top band; with min 0, band
			// 30 and 5 areas, index 0 is 120–150 and index 4 is 0–30.
			for (int i = 0; i < areaNumber; i++) { 
	            tmpMax = tmpMin + bd * (areaNumber - i);
	            AreaColor tmp = new AreaColor(tmpMin + bd * (areaNumber - i - 1),tmpMax,colors[i]);
	            areaColorList.add(i,tmp);
	        }
			return colors;
		}
		// Custom mode returns the stored colors in list order without changing the ranges.
		int size = areaColorList.size();
		Color[] colors = new Color[size];
		for (int i = 0; i < size; i++) {
			AreaColor areaColor = (AreaColor) areaColorList.get(i);
			colors[i] = areaColor.getAreaColor();
		}
		return colors;
	}
	/**
	 * initialize values
	 * @return the range bounds in custom mode; values size: color size + 1
	 */
	public double[] initValues(){
		if (this.useType == CUSTOM) {
			int size = areaColorList.size();
			// The bounds are written as a chain in which each range's max is overwritten by the
			// next range's min, so the result assumes adjoining ranges. An empty list yields a
			// single 0.0.
			double[] vlaues = new double[size + 1];
			for (int i = 0; i < size; i++) {
				AreaColor areaColor = (AreaColor) areaColorList.get(i);
				vlaues[i] = areaColor.getMin();
				vlaues[i + 1] = areaColor.getMax();
			}
			return vlaues;
		}
		return new double[0];
	}
	
	/**
	 * SetUsage
	 * @param useType 0 automatic, 1 custom
	 */
	public void setUseType(int useType) { 
		this.useType = useType;
	}
	
	/**
	 * Gets the usage type
	 * @return 0 automatic, 1 custom
	 */
	public int getUseType() { 
		return this.useType;
	}
	
	/**
	 * set the base color
	 * @param mainColor base color
	 */
	public void setMainColor(Color mainColor) { 
		this.mainColor = mainColor;
	}
	
	/**
	 * Gets the base color
	 * @return base color
	 */
	public Color getMainColor() { 
		return this.mainColor;
	}
	
	/**
	 * Gets the area color collection
	 * @return areaColor
	 */
	public List getAreaColorList() { 
		return this.areaColorList;
	}

	/**
	 * Set the number of columns
	 * @param areaNumber Number of columns
	 */
	public void setAreaNumber(int areaNumber) {
		this.areaNumber = areaNumber;
    }
	/**
	 * Whether all range bounds are integers, so the chart format can be used
	 * @return yes
	 */
	private boolean isUseChartFormat() {
		// An empty list counts as all-integer and returns true.
		boolean useChartFormat = true;
		for (int i = 0; i < areaColorList.size(); i++) {
			AreaColor areaColor = (AreaColor) areaColorList.get(i);
			if (areaColor.getMin() != (int)areaColor.getMin() || areaColor.getMax() != (int)areaColor.getMax()) {
				useChartFormat = false;
				break;
			}
			
		}
		return useChartFormat;
	}
	/**
	 * Gets the label string
	 * @param index Position
	 * @return string
	 */
	public String getLabelWithInt(int index) {
		AreaColor areaColor = (AreaColor) areaColorList.get(index);
		boolean isUseChartFormat = isUseChartFormat();
		String min = "";
		String max = "";
		if (isUseChartFormat) {
			min = ChartBaseUtils.generalFormat(areaColor.getMin());
			max = ChartBaseUtils.generalFormat(areaColor.getMax());
		}else {
			// Any fractional bound switches every label to at most two fraction digits, so the
			// labels stay consistent with each other.
			DecimalFormat format = new CoreDecimalFormat(new DecimalFormat(),"#.##");
			min = format.format(areaColor.getMin());
			max = format.format(areaColor.getMax());
		}
		return min + "--" + max;
	}
	/**
	 * According to the area index value
	 * @return Position
	 */
	public int getColorsIndex(double _value) {
		// Returns the first range that contains the value, inclusive at both ends; reversed bounds
		// are swapped first. A value on a shared boundary, such as 30 for 0–30 and 30–60, takes
		// the earlier entry. No match gives 0, which cannot be told apart from the first range.
		int index = 0;
		for (int i = 0; i < areaColorList.size(); i++) {
			AreaColor areaColor = (AreaColor) areaColorList.get(i);
			double minValue = Math.min(areaColor.getMin(), areaColor.getMax());
			double maxValue = Math.max(areaColor.getMin(), areaColor.getMax());	
			if(minValue <= _value && _value  <=  maxValue){
				index = i;
				break;
			}									
		}
		return index;
	}
	/**
	 * According to the area value color
	 * @return Color
	 */
	public Color getColorWithValue(double _value){
		// Uses the same first-match rule as getColorsIndex, but falls back to white when no range
		// contains the value.
		Color color = Color.WHITE;
		int length = areaColorList.size();		
		for (int i = 0; i < length; i++) {
			AreaColor areaColor = (AreaColor) areaColorList.get(i);
			double minValue = Math.min(areaColor.getMin(), areaColor.getMax());
			double maxValue = Math.max(areaColor.getMin(), areaColor.getMax());	
			if(minValue <= _value && _value  <=  maxValue){
				color = areaColor.getAreaColor();
				break;
			}									
		}
		return color;
	}
	
	/**
	 * Whether within the heat range
	 * @return yes
	 */
	public boolean inHotArea(double value){
		// Checks only the stored bounds, not the individual ranges, so it can be true for a value
		// that lies in a gap between ranges.
		return (value >= minValue && value <= maxValue);
	}	
	
	/**
	 * Converts the area colors to JSON
	 */
	public JSONObject toJSONObject() throws JSONException { 

		JSONObject js = new JSONObject();
		
		Object[] colors = new Object[areaColorList.size()];
		for (int i = 0; i < areaColorList.size(); i++) {
			colors[i] = ((AreaColor)areaColorList.get(i)).toJSONObject();
		}
		js.put("areaColors", colors);		
		
		return js;
	}

	@SuppressWarnings("unchecked")
	public void readXML(XMLableReader reader) {
		// Called once for each child node. An AreaColor read under ColorList is appended without
		// clearing the list, so reading into a populated object accumulates ranges.
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(ComparatorUtils.equals("MC_Attr", tagName)){
				minValue = reader.getAttrAsDouble("minValue", 0.00d);
				maxValue = reader.getAttrAsDouble("maxValue", 100.00d);
				useType = reader.getAttrAsInt("useType", AUTO);
				areaNumber = reader.getAttrAsInt("areaNumber",5);
				mainColor = reader.getAttrAsColor("mainColor",Color.blue);
					
			}else if(ComparatorUtils.equals("ColorList", tagName)){
				
				reader.readXMLObject(new XMLReadable() { 

					public void readXML(XMLableReader reader) {
						
						if(reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(),"AreaColor")) {
							addAreaColor((AreaColor)reader.readXMLObject(new AreaColor()));
						}
						
					}
				});

			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		//attribute
		writer.startTAG("MC_Attr")
			  .attr("minValue", minValue)
			  .attr("maxValue", maxValue)
			  .attr("useType", useType)
			  .attr("areaNumber", areaNumber);
		if(mainColor !=null ){
			// The color is stored as an RGB int, and only when one is set.
			writer.attr("mainColor", mainColor.getRGB());
		}
		writer.end();
		//color array list
		if (areaColorList.size() > 0) {
			writer.startTAG("ColorList");
			for (int i = 0; i < areaColorList.size(); i++) {
				AreaColor areaColor = (AreaColor) areaColorList.get(i);
				areaColor.writeXML(writer);
			}
			writer.end();
		}
		
		writer.end();

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
        MapHotAreaColor cloned = (MapHotAreaColor) super.clone();
        // super.clone copies the list reference, so the clone needs its own list before adding;
        // otherwise its additions would land in the original's list.
        cloned.areaColorList = new ArrayList();
        cloned.clearColor();
		if (!areaColorList.isEmpty()) {
			for (int i = 0; i < areaColorList.size(); i++) {
				AreaColor clonedColor = (AreaColor) areaColorList.get(i);
				// Each range is cloned so that editing the copy's ranges leaves the original's
				// unchanged.
				cloned.addAreaColor((AreaColor) clonedColor.clone());
			}
		}
		return cloned;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object ob) {
		if (!(ob instanceof MapHotAreaColor)) {
			return false;
		}
		MapHotAreaColor com1 = (MapHotAreaColor) ob;
		//colors
		if(areaColorList.size() != com1.areaColorList.size()){
			return false;
		}
		for (int i = 0,size = areaColorList.size(); i < size; i++) {
			if(!ComparatorUtils.equals(areaColorList.get(i), com1.getAreaColorList().get(i))){
				return false;
			}
		}
		// minValue and maxValue are not compared, so two objects that differ only in bounds are
		// equal.
		return 	useType == com1.useType && 
				areaNumber == com1.areaNumber && 
				ComparatorUtils.equals(mainColor, com1.mainColor);
	}
}
