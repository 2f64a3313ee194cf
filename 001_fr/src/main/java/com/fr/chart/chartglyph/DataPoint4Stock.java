/*
 * Stock chart data point that keeps five numbers in a fixed array order: volume, open, high, low,
 * close. Optional glyphs for the high-low line and the volume bar are drawn beneath the superclass
 * drawing. The tooltip lists the four prices and, only when a volume glyph exists, the volume. The
 * five numbers are written to JSON as an array.
 */
package com.fr.chart.chartglyph;

import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;

import java.awt.Graphics;

/**
 * 股票图数据点，由5个double值（成交量，开盘值，最高，最低，收盘值）组成
 *
 */
public class DataPoint4Stock extends DataPoint {

	private static final long serialVersionUID = -6765925723054172826L;
	// 5个double值，volume,open,high,low,close
    private double values[] =  new double[5];
	
    //高低线
    private FoldLine highLowLine;
    //volume
    private ShapeGlyph volumeGlyph;
    /**
     * Index of the close price in values; volume, open, high and low sit at indexes 0 to 3.
     */
    private final static int CLOSE = 4;//index of close
    
    /**
     * Constructor
     */
    public DataPoint4Stock(){

    }
    
	/**
	 * 设置高低线
	 */
	public void setHighLowLine(FoldLine highLowLine) {
		this.highLowLine = highLowLine;
	}
	
	/**
	 * 获取高低线
	 * 
	 * @return foldline 高低线
	 */
	public FoldLine getHighLowLine() {
		return this.highLowLine;
	}
	
	public void setVolumeGlyph(ShapeGlyph g){
		this.volumeGlyph=g;
	}
	public ShapeGlyph getVolumeGlyph(){
		return this.volumeGlyph;
	}



    /**
     * The argument order must match the index layout that createHotTooltip reads: volume 0, open
     * 1, high 2, low 3, close 4.
     */
    public void initValues(double volume, double open, double high, double low, double close) {
        this.values[0] = volume;
        this.values[1] = open;
        this.values[2] = high;
        this.values[3] = low;
        this.values[4] = close;
    }

    /**
     * Returns the array itself, so writes made by the caller change this point's values.
     */
    public double[] getStockValues() {
        return this.values;
    }

	/**
	 * The high-low line is drawn first, then the volume glyph, then the superclass drawing on top;
	 * a missing glyph is skipped.
	 */
	public void draw(Graphics g, int resolution) {
		if (this.highLowLine != null) {
			highLowLine.draw(g, resolution);
		}
		if(volumeGlyph != null){
			volumeGlyph.draw(g, resolution);
		}
		super.draw(g, resolution);
	}
	/**
	 * 提示生成
	 */
	public String createHotTooltip(AttrContents hotTooltipStyle){		
		// _Blank_ marks the start of each price line and is replaced at the end. When a volume
		// glyph exists, it becomes two spaces and a volume line follows. Without one, it is
		// removed and no volume line appears. All values are formatted with a null style.
		String resultTip = this.getCategoryName() + AttrContents.RelineSeparation ;		
		String _Blank_ = "_Blank_";
		resultTip += _Blank_ + Inter.getLocText("ChartF_Stock_Open") + " : "+ this.getValueParaString(values[1], null) + AttrContents.RelineSeparation ;
        resultTip += _Blank_ + Inter.getLocText("ChartF_Stock_High") + " : "+ this.getValueParaString(values[2], null) + AttrContents.RelineSeparation ;
        resultTip += _Blank_ + Inter.getLocText("ChartF_Stock_Low") + " : "+ this.getValueParaString(values[3], null) + AttrContents.RelineSeparation ;
        resultTip += _Blank_ + Inter.getLocText("ChartF_Stock_Close") + " : "+ this.getValueParaString(values[CLOSE], null) + AttrContents.RelineSeparation ;
        if(volumeGlyph != null){
        	resultTip  += Inter.getLocText("ChartF_Stock_Volume") + " : "+ this.getValueParaString(values[0], null) + AttrContents.RelineSeparation ;
        }
        resultTip = resultTip.replaceAll(_Blank_, (volumeGlyph != null ? "  ": ""));
		return resultTip;
	}
	
	/**
	 * Supplies an empty parameter set, so this point adds no parameters of its own to hyperlinks.
	 */
	public NameSpace getParas4Hyperlink(){
		return ParameterMapNameSpace.create(new ParameterProvider[] {
		});
	} 

    @Override
    public String getType() {
        return "DataPoint4Stock";
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        JSONArray array = new JSONArray();
        for(int i=0;i<values.length;i++){
            // NaN entries are written as the string "null", so the array always keeps five entries
            // in index order.
            if(!Double.isNaN(values[i]))
                array.put(values[i]);
            else
                array.put("null");

        }
        js.put("values",array);
        return js;
    }
}
