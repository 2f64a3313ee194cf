package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;

/**
 * This class defines a simple Data Point for 2d-point graph, which has range 
 * value x and doublevalue value (inherit from its mother)
 *
 */
public class DataPoint4XY extends DataPoint{
	private static final long serialVersionUID = 4322535966585440338L;
	
    @Override
    public String getType() {
        return "DataPoint4XY";
    }


	/** The x value for this data point */
	private double x;
		
	/**
	 * x starts at 0, like the inherited y value.
	 */
	public DataPoint4XY() {
		x = 0;
	}

	/**
	 * set the x value for this data point.
	 */
	public void setX(double x) {
		this.x = x;
	}

	/**
	 * return the x value for this data point.
	 */
	public double getX() {
		return this.x;
	}
	/**
	 * 生成ToolTip
	 */
	public String createHotTooltip(AttrContents hotTooltipStyle){
		String resultTip = "";	
		
		if(hotTooltipStyle!=null){
			if(StringUtils.isNotEmpty(hotTooltipStyle.getSeriesLabel())){
				String toolTipPara =hotTooltipStyle.getSeriesLabel();
				String seriesName = this.getSeriesName();
				// The tooltip is filled only when the label holds ${VALUE}. Otherwise "" is
				// stored, replacing any earlier tooltip.
				if(this.containsPara(toolTipPara, "${VALUE}")){			
					//点图默认单个系列没有Category项
					if (StringUtils.isNotEmpty(seriesName)) {
						// A point with an empty series name gets no series line, just "x ,y".
						resultTip += seriesName + AttrContents.RelineSeparation ;
					}
					
					resultTip += this.getValueParaString(x, hotTooltipStyle);
					resultTip += " ,";
					resultTip += this.getValueParaString(this.getValue(), hotTooltipStyle);
				}
				this.setTooltip(resultTip);
			}
		}
		return resultTip;
	}
	
	/**
	 * The label joins x and y with a space, unlike the " ," in the tooltip.
	 */
	public ParameterProvider[] getParameters4Labels(AttrContents attrContents) {
		return new Parameter[] {
				new Parameter("Series", this.getSeriesName()), 
				new Parameter("BR", AttrContents.RelineSeparation),
				new Parameter("Value", this.getValueParaString(x, attrContents) + " " + this.getValueParaString(this.getValue(), attrContents)), };
	}
	
	/**
	 * Only the series and the y value reach hyperlinks; x is not passed.
	 */
	public NameSpace getParas4Hyperlink(){
		return ParameterMapNameSpace.create(new ParameterProvider[] {
			new Parameter("SERIES",this.getSeriesOriginalName()),//serie
			new Parameter("VALUE",new Double(this.getValue())) , 
		});	
	} 
    /**
     * Adds x to the inherited comparison; points differing only in x are unequal.
     */
    public boolean equals(Object ob){

        return ob instanceof DataPoint4XY &&
                this.x == ((DataPoint4XY)ob).x &&
                super.equals(ob);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("x",x);
        return js;
    }

}
