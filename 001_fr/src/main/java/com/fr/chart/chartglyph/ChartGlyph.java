/*
 * Builds a chart from a plot, plus an optional legend, title and data sheet, and turns it into a
 * raster image, a JSON object or a map of page attributes. Drawing, cloning, equality and
 * serialization all walk these same four child glyph fields, and null children are skipped. Before
 * the children are drawn, the chart's bounds must be set (toImage does this) and
 * ChartGlyphLayout.doLayout places them. The JSON paths work out which backgrounds need their own
 * canvas and send that list and a canvas count to the page.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图表，可以由条形图、折线图、散点图、饼图等不同plot组成
 */
public class ChartGlyph extends RectangleGlyph implements BaseChartGlyph{
	private static final long serialVersionUID = -4023596592305921803L;
	
	/**
	 * The plot is the main child. Unlike the other three children, it is added to the selectable
	 * children without a null check. Drawing, cloning and serialization still skip it when it is
	 * null.
	 */
	private PlotGlyph plotGlyph;
	private LegendGlyph legendGlyph;
	private TitleGlyph titleGlyph;
	private DataSheetGlyph dataSheetGlyph;
	/**
	 * When true, toJSONMap sets actionModel to "0", unless the plot is a map plot and the browser
	 * is IE. It is also compared in equals.
	 */
	private boolean isJSDraw = false;
	
	/**
	 * Read only by toJSONObject, which writes it as isUseChangeChart.
	 */
	private boolean isUseChangeChart = false;

	public void setPlotGlyph(PlotGlyph plotGlyph) {
		this.plotGlyph = plotGlyph;
	}

	public PlotGlyph getPlotGlyph() {
		return plotGlyph;
	}

	public void setLegendGlyph(LegendGlyph legendGlyph) {
		this.legendGlyph = legendGlyph;
	}

	public LegendGlyph getLegendGlyph() {
		return this.legendGlyph;
	}

	public void setTitleGlyph(TitleGlyph titleGlyph) {
		this.titleGlyph = titleGlyph;
	}

	public TitleGlyph getTitleGlyph() {
		return this.titleGlyph;
	}

	public void setJSDraw(boolean isJSDraw) {
		this.isJSDraw = isJSDraw;
	}

	public boolean isJSDraw() {
		return this.isJSDraw;
	}

	public void setUseChangeChart(boolean isUseChangeChart) {
		this.isUseChangeChart = isUseChangeChart;
	}

	public boolean isUseChangeChart() {
		return this.isUseChangeChart;
	}

	public void setDataSheetGlyph(DataSheetGlyph dataSheetGlyph) {
		this.dataSheetGlyph = dataSheetGlyph;
	}

	public DataSheetGlyph getDataSheetGlyph() {
		return this.dataSheetGlyph;
	}

    /**
     * Selection order is plot, legend, title, data sheet, which differs from the paint order in
     * draw.
     */
    public Iterator selectableChildren() {
        List list = new ArrayList();
        list.add(plotGlyph);
        if (legendGlyph != null) {
            list.add(legendGlyph);
        }
        if (titleGlyph != null) {
            list.add(titleGlyph);
        }
        if (dataSheetGlyph != null){
        	list.add(dataSheetGlyph);
        }
        return list.iterator();
    }

	/**
	 * The border line width sets both how much the bounds shrink and how far drawing is offset.
	 * For a 1-wide border, the bounds shrink by 2 and drawing shifts by 0.5 pixel on each axis.
	 * For a 3-wide border, they shrink by 3 and shift by 1.5.
	 */
	public Image toImage(int imageWidth, int imageHeight, int resolution) {
		BufferedImage image = CoreGraphHelper.createBufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D imageG2d = image.createGraphics();
		double do4IEBorderSize = do4IEBorderSize(GraphHelper.getLineStyleSize(getBorderStyle()));
		double do4IEGap = do4IEGap(GraphHelper.getLineStyleSize(getBorderStyle()));
		// Leaves room in the image for the border stroke, which would otherwise be clipped at the
		// right and bottom edges.
		makeSureBounds(do4IEBorderSize, imageWidth, imageHeight);
		imageG2d.translate(do4IEGap / 2d, do4IEGap / 2d);
		draw(imageG2d, resolution);
		image.flush();
		imageG2d.translate(- do4IEGap / 2d, -do4IEGap / 2d);
		imageG2d.dispose();
		return image;
	}
	/**
	 * 生成图表属性的Map
	 * @param dependence 图表有关依赖的js和css路径
	 * @param width 图表的宽度
	 * @param height 图表的高度
	 * @param op 当前的Repository
	 * @param sheetIndex 当前图表在报表块中的位置
	 * @return 图表属性的Map
	 */

	public Map toJSONMap(String[] dependence, double width, double height, Repository op,
			int sheetIndex) {
		PlotGlyph plotGlyph = getPlotGlyph();
		// Hot-link attributes are resolved against the repository first, so that toJSONObject
		// below serializes them.
		if(plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()){
			plotGlyph.dealPlotHotAttr(op);
		}
		JSONObject js = null;
		String dependenceStr = "";
		try {
			js = this.toJSONObject(op); 
			dependenceStr = JSONObject.valueToString(dependence);
		} catch (JSONException e) {
			FRContext.getLogger().error("ChartGlyph error in toJS");
			js = new JSONObject();
		}
		
		Map chartAttrMap = new HashMap();
		chartAttrMap.put("chartAttr", js);
		chartAttrMap.put("width", String.valueOf(width));
		chartAttrMap.put("height", String.valueOf(height));
		
		chartAttrMap.put("dependence", dependenceStr);
		if (plotGlyph != null) {
			chartAttrMap.put("autoRefreshTime", Integer.valueOf("" + plotGlyph.getAutoRefreshPerSecond()));
		}
		// A map plot shown in IE always uses action model "1", whatever isJSDraw says. Otherwise
		// JS drawing selects "0" and everything else selects "1".
		if(getPlotGlyph() instanceof MapPlotGlyph &&
				op.getBrowser().isIE()) {
			chartAttrMap.put("actionModel", "1");
		} else if (isJSDraw()) {
			chartAttrMap.put("actionModel", "0");
		} else {
			chartAttrMap.put("actionModel", "1");
		}
		chartAttrMap.put("sheetIndex", sheetIndex);

		// Computed here the same way as in toJSONObject, so the map and the nested chartAttr carry
		// matching canvas values.
		String canvasInfo = getCanvasInfo();

		chartAttrMap.put("canvasInfo", canvasInfo);
		chartAttrMap.put("canvasCount", getCanvasCount(canvasInfo));
		return chartAttrMap;
	}
	
	/**
	 * 生成没有默认命名的图的图片
	 * @param imageWidth 图片的宽
	 * @param imageHeight 图片的高
	 * @param resolution 图片的像素
	 */
	public Image toImageWithoutDefaultTitle(int imageWidth, int imageHeight, int resolution){
		// Sets the title field itself to null when it still shows the localized default title.
		// Later draws and serializations of this object therefore also have no title.
		if (titleGlyph != null && 
			ComparatorUtils.equals(titleGlyph.getText(), Inter.getLocText("Chart_Title"))){
			titleGlyph = null;
		}
		return toImage(imageWidth, imageHeight, resolution);
	}
	
	/**
	 * Maps a border width of 1 to 2 and leaves every other width unchanged.
	 */
	private double do4IEBorderSize(double size){
		if(size == 1){
			return 2d;
		} else {
			return size;
		}
	}
	
	/**
	 * Maps a border width of 2 to 0 and leaves every other width unchanged. A width of 1 therefore
	 * gives a gap of 1.
	 */
	private double do4IEGap(double size){
		if(size == 2){
			return 0d;
		} else {
			return size;
		}
	}
	
	private void makeSureBounds(double do4IEBorderSize, int imageWidth, int imageHeight){
        if(isRoundBorder()){
        	// A round border uses corner arcs of 10 by 10.
        	setBounds(new RoundRectangle2D.Double(0d,0d, imageWidth - do4IEBorderSize, imageHeight - do4IEBorderSize, 10d, 10d));
        } else {
        	setBounds(new Rectangle2D.Double(0d,0d, imageWidth - do4IEBorderSize, imageHeight - do4IEBorderSize));
        }
	}

	/**
	 * Draws in the chart's own coordinates by shifting the origin to the bounds' corner. It then
	 * undoes the shift and the antialiasing and paint changes on the same graphics it was given.
	 */
	@Override
	public void draw(Graphics gg, int resolution){
		Graphics2D g2d = (Graphics2D)gg;
		Paint oldPaint = g2d.getPaint();
		Object lastHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.translate(getBounds().getX(), getBounds().getY());
		super.draw(g2d, resolution);
		// Layout runs after the inherited drawing and before any child is painted, so each child
		// is drawn at its freshly computed position.
		ChartGlyphLayout.doLayout(this, resolution);

		// Paint order is plot, legend, data sheet, then title, so the title ends up on top where
		// areas overlap.
		drawGlyph(plotGlyph, g2d, resolution);
		drawGlyph(legendGlyph, g2d, resolution);
		drawGlyph(dataSheetGlyph, g2d, resolution);
		drawGlyph(titleGlyph, g2d, resolution);
		
		renewGraphics(g2d, oldPaint, lastHint);
	}
	
	private void drawGlyph(Glyph glyph, Graphics2D g2d, int resolution){
		if(glyph != null){
			// Each child gets its own graphics copy, so transforms, clips or colors it sets do not
			// leak into the next child.
			Graphics g = g2d.create();
			try {
				glyph.draw(g, resolution);
			} finally {
				g.dispose();
			}
		}
	}
	
	private void renewGraphics(Graphics2D g2d, Paint oldPaint, Object lastHint){
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		// A hint that was unset before drawing is restored as antialiasing off rather than passed
		// back as null.
		if(lastHint == null) {
			lastHint = RenderingHints.VALUE_ANTIALIAS_OFF;
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, lastHint);
		g2d.setPaint(oldPaint);
	}

	@Override
	public boolean equals(Object ob) {
		return ob instanceof ChartGlyph
				&& super.equals(ob)
				&& ComparatorUtils.equals(((ChartGlyph) ob).getPlotGlyph(),
						this.getPlotGlyph())
				&& ComparatorUtils.equals(((ChartGlyph) ob).getTitleGlyph(),
						this.getTitleGlyph())
				&& ComparatorUtils.equals(((ChartGlyph) ob).getLegendGlyph(),
						this.getLegendGlyph())
				&& ComparatorUtils.equals(((ChartGlyph) ob).getDataSheetGlyph(),
						this.getDataSheetGlyph()) 
				&& ((ChartGlyph) ob).isJSDraw() == this.isJSDraw;
	}

	public Object clone() throws CloneNotSupportedException {
		// Each non-null child is cloned, so the copy shares no child glyph with this chart.
		ChartGlyph chartGlyph = (ChartGlyph) super.clone();
		
		if(this.legendGlyph != null){
			chartGlyph.legendGlyph = (LegendGlyph)this.legendGlyph.clone();
		}
		if(this.titleGlyph != null){
			chartGlyph.titleGlyph = (TitleGlyph)this.titleGlyph.clone();
		}
		if(this.plotGlyph != null){
			chartGlyph.plotGlyph = (PlotGlyph)this.plotGlyph.clone();
		}
		if(this.dataSheetGlyph != null){
			chartGlyph.dataSheetGlyph = (DataSheetGlyph)this.dataSheetGlyph.clone();
			// The cloned data sheet is bound to the cloned plot, so it reads data from the copy
			// and not from the original plot.
			chartGlyph.dataSheetGlyph.setDataWithoutLegendItems(chartGlyph.plotGlyph);
		}
		
		return chartGlyph;
	}
	
    public JSONObject toJSONObject(Repository op) throws JSONException {
    	
    	// Starts from the inherited rectangle JSON and adds one key per present child. plotType is
    	// written only together with plotGlyph.
    	JSONObject js = super.toJSONObject();
    	
    	if (plotGlyph != null) {
    		js.put("plotType", plotGlyph.getPlotGlyphType());
    		js.put("plotGlyph", plotGlyph.toJSONObject(op));
    	}
    	
    	if (legendGlyph != null) {
    		js.put("legendGlyph", legendGlyph.toJSONObject());
    	}
    	
    	if (titleGlyph != null) {
    		js.put("titleGlyph", titleGlyph.toJSONObject());
    	}
    	
    	if (dataSheetGlyph != null) {
    		js.put("dataSheetGlyph", dataSheetGlyph.toJSONObject());
    	}

    	js.put("isUseChangeChart", this.isUseChangeChart);

    	// Adds the fill style that ChartUtils currently reports, when there is one. It does not
    	// come from this chart's own fields.
    	AttrFillStyle currentStyle = ChartUtils.getColorFillStyleInPre();
    	
    	if (currentStyle != null) {
    		js.put("currentStyle", currentStyle.toJSONObject());
    	}

		String canvasInfo = getCanvasInfo();

		js.put("canvasInfo", canvasInfo);
		js.put("canvasCount", getCanvasCount(canvasInfo));
		//给前台一个标识 标识是单元格图表
    	js.put("isFromReport", true);

    	return js;
    }

	/**
	 * 获取需要单独画布的背景信息（图表和绘图区）
	 * @return 背景信息
	 */
	private String getCanvasInfo() {
		// Builds a marker string from the chart and plot backgrounds. For example, an image chart
		// background with a map plot gives "chartplot", and plain backgrounds give "".
		String canvasInfo = "";
		String chartBackgroundType = getBackground() == null ? "" : getBackground().getBackgroundType();

		if (ComparatorUtils.equals(chartBackgroundType, "ImageBackground") ||
			ComparatorUtils.equals(chartBackgroundType, "PatterBackground")) {
			canvasInfo += "chart";
		}

		String plotBackgroundType = plotGlyph != null && plotGlyph.getBackground() != null ? plotGlyph.getBackground().getBackgroundType() : "";

		if (ComparatorUtils.equals(plotBackgroundType, "ImageBackground") ||
			ComparatorUtils.equals(plotBackgroundType, "PatterBackground") || plotGlyph instanceof MapPlotGlyph) {
			canvasInfo += "plot";
		}

		return canvasInfo;
	}

	/**
	 * 获取画布数量
	 * @param canvasInfo 背景信息
	 * @return 画布数量
	 */
	private int getCanvasCount(String canvasInfo) {
		//默认3个canvas
		int canvases = 3;

		// Counts start at 3 and add one for each marker found. "chartplot" gives 5, "plot" gives 4
		// and "" gives 3.
		if (canvasInfo.indexOf("chart") != -1) {
			canvases++;
		}

		if (canvasInfo.indexOf("plot") != -1) {
			canvases++;
		}

		return canvases;
	}

}
