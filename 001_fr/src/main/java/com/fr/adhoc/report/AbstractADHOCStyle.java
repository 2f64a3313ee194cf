/*
 * Holds one preset Style per report region, plus the title row height and the column width.
 * Subclass constructors call initStyles to add 1-width black borders, title font sizes and a
 * header background. After that, the protected setters recolour headers or content. Each change
 * stores a newly derived Style in the field, so the getters return the latest value.
 */
package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.StyleUtils;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;

import java.awt.Color;

public abstract class AbstractADHOCStyle implements ADHOCStyle {
	
	protected Style topStyle = Style.getInstance();//为空白单元格提供的样式
    
    protected Style titleStyle = Style.getInstance();//标题格式
    
    protected Style subTitleStyle = Style.getInstance();//副标题格式
    
    protected Style reportHeaderStyle = Style.getInstance();//格式(分组表头的单元格)
    
    protected Style rowHeaderStyle = Style.getInstance();//行标题格式
    
    protected Style columnHeaderStyle = Style.getInstance();//列标题格式

    protected Style reportCotentStyle = Style.getInstance();//分组内容格式

    protected Style summaryStyle = Style.getInstance();   //汇总的样式  
    
    //标题的行高
    protected UNIT rowTitleHeight = new OLDPIX(40.0F);
    
    //列宽
    protected UNIT columnWidth = new OLDPIX(96.0F);
    
    /**
     * 初始化具体的style参数
     */
    protected void initStyles(){
	    //为空白单元格提供的样式
    	topStyle = topStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
	    
	    //标题格式
	    titleStyle = StyleUtils.setReportFontSize(titleStyle, 25.0F);
	    titleStyle = titleStyle.deriveHorizontalAlignment(Style.CENTER);
	    
	    //副标题格式
	    subTitleStyle = subTitleStyle.deriveHorizontalAlignment(Style.CENTER);
	    subTitleStyle = StyleUtils.setReportFontSize(subTitleStyle, 20.0F);
	    
	    //报表头的格式
	    reportHeaderStyle = reportHeaderStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
	    // Only the report header gets this light blue default; the row and column header styles
	    // have no background until setHeaderBackgroud runs.
	    reportHeaderStyle = reportHeaderStyle.deriveBackground(ColorBackground.getInstance(new Color(153,204,255)));
	    
	    //行标题格式
	    rowHeaderStyle = rowHeaderStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
	    
	    //列标题格式
	    columnHeaderStyle = columnHeaderStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
	    
	    //主体内容格式
	    reportCotentStyle = reportCotentStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);

	    //汇总的样式  
	    summaryStyle = summaryStyle.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
    }

	public Style getTitleStyle() {
		return this.titleStyle;
	}

	public Style getSubTitleStyle() {
		return this.subTitleStyle;
	}

	public Style getReportHeaderStyle() {
		return this.reportHeaderStyle;
	}
	
	/**
	 * The same colour goes to all three header styles, and the content style is untouched.
	 */
	protected void setHeaderBackgroud(Color c){
	    //报表头的格式
	    reportHeaderStyle = reportHeaderStyle.deriveBackground(ColorBackground.getInstance(c));
	    //列标题格式
	    columnHeaderStyle = columnHeaderStyle.deriveBackground(ColorBackground.getInstance(c));
	    //行标题格式
	    rowHeaderStyle = rowHeaderStyle.deriveBackground(ColorBackground.getInstance(c));

	}
	
	/**
	 * Sets width 1 on all four sides in the given colour, replacing the black from initStyles.
	 */
	protected void setHeaderBorder(Color c){
	    //报表头的格式
	    reportHeaderStyle = reportHeaderStyle.deriveBorder(1, c, 1, c, 1, c, 1, c);
	    //列标题格式
	    columnHeaderStyle = columnHeaderStyle.deriveBorder(1, c, 1, c, 1, c, 1, c);
	    //行标题格式
	    rowHeaderStyle = rowHeaderStyle.deriveBorder(1, c, 1, c, 1, c, 1, c);
	}
	
	public Style getRowHeaderStyle() {
		return this.rowHeaderStyle;
	}

	public Style getColumnHeaderStyle() {
		return this.columnHeaderStyle;
	}

	public Style getReportCotentStyle() {
		return this.reportCotentStyle;
	}
	
	/**
	 * Sets width 1 on all four sides of the content style in the given colour.
	 */
	protected void setContentBorderColor(Color c){
	    reportCotentStyle = reportCotentStyle.deriveBorder(1, c, 1, c, 1, c, 1, c);
	}
	
	protected void setContentBackground(Color c){
		reportCotentStyle = reportCotentStyle.deriveBackground(ColorBackground.getInstance(c));
	}

	public Style getSummaryStyle() {
		return this.summaryStyle;
	}

	public UNIT getRowTitleHeight() {
		return this.rowTitleHeight;
	}

	public UNIT getColumnWidth() {
		return this.columnWidth;
	}

    public void setColumnWidth(UNIT columnWidth) {
        this.columnWidth = columnWidth;
    }

}
