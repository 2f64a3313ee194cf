/*
 * Data point for a GIS map chart that adds an area value object and an address name to the
 * superclass point. It hands both out as hyperlink parameters and JSON fields, and tags itself as
 * DataPoint4GisMap.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;

/**
 * GIS地图的数据点
 *
 */
public class DataPoint4GisMap extends DataPoint {

	private static final long serialVersionUID = 974506678850679637L;

    @Override
    public String getType() {
        return "DataPoint4GisMap";
    }

	
	/**
	 * 地图设定go到对应区域存的值；
	 */
	private MapAreaValue mapAreaValue;
	private String addressName;
	
	public DataPoint4GisMap(){
	
	}
	
	public void setAreaValue(MapAreaValue areaValue){
		this.mapAreaValue = areaValue;
	}
    public MapAreaValue getAreaValue(){
        return this.mapAreaValue;
    }
	
	 public void setAddressName(String addressName){
		this.addressName = addressName;
	}
    public String getAddressName(){
        return this.addressName;
    }
		
	/**
	 * ADDRESS and CATEGORY both carry the category name, and AREA_VALUE and VALUE both carry the
	 * point's value boxed as a Double; ADDRESS_NAME is null if setAddressName was never called.
	 */
	public NameSpace getParas4Hyperlink() {
		return ParameterMapNameSpace.create(new ParameterProvider[] {
				new Parameter("ADDRESS", this.getCategoryName()), 
				new Parameter("ADDRESS_NAME", this.getAddressName()), 
				new Parameter("AREA_VALUE", new Double(this.getValue())),
				new Parameter("CATEGORY", this.getCategoryName()), 
				new Parameter("SERIES", this.getSeriesName()), 
				new Parameter("BR", AttrContents.RelineSeparation),
				new Parameter("VALUE", new Double(this.getValue())),}); 

	}

    /**
     * A null area value or address name is left out of the JSON rather than written as null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        if(this.mapAreaValue != null){
            json.put("mapAreaValue", mapAreaValue.toJSONObject());
        }
        if(this.addressName != null){
            json.put("addressName", addressName);
        }
        return json;
    }

}
