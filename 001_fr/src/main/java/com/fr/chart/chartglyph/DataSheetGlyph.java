/*
 * Draws a table under a chart. The top band holds the category names, and each series then gets
 * one row: a legend item or the series name in the first column, and the point values in columns
 * aligned with the plot's category axis. Construction copies series references from the plot and
 * clones any legend items. getPrefferedSize then measures the row height, the first-column width
 * and the number of category text rows. doLayout takes the column start, column width and visible
 * category range from the plot's x axis and stretches the bounds. draw reads all of these fields,
 * so both steps must run before it.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图表中的图表格
 */
@SuppressWarnings("unchecked")
public class DataSheetGlyph extends RectangleGlyph {

	private static final long serialVersionUID = -6888178799836147561L;

	/** 图表格中的文字与边框间隔 */
	private static final double PADDING_GAP = 4;
	
	/** 类别行显示多行的最大限制 */
	private static final double MAX_CATE_LINE = 4;
	
	/** 每列显示最大相对列宽 */
	private static final double MAX_WIDTH = 4;
	
	/** 图表中所有的系列 */
	private List seriesList = new ArrayList();

    /** 图形图标 */
	private LegendItem[] items;

	/** 类别和值文字的字体 */
	private FRFont font = null;
	
	/** 值的格式化 */
	private Format format = null;

	/** 类别和值显示的起点 */
	private double beginX;
	
	/** 每个类别的定长 */
	private double unitLength;
	
	/** 系列或值每行的高度 */
	private double seriesRowHeight;
	
	/**
	 * Width of the first column, holding legend items or series names; it is capped at a quarter
	 * of the chart width by _initSeriesRowHeightAndEndLegendWidth.
	 */
	private double endLegendWidth;
	
	/** 原点处的数据 */
	private double crossValue;
	
	/** 图表格中终端轴位置数据 */
	private double arrowValue;

	/** 类别显示的行数 */
	private double cateRowCout;

	public DataSheetGlyph() {}

    public DataSheetGlyph(PlotGlyph plotGlyph) {
    	this(plotGlyph, null);
    }
    
	public DataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] legendItem) {
		setDataWithLegendItems(plotGlyph, legendItem);
	}

	public int getSeriesSize() {
		return this.seriesList == null ? 0 : this.seriesList.size();
	}

	/**
	 * Any index outside 0..size-1 returns null instead of throwing.
	 */
	private DataSeries getSeries(int index) {
		return index > -1 && index < getSeriesSize() ? (DataSeries) seriesList.get(index) : null;
	}
	
	/**
	 * The category count comes from the first series only; with no series it is 0.
	 */
	public int getCategoryCount() {
		return getSeries(0) == null ? 0 : getSeries(0).getDataPointCount();
	}

	/**
	 * 返回当前可选择的孩子集合。空集合。
	 */
	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}

	public void setFont(FRFont font) {
		this.font = font;
	}
	
	public FRFont getFont() {
		// Falls back to the default FRFont instance, so every measurement and drawing call gets a
		// font.
		return this.font == null ? FRFont.getInstance() : this.font;
	}
	
	public void setFormat(Format format) {
		this.format = format;
	}
	
	public Format getFormat() {
		return this.format;
	}
	
	public double getBeginX() {
		return beginX;
	}

	public void setBeginX(double begin) {
		this.beginX = begin;
	}

	public double getHeight() {
		return seriesRowHeight;
	}

	public void setHeight(double height) {
		this.seriesRowHeight = height;
	}

	public void setCrossValue(double crossValue) {
		this.crossValue = crossValue;
	}

	public void setArrowValue(double arrowValue) {
		this.arrowValue = arrowValue;
	}
	
	public void setUnitLength(double length) {
		this.unitLength = length;
	}

    /**
     * 计算图表格的首选大小
     *
     * @param chartGlyph    图表
     */
	public Dimension2D getPrefferedSize(ChartGlyph chartGlyph, int resolution) {
		// 白表就不绘制
		if (getSeriesSize() < 1) {
			// An empty sheet asks for zero size, so layout gives it no space.
			return new Dimension();
		}
		// 系列的高与最长的类别宽的字符串
		_initSeriesRowHeightAndEndLegendWidth(chartGlyph, resolution);
		// The longest name is chosen by rendered width, and its character length then sets how
		// many text lines are needed.
		String categoryMax = getMaxCateString(resolution);
		// 字体的字符个数
		double tag = getCharNumber(new TextAttr(getFont()), (int) this.unitLength, resolution);

		// tag等于0，显示一行
		if (tag == 0) {
			// unitLength is 0 until doLayout or setUnitLength runs, so getCharNumber returns 0 and
			// one category row is assumed.
			this.cateRowCout = 1;
		} else {
			// 最少显示一行，最多显示MAX_CATE_LINE行
			double times = Math.max(Math.ceil(categoryMax.length() / tag), 1);
			// For example, a 10-character name with 3 characters per line gives ceil(3.33)=4 rows;
			// 20 characters would give 7, clamped to 4.
			this.cateRowCout = Math.min(MAX_CATE_LINE, times);
		}
		
		// Width is first column plus both paddings; height is a padded row per series plus the
		// category band; e.g. row 12, 3 series, 2 category rows: (12+8)*3 + 2*12 + 8 = 92.
		return new DoubleDimension2D(
					this.endLegendWidth + PADDING_GAP * 2, 
					(this.seriesRowHeight + PADDING_GAP * 2)
					* this.seriesList.size() + this.cateRowCout
					* this.seriesRowHeight + PADDING_GAP * 2);
	}
	
	// 获得类别最长宽的字符串
	private String getMaxCateString(int resolution) {
		// Only the first series' point names are examined; with no points the result is the empty
		// string.
		int count = ((DataSeries) this.seriesList.get(0)).getDataPointCount();
		Dimension2D dimMax = new Dimension();
		String categoryMax = "";
		
		for(int i = 0; i < count; i++) {
			String categoryName = ((DataSeries) this.seriesList.get(0)).getDataPoint(i).getCategoryName();
			Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(categoryName, new TextAttr(getFont()), resolution);

			// Strictly greater, so among equal widths the first name is kept.
			if(dim.getWidth() > dimMax.getWidth()) {
				dimMax = dim;
				categoryMax = categoryName;
			}
		}
		
		return categoryMax;
	}
	
	// 初始化系列的高度和最长的系列的宽度
	// 只有设置了图例，才考虑系列的宽度
	private void _initSeriesRowHeightAndEndLegendWidth(ChartGlyph chartGlyph, int resolution) {
		// Starting from the smallest positive double means the first measured dimension always
		// replaces it.
		this.seriesRowHeight = java.lang.Double.MIN_VALUE;
		double width = java.lang.Double.MIN_VALUE;
		// 系列最大宽度不超过图表宽度的四分之一
		double limit = chartGlyph.getBounds().getWidth() / 4.0;
		
		for(int i = 0; i < getSeriesSize(); i++) {
			Dimension2D dim = null;
			// 获取系列显示文字或者符号大小
			if(items != null && getSeriesSize() == items.length) {
				dim = this.items[i].prefferedSize(getFont(), resolution);
			} else {
				dim = GlyphUtils.calculateTextDimensionWithNoRotation(getSeries(i).getSeriesName(), new TextAttr(getFont()), resolution);
			}
			
			if(dim.getWidth() > width) {
				// For example, a 400-wide chart gives a limit of 100, so a 150-wide name records
				// 100.
				width = Math.min(dim.getWidth(), limit);
			}
			
			if(dim.getHeight() > this.seriesRowHeight) {
				this.seriesRowHeight = dim.getHeight();
			}
		}
		
		// The height is not capped; the tallest entry sets the height of every series row.
		this.endLegendWidth = width;
	}
	
	/**
     * 计算某一字体的字数
     */
    private int getCharNumber(TextAttr textAttr,int maxWidth, int resolution) {
		// A zero or negative column width yields 0 before any text is measured.
		if(maxWidth <= 0) {
			return 0;
		}
		
		// The width of the localized Chart_Test text is the divisor; callers use the floored
		// quotient as the number of characters per line, e.g. column 50 / text 12 gives 4.
		double width = GlyphUtils.calculateTextDimensionWithNoRotation(Inter.getLocText("Chart_Test"), textAttr, resolution).getWidth();

		return (int) (maxWidth / width);
	}
    
	private void setDataWithLegendItems(PlotGlyph plotGlyph, LegendItem[] legendItems){
		// The series are always taken from the plot; legend items are only cloned when supplied.
		initSeriesList(plotGlyph);
		if (legendItems != null){
			try {//深度复制，不然图标格会修改 图例的属性
        		this.items = new LegendItem[legendItems.length];
        		for (int i= 0; i < legendItems.length; i++){
        			this.items[i] = (LegendItem)legendItems[i].clone();
        		}
            } catch(CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
		}
	}
	
	public void setDataWithoutLegendItems(PlotGlyph plotGlyph){
		// Leaves any previously cloned legend items in place.
		initSeriesList(plotGlyph);
	}
	
    /**
     * 初始化数据
     * @param plotGlyph 绘图逻辑
     */
    private void initSeriesList(PlotGlyph plotGlyph){
		// The series list is rebuilt from the plot, so calling this again replaces the old
		// series.
		if (plotGlyph != null){
			// A null plot keeps the previous list; the series objects themselves are shared with
			// the plot.
			this.seriesList = new ArrayList();
			int len = plotGlyph.getSeriesSize();
			for(int i = 0; i < len; i++) {
				this.seriesList.add(plotGlyph.getSeries(i));
			}
		}
    }

	
	/**
	 * 图表格的布局
	 * @param plotGlyph             绘图逻辑
	 */
	public void doLayout(PlotGlyph plotGlyph) {
		Rectangle2D bounds = getBounds();
		
		//初始化beginX,unitLength
		if(plotGlyph instanceof CategoryPlotGlyph) {	
			AxisGlyph xAxisGlyph = ((CategoryPlotGlyph)plotGlyph).getxAxisGlyph();
			AxisGlyph yAxisGlyph = ((CategoryPlotGlyph)plotGlyph).getyAxisGlyph();

		    // When the x axis position is 1 or 3, the columns follow the x axis: they start at the
		    // axis x in chart coordinates (axis x plus plot x), and its width is split evenly
		    // across the categories.
		    int position = xAxisGlyph.position;
		    if(position == 1 || position == 3) {
		        this.beginX = xAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
		        this.unitLength =  xAxisGlyph.getBounds().getWidth() / plotGlyph.getCategoryCount();
		        
		        // The width is chosen so that the right edge lands at beginX + axisLength, the end
		        // of the axis.
		        bounds.setFrame(bounds.getX(), bounds.getY(), this.beginX + xAxisGlyph.axisLength - getBounds().getX(), bounds.getHeight());
		    } else {
		    	this.beginX = yAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
		        // In the other positions the columns start at the y axis x, and the remaining
		        // sheet width from there to the right edge is split across the categories.
		        this.unitLength =  (getBounds().getX() + getBounds().getWidth() - beginX) / plotGlyph.getCategoryCount();
		        
		        bounds.setFrame(bounds.getX(), bounds.getY(), this.beginX + yAxisGlyph.axisLength - getBounds().getX(), bounds.getHeight());
		    }
		    
			// crossValue and arrowValue come from the x axis in every case and later decide which
			// categories are skipped and where drawing stops.
			this.crossValue = xAxisGlyph.getCrossValue();
			this.arrowValue = xAxisGlyph.getArrowValue();
		} else if(plotGlyph instanceof StockPlotGlyph) {
			AxisGlyph xAxisGlyph = ((StockPlotGlyph)plotGlyph).getxAxisGlyph();
			
		    this.beginX = xAxisGlyph.getBounds().getX() + plotGlyph.getBounds().getX();
		    // Stock plots reuse the axis's own unit length instead of dividing by the category
		    // count.
		    this.unitLength = xAxisGlyph.unitLength;
		    
		    bounds.setFrame(bounds.getX(), bounds.getY(), this.beginX + xAxisGlyph.axisLength - getBounds().getX(), bounds.getHeight());
		    
		    this.crossValue = xAxisGlyph.getCrossValue();
			this.arrowValue = xAxisGlyph.getArrowValue();
		}
		
		// For any other plot type the bounds are stored unchanged and beginX, unitLength,
		// crossValue and arrowValue keep their previous values.
		setBounds(bounds);
	}

	/**
	 * 绘制图表格
	 */
	public void draw(java.awt.Graphics g, int resolution) {
		// 白表就不绘制
		if (getSeriesSize() < 1) {
			return;
		}
		
        // 设置画笔颜色
    	Color oldColor = g.getColor();
    	// The old colour is saved so it can be restored after every line and text pass.
    	g.setColor(getBorderColor());

        // 绘制边框
        Rectangle2D maxBounds = getBounds();
        // The category band is cateRowCout text rows plus padding above and below.
        double cateBoundsHeight = this.seriesRowHeight * this.cateRowCout + PADDING_GAP * 2;
        double legendX = maxBounds.getX(), legendY = maxBounds.getY() + cateBoundsHeight;
        
        // The left border starts below the category band, and the top border starts at beginX, so
        // the corner above the series column is left open.
        _newLine(g, legendX, legendY, legendX , maxBounds.getY() + maxBounds.getHeight());
        _newLine(g, legendX, maxBounds.getY() + maxBounds.getHeight(), legendX + maxBounds.getWidth(), maxBounds.getY() + maxBounds.getHeight());
		_newLine(g, maxBounds.getX() + maxBounds.getWidth(), maxBounds.getY(), maxBounds.getX() + maxBounds.getWidth(), maxBounds.getY() + maxBounds.getHeight());
		_newLine(g, this.beginX, maxBounds.getY(), maxBounds.getX() + maxBounds.getWidth(), maxBounds.getY() );
		
		// 绘制列的分隔线
		for(double i = this.beginX; i < maxBounds.getX() + maxBounds.getWidth(); i+=this.unitLength) {
			_newLine(g, i, maxBounds.getY(), i, maxBounds.getY() + maxBounds.getHeight());
		}
		
		// 绘制顶部类别与系列符号或值之间的分隔线
		for(double i = 0; i < this.seriesList.size(); i++) {
			// Top edge of series row i; the bottom edge of the last row is the bottom border drawn
			// above.
			double tmpY = maxBounds.getY() + cateBoundsHeight + (this.seriesRowHeight + PADDING_GAP * 2) * i;
			_newLine(g, maxBounds.getX(), tmpY, maxBounds.getX() + maxBounds.getWidth(), tmpY);
		}

		// 绘制系列
		drawSeriese(g, resolution);
		
        // 绘制类别文字
        drawLabel4Category(g, resolution);
        
		// 绘制值
		drawLabel4DataPoint(g, resolution);

		// 画笔颜色恢复
		g.setColor(oldColor);
	}
	
	private void _newLine(Graphics g, double x , double y, double x1, double y1) {
		Line2D line = new Line2D.Double(x, y, x1, y1);
		GraphHelper.draw(g, line, 1);
    }

	// 绘制系列
	private void drawSeriese(Graphics g, int resolution) {
		Rectangle2D bounds = getBounds();
		double cateBoundsHeight = this.seriesRowHeight * this.cateRowCout + PADDING_GAP * 2;
		
		for(int i = 0; i < getSeriesSize(); i++) {
			
			// Text is placed at the top of series row i plus one padding gap, matching
			// drawLabel4DataPoint.
			double newY = (cateBoundsHeight + bounds.getY()) 
						+ (this.seriesRowHeight + PADDING_GAP * 2) * i 
						+ PADDING_GAP;

			if(items != null && getSeriesSize() == items.length) {
				Dimension2D dim = items[i].prefferedSize(getFont(), resolution);
				items[i].setBounds(new Rectangle2D.Double(bounds.getX() + PADDING_GAP, newY,  
						Math.min(dim.getWidth(), this.endLegendWidth), dim.getHeight()));
				
				// 如果标签显示不全，则强制显示,所以必须先改变DrawInCut属性再绘制
				boolean isCut = this.items[i].isDrawInCut();
				this.items[i].setDrawInCut(true);
				items[i].draw(g, getFont(), resolution);
				// The original cut setting is restored right after drawing, so only the sheet's
				// own drawing is forced to show the whole label.
				this.items[i].setDrawInCut(isCut);
			} else {
				String name = getSeries(i).getSeriesName();
				Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(name, new TextAttr(getFont()), resolution);
				
		        GlyphUtils.drawStrings(g, name, 
								new TextAttr(getFont()), 
											new Rectangle2D.Double(
												bounds.getX() + PADDING_GAP, 
												newY,  
												dim.getWidth(), 
												dim.getHeight()), 
		                resolution);
			}
		}
	}
	
    // 绘制类别文字
    private void drawLabel4Category(Graphics g, int resolution) {
        TextAttr cateTextAttr = new TextAttr(getFont());
		// Characters per line are recomputed from the current unitLength, independently of
		// cateRowCout.
		int numberInLine = getCharNumber(cateTextAttr, (int)this.unitLength, resolution);
		
		if(numberInLine <= 0) {
			return;
		}
        
		// 绘制类别
		String tmpName = "";
		Dimension2D dim = new DoubleDimension2D(0, 0);
		
        // j is the category index, limited by arrowValue; i is its column after shifting by
        // crossValue; e.g. crossValue 2 puts category 2 in column 0 and skips categories 0 and 1.
        for (int j = 0; j < getCategoryCount() && j < this.arrowValue; j++) {
            int i = (int)(j - this.crossValue);
			// 原点为起点值，为负的类别不需要显示
		    if(i < 0) {
	            continue;
		    }
		    
            String categoryName = getSeries(0).getDataPoint(j).getCategoryName();
            
            // 类别矩形区域的起始X坐标
            double cateBoundsX = this.beginX + i * this.unitLength;

            // The name is cut into chunks of numberInLine characters, at most MAX_CATE_LINE lines;
            // e.g. 10 characters at 3 per line give abc/def/ghi/j, and text past the fourth line
            // is not drawn.
            for(int index = 0; index < MAX_CATE_LINE; index++) {
            	int endIndex = Math.min((index + 1) * numberInLine, categoryName.length());
                tmpName = categoryName.substring(index * numberInLine, endIndex);
                dim = GlyphUtils.calculateTextDimensionWithNoRotation(tmpName, cateTextAttr, resolution);
            	
    			Rectangle2D labelBounds = new Rectangle2D.Double(

                        cateBoundsX + (this.unitLength - dim.getWidth()) / 2, 
                        
                        bounds.getY() + (this.seriesRowHeight - dim.getHeight()) / 2 + index * this.seriesRowHeight + PADDING_GAP, 
                        
                        dim.getWidth(), 
                        
                        dim.getHeight()
                );

                GlyphUtils.drawStrings(g, tmpName, cateTextAttr, labelBounds, resolution);
                
                // Stops once the chunk reaches the end of the name; an empty name draws one empty
                // chunk and stops.
                if(endIndex >= categoryName.length()) {
                	break;
                }
            }
        }      
    }
    
    // 绘制值
    private void drawLabel4DataPoint(Graphics g, int resolution) {
		Rectangle2D bounds = getBounds();
		double cateBoundsHeight = this.seriesRowHeight * this.cateRowCout + PADDING_GAP * 2;
    	
		// series 为第一列
		for(int i = 0; i < getSeriesSize(); i++) {
			DataSeries dataSeries = getSeries(i);
			
			double newY = (cateBoundsHeight + bounds.getY()) 
						+ (this.seriesRowHeight + PADDING_GAP * 2) * i 
						+ PADDING_GAP ;
			
			// value 为非第一列
			for(int j = 0; j < getCategoryCount() && j < this.arrowValue; j++) {
				DataPoint dataPoint = dataSeries.getDataPoint(j);
	            // Uses the same crossValue shift as the category labels, so values line up under
	            // their category names.
	            int k = (int)(j - this.crossValue);
	            
				// 原点为起点值，为负的数据不需要显示
			    if(k < 0 || dataPoint.isValueIsNull()) {
		            continue;
			    }
			    
				String name = String.valueOf(dataPoint.getValue());

				if(dataPoint instanceof DataPoint4Stock) {
					// For stock points the cell shows element 4 of the stock values instead of
					// getValue.
					name = String.valueOf(((DataPoint4Stock)dataPoint).getStockValues()[4]);
				} 
				
				if(format != null) {
					// The text is turned back into a Double so that the number formatter can
					// apply.
					name = format.format(java.lang.Double.valueOf(name));
				}
				
				Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(name, new TextAttr(getFont()), resolution);
				
		        GlyphUtils.drawStrings(g, name, 
								new TextAttr(getFont()), 
											new Rectangle2D.Double(
												this.beginX + k * this.unitLength + (this.unitLength - dim.getWidth()) / 2,
												newY,  
												dim.getWidth(), 
												dim.getHeight()), 
		                resolution);
			}
		}
    }
    
    public Object clone() throws CloneNotSupportedException {
        // The legend items are cloned again here, so the clone never shares them with this sheet.
        DataSheetGlyph cloned = (DataSheetGlyph) super.clone();
        //clone item
        if (this.items != null) {
            cloned.items = new LegendItem[this.items.length];
            for (int i = 0; i< this.items.length ; i++ ){
            	cloned.items[i] = (LegendItem)this.items[i].clone();
            }
        }
        return cloned;
    }    
    
	public boolean equals(Object ob) {
		// Layout fields such as beginX, unitLength and the row sizes are not compared.
		return ob instanceof DataSheetGlyph
				&& super.equals(ob)
				&& ComparatorUtils.equals(((DataSheetGlyph) ob).seriesList, seriesList)
				&& ComparatorUtils.equals(((DataSheetGlyph) ob).items, items)
				&& ComparatorUtils.equals(((DataSheetGlyph) ob).font, font)
				&& ComparatorUtils.equals(((DataSheetGlyph) ob).format, format);
	}
	
	 public JSONObject toJSONObject() throws JSONException{
		 
		 	 // Only legend items, font and format are added, each only when set; the series and
		 	 // layout values are not written.
		 	 JSONObject js = super.toJSONObject();
		 
	         if (this.items != null && this.items.length > 0){
	              JSONArray itemsJS = new JSONArray();
	               for(int i = 0; i < this.items.length; i++){
	                     itemsJS.put(items[i].toJSONObject());
	               }	 
	              js.put("items", itemsJS);
	          }
	       
	         if (this.font != null){
	        	 js.put("font", this.font.toJSONObject());
	         }
	         
	         if (this.format != null){
	        	 js.put("format", ChartBaseUtils.format2JS(this.format));
	         }
	         
	         return js;
	 }
}
