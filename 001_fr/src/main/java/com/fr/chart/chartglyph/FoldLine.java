/*
 * Wraps one 2D GeneralPath as a chart glyph drawn with a line style. draw passes the stored path
 * to LineStyleInfo.paint, and getShape returns that same path object. The path stays null until it
 * is set; the style starts as a default LineStyleInfo.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 线条图
 */
public class FoldLine extends SpecialGlyph {

	private static final long serialVersionUID = -1373367876731556523L;
	
	private GeneralPath generalPath;
	private LineStyleInfo lineStyleInfo = new LineStyleInfo();//线条样式,边界线的颜色颜色颜色，宽度，样式等
	

	public FoldLine() {
		
	}
	
	public FoldLine(GeneralPath generalPath) {
		setGeneralPath(generalPath);
	}
	
	public void draw(Graphics g, int resolution) {
		lineStyleInfo.paint(g, getGeneralPath());
	}

	public Shape getShape() {
		return getGeneralPath();
	}
	
	public void setGeneralPath(GeneralPath gePath){
		this.generalPath=gePath;
	}
	
	public GeneralPath getGeneralPath(){
		return generalPath;
	}

	public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
		this.lineStyleInfo = lineStyleInfo;
	}

	public LineStyleInfo getLineStyleInfo() {
		return lineStyleInfo;
	}
	
	/**
	 * 等于几个元素
	 * @param ob 比较对象
	 * @return 等于, true; 否则false
	 */
    public boolean equals(Object ob){
        // Two lines are equal when both the path and the style match under ComparatorUtils.equals;
        // no superclass state is compared.
        if (!(ob instanceof FoldLine)){
            return false;
        }
        FoldLine com = (FoldLine)ob;
        if(!ComparatorUtils.equals(getGeneralPath(), com.getGeneralPath())){
        	return false;
        }
        if(!ComparatorUtils.equals(com.lineStyleInfo, this.lineStyleInfo)){
        	return false;
        }
        return true;
    }
    
    public JSONObject toJSONObject() throws JSONException{
    	JSONObject js = super.toJSONObject();
    	// The path object is put as is, while the style is written as a nested JSON object; each
    	// key is left out when its value is null.
    	if(generalPath != null){
    		js.put("generalPath", generalPath);
    	}
    	if(this.lineStyleInfo != null){
    		js.put("lineStyleInfo", this.lineStyleInfo.toJSONObject());
    	}
    	return js;
    }

	
}
