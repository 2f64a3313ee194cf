/*
 * Describes a numeric chart axis that adds one flag, alignZeroValue, to what NumberAxis already
 * holds. Both glyph factories route through initAxisGlyph, which runs the inherited setup and then
 * copies the flag onto the glyph. In XML the axis is a wrapper tag recording the runtime class
 * name, followed by a ValueAxisAttr201108 child holding the flag, followed by the inherited
 * content. readXML picks that child back up.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RangeAxisGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 数值类型的坐标轴，有属性：
 * <br>
 * 
 * <ol>
 *   <li>标题</li>
 *   <li>刻度</li>
 *   <li>网格线</li>
 *   <li>显示</li>
 *   <li>坐标轴位置</li>
 * </ol>
 */

public class ValueAxis extends NumberAxis { 
    
    private static final long serialVersionUID = 6083137730386866219L;

    public static final String XML_TAG = "ValueAxis";        
    
    /**
     * Starts false; it is passed on to every glyph built by either factory method.
     */
    private boolean alignZeroValue = false;//是否显示零值刻度    
            
    /**
     * 使用默认位置
     */
	public ValueAxis() {
    	// The no-argument form places the axis at AxisGlyph.LEFT.
    	this(AxisGlyph.LEFT);
    }

	/**
	 * 
	 * @param position 坐标轴所在位置
	 */
	public ValueAxis(int position) {
		// Sets the inherited position, makes the main grid style 1 with a light grey colour, and
		// attaches a new AxisData.
		this.position = position;
		
		setMainGridStyle(1);
        setMainGridColor(new Color(192, 192, 192));//灰色
        
        axisData = new AxisData();
    }
	
	/**
	 * 设置是否显示零值刻度。
	 * @param alignZeroValue 默认是false
	 */
	public void setAlignZeroValue(boolean alignZeroValue) {
		this.alignZeroValue = alignZeroValue;
	}

	/**
	 * 返回是否显示零值刻度。
	 * @return 零值刻度是否显示
	 */
	public boolean isAlignZeroValue() {
		return alignZeroValue;
	}
	
	/** 
	 * 根据GeneralInfo属性创建一个坐标轴的ValueAxisGlyph.
	 * 
	 * @param chartData 图表数据
	 * @return ValueAxisGlyph
	 */
	public AxisGlyph createAxisGlyph(ChartData chartData) {
	    ValueAxisGlyph ag = new ValueAxisGlyph();
	    initAxisGlyph(ag);
	    return ag;
	}
	
	/** 
	 * Xy系列使用，独立出来
	 * @return RangeAxisGlyph
	 */
	public RangeAxisGlyph createRangeAxisGlyph() {
	    // RangeAxisGlyph is accepted by initAxisGlyph(ValueAxisGlyph), so the flag reaches XY
	    // range axes as well.
	    RangeAxisGlyph ag = new RangeAxisGlyph();
        initAxisGlyph(ag);
        return ag;
	}
	
    public void initAxisGlyph(ValueAxisGlyph valueAxisGlyph) {
        super.initAxisGlyph(valueAxisGlyph);
        valueAxisGlyph.setAlignZeroValue(alignZeroValue);
    }
    
    public boolean equals(Object ob) {
		// The cheap flag comparison runs before the inherited comparison.
		return (ob instanceof ValueAxis) &&
			(((ValueAxis) ob).isAlignZeroValue() == this.isAlignZeroValue())    		
			&& super.equals(ob);
    }
    
  //专门为了valueAxisAttr添加的。
    public void readXML(XMLableReader reader){
    	super.readXML(reader);
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            //专门为了valueAxisAttr添加的。
            if(tagName.equals("ValueAxisAttr201108")){
            	// If the attribute is missing, the flag reads as false.
            	this.setAlignZeroValue(reader.getAttrAsBoolean("alignZeroValue", false));
            }
            
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
    	// Delegates to the two-argument form so that callers can choose a different wrapper tag
    	// name while the body stays the same.
    	writeXML(writer, XML_TAG);
    }
  //专门为了valueAxisAttr添加的。
    public void writeXML(XMLPrintWriter writer, String tagName){
        // The class attribute records getClass().getName(), so a subclass is written under its own
        // class name.
        writer.startTAG(tagName).attr("class",getClass().getName());
        //存储ValueAxis增加的属性标签ValueAxisAttr201108
        writer.startTAG("ValueAxisAttr201108")
        	  .attr("alignZeroValue", this.alignZeroValue)
        .end();
        
        super.writeXML(writer);
        writer.end();
    }
}
