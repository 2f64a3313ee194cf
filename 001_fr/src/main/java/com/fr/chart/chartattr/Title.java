/*
 * Holds a chart or axis title: its text (a plain value or a Formula), the text attributes, a
 * visibility flag and a position. It turns these into a glyph for drawing. Both glyph builders
 * show a Formula's computed result when it has one, and otherwise its own string form. The title
 * round-trips through XML in this order: inherited attributes, the text as an "O" element, then
 * TextAttr, then a TitleVisible element carrying both visibility and position. readXML looks for
 * those same child tags, and clone, equals and toJSONObject cover the same four values.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * title.
 *
 */
public class Title extends GeneralInfo implements XMLable {
    
    private static final long serialVersionUID = 1L;
    
    public static final String XML_TAG = "Title";
    
    /**
     * May be any object, including a Formula; it is stored and read back as the "O" child element.
     */
    private Object text;
    private TextAttr textAttr = new TextAttr();
    
    /**
     * Starts true, so a new title is shown unless this is turned off.
     */
    private boolean titleVisble = true;

    /**
     * Starts at 0 and is copied to every glyph; in XML it travels as an attribute of the
     * TitleVisible element, not as its own element.
     */
    private int position = 0;//标题的位置

    /**
     * constructor.
     */
    public Title() {
        // Sets a fixed font at size 11, the localized default title text, a grey border and border
        // style 0.
        FRFont frFont = FRFont.getInstance("Microsoft YaHei",0,11f);
        this.textAttr.setFRFont(frFont);
        
        this.text = Inter.getLocText("Chart_Title");
        this.setBorderColor(new Color(150,150,150));
        this.setBorderStyle(0);
    }
    
    /**
     * 构造函数   内部使用 因为创建图表总标题的时候  也需要使用到Title
     * @param textObject 标题内容
     */
    public Title(Object textObject){
        // Sets only the text, so textAttr keeps the fresh TextAttr from the field initializer and
        // no border colour or style is applied.
        this.text = textObject;
    }
    
    /**
     * 根据GeneralInfo属性创建一个图形基本属性的TitleGlyph.
     * 
     * @return TitleGlyph对象，可用于打印或显示
     */
    public TitleGlyph createGlyph() {
    	// Starts from the text's string form and switches to the Formula result when one exists;
    	// for example, a Formula whose result is 42 yields "42".
    	String text4Glyph = Utils.objectToString(text);
    	if(text instanceof Formula){
    		Formula formula = (Formula)text;
    		if(formula.getResult() != null){
    			text4Glyph = Utils.objectToString(formula.getResult());
    		}
    	}
        // Leading and trailing spaces are trimmed before drawing, so "  Sales " becomes "Sales".
        TitleGlyph tg = new TitleGlyph(text4Glyph.trim(), this.textAttr);        
        // Passing this Title as the glyph's GeneralInfo lets the glyph use the inherited border
        // and background settings.
        tg.setGeneralInfo(this);
        tg.setPosition(this.position);
        tg.setVisible(this.isTitleVisble());
        
        return tg;
    }
    
    /**
     * 根据GeneralInfo属性创建一个坐标轴标题用的TextGlyph.
     * 
     * @return TextGlyph对象，可用于打印或显示
     */
    public TextGlyph createGlyph4AxisTitle() {
        // Resolves the text the same way as createGlyph, but builds a plain TextGlyph for use on
        // an axis.
        String text4Glyph = Utils.objectToString(text);
        if(text instanceof Formula){
            Formula formula = (Formula)text;
            if(formula.getResult() != null){
                text4Glyph = Utils.objectToString(formula.getResult());
            }
        }
        TextGlyph tg = new TextGlyph(text4Glyph.trim(), this.textAttr);        
        tg.setGeneralInfo(this);
        tg.setPosition(this.position);
        tg.setVisible(this.isTitleVisble());
        
        return tg;
    }
    
    /**
     * 返回标题内容.
     * @return Object
     */
    public Object getTextObject() {
        return text;
    }
    
    /**
     * 设置标题内容.
     * @param text 将文本项，设置到 TextObject 中
     */
    public void setTextObject(Object text) {//输入公式
        this.text = text;
    }
    
    /**
     * 返回文本属性.
     * @return TextAttr
     */
    public TextAttr getTextAttr() {
        return textAttr;
    }
    
    /**
     * 设置文本属性
     * @param ta 文本属性
     */
    public void setTextAttr(TextAttr ta) {
        this.textAttr = ta;
    }
    
    /**
     * 设置位置.
     * @param position 设置这个 Position
     */
    public void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * 返回位置
     * @return 位置
     */
    public int getPosition() {
        return this.position;
    }
    
    /**
     * Sets the titleVisble flag of the title
     * @param titleVisble the flag
     */
    public void setTitleVisble(boolean titleVisble) {
        this.titleVisble = titleVisble;
    }
    
    /**
     * Whether the title is visible    
     *
     * @return Whether the title is visible.
     */
    public boolean isTitleVisble() {
        return this.titleVisble;
    }
    
    /*
     * 图表的标题可以是一个公式.需要解析
     */
    public void dealFormula(Calculator c) {
        Utils.dealFormulaValue(this.text, c);
    }
    
    public void buidExecuteSequenceList(List list, Calculator c) {
        GeneralUtils.dealBuidExecuteSequence(this.text, list, c);
    }
    
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        mcr.mod_object(text);
    }
    
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the lines below replace the shared ones:
        // textAttr and a Formula text are deep-copied, while any other text object stays shared by
        // both titles.
        Title title = (Title) super.clone();
        
        if (this.textAttr != null) {
        	title.textAttr = (TextAttr) this.textAttr.clone();
        }
        
        if(this.text instanceof Formula){
        	title.text = ((Formula)this.text).clone();
        }
        
        return title;
    }
    
    /**
     * 读取XML流
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        // Runs once per node; the superclass reads its own tags first, and the checks below handle
        // only the tags this class adds.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String name = reader.getTagName();            

            if ("O".equals(name)) { // 因为标题可以是一个公式.所以可能是一个String .也可能是一个varialbe
                this.text = GeneralXMLTools.readObject(reader); 
            } else if ("TextAttr".equals(name)) {
            	// A fresh TextAttr is filled in so that no earlier values carry over. Rotation is
            	// then forced to 0, which drops any rotation that was saved.
            	this.textAttr = new TextAttr();
            	
                reader.readXMLObject(this.textAttr);
                if (this.textAttr != null) {
                	this.textAttr.setRotation(0);
                }
            } else if ("TitleVisible".equals(name)) {
            	String tmpVal;
                // If the value attribute is missing, the current visibility is kept. Position is
                // read with a default of 0, so a TitleVisible element without a position resets it
                // to 0.
                if ((tmpVal = reader.getAttrAsString("value", null)) != null) {
                    this.titleVisble = Boolean.valueOf(tmpVal).booleanValue();
                }
                this.position = reader.getAttrAsInt("position", 0);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        
        // A null text writes no "O" element, so reading it back leaves whatever text the instance
        // already held.
        if (text != null) {
            GeneralXMLTools.writeObject(writer, text);
        }
        
        if (this.textAttr != null) {
        	this.textAttr.writeXML(writer);
        }
        
        // Visibility and position are written together on one element, which matches what readXML
        // expects.
        writer.startTAG("TitleVisible")
			.attr("value", this.titleVisble)
			.attr("position", this.position)
		.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // Two titles are equal only when the inherited state, text, text attributes, visibility
        // and position all match.
        return (ob instanceof Title) &&
        	super.equals(ob) &&
            ComparatorUtils.equals(((Title)ob).getTextObject(), this.text) && 
            ComparatorUtils.equals(((Title)ob).getTextAttr(), this.textAttr) &&
            (((Title)ob).isTitleVisble() == this.titleVisble) &&
            (((Title)ob).getPosition() == this.position);
    }
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        // textAttr is nested only when it is non-null; the text is put into the JSON as it is,
        // Formula or not.
        if (this.textAttr != null) {
        	js.put("textAttr", this.textAttr.toJSONObject());    	
        }
    	js.put("text", this.text);    	
    	js.put("titleVisble", this.titleVisble);
    	js.put("position", this.position);
        return js;
    }

}
