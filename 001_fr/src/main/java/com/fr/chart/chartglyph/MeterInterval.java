/*
 * Describes one coloured band of a meter, from a begin formula to an end formula, with a label.
 * The formulas are turned into numbers through ChartBaseUtils.formula2Number, with fixed fallbacks
 * when they give no number. The calculation helpers, reference tracking and row and column
 * shifting are each passed on to both formulas. The band is saved as attributes of a single XML
 * tag, cloned deeply so that the formulas are not shared, and exported to JSON as numbers and a
 * CSS colour.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

/**
 * A meter interval, from a begin value to an end value.
 */
public class MeterInterval implements Serializable,XMLable{
	public static final String XML_TAG = "MeterInterval";
	private static final long serialVersionUID = 1530982090622488257L;
	//开始值
	private Formula beginValue;
	//结束值
	private Formula endValue;
	//区间的颜色
	private Color backgroundColor = Color.BLACK;
	//标示的名称
	private String intervalPartName;
	
	/**
	 * 构造函数.
	 */
	public MeterInterval(){
		// The default band has an empty label and runs from 0.0 to 5.0.
		this("",new Formula("0.0"),new Formula("5.0"));
	}

	/** 
	 * 构造函数.
	 * @param label 名称 
	 * @param beginValue 范围开始的值 
	 * @param endValue 范围结束的值 
	 */
	public MeterInterval(String label, Formula beginValue, Formula endValue) {
		// The constructor refuses a null label, while setIntervalPartName turns null into an empty
		// string; the begin and end formulas may be null, and each method below checks them before
		// use.
		if (label == null) {
			throw new IllegalArgumentException("Null 'label' argument.");
		}
		this.intervalPartName = label;
		this.beginValue = beginValue;
		this.endValue = endValue;
	}
	
	/**
	 * 获取区间名称.
	 * @return 名称
	 */
	public String getIntervalPartName() {
		return intervalPartName;
	}

	/**
	 * 设置区间名称.
	 * @param name 名称
	 */
	public void setIntervalPartName(String name) {
		if(name == null)
			this.intervalPartName = "";
		else
			this.intervalPartName = name;
	}

	/**
	 * 获取区间范围开始的值.
	 * @return 值
	 */
	public Formula getBeginValue(){
		return this.beginValue;
	}

	/**
	 * 设置区间范围开始的值.
	 * @param begin beginValue
	 */
	public void setBeginValue(Formula begin){
		this.beginValue = begin;
	}

	/**
	 * 获取区间范围结束的值.
	 * @return 值
	 */
	public Formula getEndValue(){
		return this.endValue;
	}

	/**
	 * 设置区间范围结束的值.
	 * @param end 结束范围
	 */
	public  void setEndValue(Formula end){
		this.endValue = end;
	}
	/**
	 * 设置颜色.
	 * @param backgroundColor 颜色
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	/**
	 * 获取颜色.
     * @return 颜色
	 */
	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

    /**
     * 得到开始的值
     * @return 开始的值
     */
    public double getStartValueResult() {
        // When the begin formula gives no number, for example when it is null or cannot be
        // evaluated, the start is 0.0.
        double start = 0.0;
        Number number = ChartBaseUtils.formula2Number(beginValue);
        if (number != null) {
            start =  number.doubleValue();
        }
        return start;
    }

    /**
     * 得到结束的值
     * @return 结束的值
     */
	public double getEndValueResult() {
        // When the end formula gives no number, the end is 450.
        double end = 450;
        Number number = ChartBaseUtils.formula2Number(endValue);
        if(number != null){
            end = number.doubleValue();
        }
		return end;
	}

    /**
     * 处理公式
     * @param c  计算器
     */
    public void dealFormula(Calculator c) {
        // Each formula is evaluated on its own against the given calculator, and a null formula is
        // skipped.
        if(beginValue != null){
            Utils.dealFormulaValue(beginValue, c);
        }
        if(endValue != null){
            Utils.dealFormulaValue(endValue, c);
        }
    }

    /**
     * 计算公式的时候, 引用的element
     * @param list 计算 List
     * @param c  计算器
     */
    public void buidExecuteSequenceList(List list, Calculator c) {
        // Adds the elements each formula refers to into the list, so that they can be calculated
        // before this band.
        if(beginValue != null){
            GeneralUtils.dealBuidExecuteSequence(beginValue, list, c);
        }
        if(endValue != null){
            GeneralUtils.dealBuidExecuteSequence(endValue, list, c);
        }
    }
	/**
	 * 修改公式中的行列标记
	 * @param mod 增删行或者列
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod) {
		if(beginValue != null){
			beginValue.modColumnRow(mod);
        }
        if(endValue != null){
            endValue.modColumnRow(mod);
        }
	}
	/**
     * 写入xml
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
    	// The colour attribute name is spelled backgroudColor both here and in readXML, so
    	// changing only one of them breaks reading saved documents.
    	writer.startTAG(MeterInterval.XML_TAG)
    		.attr("label", this.getIntervalPartName());
    	if(this.getBackgroundColor() != null){
			// getRGB writes the colour, alpha included, as one int; Color.BLACK, for example, is
			// written as -16777216.
			writer.attr("backgroudColor", this.getBackgroundColor().getRGB());
    	}
    	if(beginValue != null){
    		// The formula's text is written, and readXML rebuilds it with new Formula on that
    		// text.
    		writer.attr("beginValue", this.getBeginValue().toString());
    	}
    	if(endValue != null){
			writer.attr("endValue", this.getEndValue().toString());
    	}
    	writer.end();
    }

    /**
     * 读取xml
     *
     * @param reader 读流
     */
    public void readXML(XMLableReader reader) {
        String name = reader.getTagName();
        if (MeterInterval.XML_TAG.equals(name)) {
            String tmpVal = null;
            // The label is replaced only when the attribute is present; otherwise the current name
            // is kept.
            if ((tmpVal = reader.getAttrAsString("label", null)) != null) {
            	this.setIntervalPartName(tmpVal);
            }
            // A missing begin or end becomes the formula "0", so after reading neither formula is
            // null.
            this.setBeginValue(new Formula(reader.getAttrAsString("beginValue", "0")));
            this.setEndValue(new Formula(reader.getAttrAsString("endValue", "0")));
            
            Color color = null;
            if ((tmpVal = reader.getAttrAsString("backgroudColor", null)) != null) {
                // Parsed with alpha kept, which matches the getRGB value written above; a value
                // that is not an integer makes Integer.parseInt throw NumberFormatException.
                color = new Color(Integer.parseInt(tmpVal), true);
            }
            // A missing colour attribute sets the background to null, not to the default black.
            this.setBackgroundColor(color);
            
        }
    }
    
    /**
     * 克隆,因为其中有Formula，Formula是可变类，所以需要克隆
     */
    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies the fields shallowly; the String label and the Color are immutable
    	// and can be shared, but each formula is cloned so that evaluating or shifting the copy
    	// leaves the original unchanged.
    	MeterInterval cloned=(MeterInterval) super.clone();
    	if(this.beginValue!=null){
    		cloned.beginValue = (Formula)this.beginValue.clone();
    	}
    	if(this.endValue!=null){
    		cloned.endValue = (Formula)this.endValue.clone();
    	}
		return cloned;
    }
    /**
     * 判断两个对象是否相等
     * 
     * @param ob
     *            比较对象
     */
    public boolean equals(Object ob) {
        return ob instanceof MeterInterval
        		&& ComparatorUtils.equals(((MeterInterval)ob).intervalPartName, this.intervalPartName)
                && ComparatorUtils.equals(((MeterInterval)ob).backgroundColor, this.backgroundColor)
                && ComparatorUtils.equals(((MeterInterval)ob).getBeginValue(), this.getBeginValue())
                && ComparatorUtils.equals(((MeterInterval)ob).getEndValue(), this.getEndValue());
    }
    
    /**
     * Only the numeric values and the colour are exported; the label is left out.
     */
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject js = new JSONObject();
    	js.put("beginValue", ChartBaseUtils.formula2Number(beginValue));
    	js.put("endValue", ChartBaseUtils.formula2Number(endValue));
    	if(backgroundColor!=null){
    		js.put("backgroundColor", StableUtils.javaColorToCSSColor(backgroundColor));
    	}
		return js;
	}
}
