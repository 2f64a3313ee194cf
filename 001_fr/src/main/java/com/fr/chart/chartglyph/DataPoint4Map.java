/*
 * Data point for a map chart. It records whether the point links on to another layer, the names of
 * that layer and of its source, a layer index, and an area value holding titled values. The area
 * value drives the hover tooltip, which lists one line per titled value. The point also supplies
 * label and hyperlink parameters and adds all these fields to the superclass JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;

/**
 * This class defines the basic Data Point for Map Plot.
 *
 */

public class DataPoint4Map extends DataPoint {
	private static final long serialVersionUID = 7053559474060847835L;

    @Override
    public String getType() {
        return "DataPoint4Map";
    }

	/** Whether this point has a next to */
	private boolean hasNextTo = false;

	/** The layer name of the next data point */
	private String nameLayerTo = "";

	/** The name this data point comes from */
	private String nameFrom = "";

    private int layerIndex = 0;

	/** The area values of this data point */
	private MapAreaValue areaValue;
	
	
	public DataPoint4Map() {
	}
	
	/**
	 * set this data point if this data point has the next to or not
	 */
	public void setHasNextTo(boolean hasNextTo) {
		this.hasNextTo = hasNextTo;
	}
	
	public boolean isHasNextTo() {
		return this.hasNextTo;
	}

    /**
     * set this layer index
     */
    public void setLayerIndex(int layerIndex) {
            this.layerIndex = layerIndex;
    }
    
    public int getLayerIndex() {
            return this.layerIndex;
    }

	/**
	 * set the next to layer name of this data point
	 */
	public void setNameLayerTo(String nameLayerTo) {
		this.nameLayerTo = nameLayerTo;
	}

	/**
	 * return the next to layer name of this data point
	 */
	public String getNameLayerTo() {
		return this.nameLayerTo;
	}

	/**
	 * set the areavalue of this data point
	 */
	public void setAreaValue(MapAreaValue areaValue) {
		this.areaValue = areaValue;
	}

    public MapAreaValue getAreaValue(){
        return this.areaValue;
    }
		
	/**
	 * set the next from layer name of this data point
	 */
	public void setNameFrom(String nameFrom) {
		this.nameFrom = nameFrom;
	}

	/**
	 * return the next from layer name of this data point
	 */
	public String getNameFrom() {
		return this.nameFrom;
	}
		
	/**
	 * AREA_NAME is the category's original name; AREA_VALUE and VALUE both hold the point's value.
	 */
	public NameSpace getParas4Hyperlink() {
		return ParameterMapNameSpace.create(new ParameterProvider[] {
				new Parameter("AREA_NAME", this.getCategoryOriginalName()),			 
				new Parameter("AREA_VALUE", new Double(this.getValue())),
				new Parameter("BR", AttrContents.RelineSeparation),
				new Parameter("VALUE", new Double(this.getValue())),});
		
	}
	
	/**
	 * Category uses the original category name while Series uses the series name; PERCENT and
	 * Value are formatted with the given contents style.
	 */
	public ParameterProvider[] getParameters4Labels(AttrContents attrContents) {
		return new Parameter[] {
				new Parameter("Category", this.getCategoryOriginalName()), 
				new Parameter("Series", this.getSeriesName()), 
				new Parameter("BR", AttrContents.RelineSeparation),
				new Parameter("PERCENT", this.getPercentParaString(attrContents)),
				new Parameter("Value", this.getValueParaString(this.getValue(), attrContents)), };
	}
	
	/**
	 * Returns an empty string, and leaves the stored tooltip untouched, when there is no area
	 * value, no style, or the style's series label is empty.
	 */
	public String createHotTooltip(AttrContents hotTooltipStyle) {
        if(areaValue == null){
            return "";
        }
		String resultTip = "";

		if(hotTooltipStyle!=null){
			if(StringUtils.isNotEmpty(hotTooltipStyle.getSeriesLabel())){
				String toolTipPara = hotTooltipStyle.getSeriesLabel();
				// Checked once up front because the ${VALUE} branch uses it to decide what the
				// second row shows.
				boolean hasPercent = this.containsPara(toolTipPara,
						"${PERCENT}");
	
				// Every tooltip built here starts with the category's original name and a line
				// separator, even when the label names neither ${VALUE} nor ${PERCENT}.
				resultTip += this.getCategoryOriginalName() + AttrContents.RelineSeparation ;
	
				if (this.containsPara(toolTipPara,"${VALUE}")) {
                    if (!areaValue.isTitleValueNull()) {
                        int size = areaValue.titleValueSize();
                        for (int i = 0; i < size; i++) {
                            MapTitleValue titleValue = areaValue.getTitleValue(i);
                            if(i==0){
                                resultTip += titleValue.getTitle() + " : "+ this.getValueParaString(titleValue.getValue(), hotTooltipStyle);
                            } else if(i==1&&hasPercent){
                                MapTitleValue fistTitle = areaValue.getTitleValue(0);
                                resultTip += fistTitle.getTitle() + Inter.getLocText("StyleFormat-Percent") + " : "+ this.getPercentParaString(hotTooltipStyle);
                            } else {
                                resultTip += titleValue.getTitle() + " : "+ titleValue.getValue();
                            }
                            resultTip += AttrContents.RelineSeparation ;
                        }

                    }

                } else if(this.containsPara(toolTipPara,"${PERCENT}")){
                    // With ${PERCENT} but no ${VALUE}, the first title shows the point's percent
                    // instead of its value, and every later title shows its raw value.
                    if (!areaValue.isTitleValueNull()) {
                        int size = areaValue.titleValueSize();
                        for (int i = 0; i < size; i++) {
                            MapTitleValue titleValue = areaValue.getTitleValue(i);
                            if(i==0){
                                resultTip += titleValue.getTitle() + Inter.getLocText("StyleFormat-Percent") + " : "+ this.getPercentParaString(hotTooltipStyle);
                            } else {
                                resultTip += titleValue.getTitle() + " : "+ titleValue.getValue();
                            }
                            resultTip += AttrContents.RelineSeparation ;
                        }

                    }
                }
	
				// The tooltip is stored on the point only when the series label is non-empty; if
				// the label names neither placeholder, only the category line is stored.
				this.setTooltip(resultTip);
			}
		}
		return resultTip;
	}

    public JSONObject toJSONObject() throws JSONException {
        // nameLayerTo is read through its getter and the other fields directly; areaValue is
        // omitted when it is null.
        JSONObject js = super.toJSONObject();
        js.put("hasNextTo",hasNextTo);
        js.put("nameLayerTo",this.getNameLayerTo());
        js.put("nameFrom",nameFrom);
        js.put("layerIndex",layerIndex);
        if(this.areaValue != null){
            js.put("areaValue",areaValue.toJSONObject());
        }
        return js;
    }

}
