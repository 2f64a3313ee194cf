/*
 * Holds an ordered list of named glyphs, each a ChartGlyph or an AWT Image, and draws the selected
 * one onto a Graphics or into a new buffered image. refreshWithNewPaint replaces the list and size
 * with those of another painter. writeXML stores every glyph as an image under a "CP" tag, turning
 * each ChartGlyph into an image at the painter's own width and height first. readXML therefore
 * gets only image glyphs back, whatever kind was written.
 */
package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.general.NameObject;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 图表封装类
 *
 * <p>图表可以通过addNamedGlyph()方法加入一些分别命名的图表范例或图像.
 */
public class ChartPainter extends AbstractChartPainter implements BaseChartPainter {

	private static final long serialVersionUID = 7601506246912210545L;
	/**
	 * The width, height, ID, sheet index and widget list are all transient, so default Java
	 * serialization drops them; width and height still matter to writeXML, which uses them as the
	 * raster size.
	 */
	private transient int width = 0;
	private transient int height = 0;
	private transient String ID;
	//图表所依赖的交互控件
	private transient String[] widgetDependenced = new String[0];
	private transient int sheetIndex;
	public ChartPainter() {
		super();
	}

	/**
	 * Appends without checking names, so a name may appear twice; index order is insertion order,
	 * and the index-based getters below rely on it.
	 */
	public void addNamedGlyph(String name, Object glyph) {
		nameObjectList.add(new NameObject(name, glyph));
	}

	public int getGlyphCount() {
		return nameObjectList.size();
	}

	public String getGlyphName(int index) {
		return ((NameObject) nameObjectList.get(index)).getName();
	}

	public Object getGlyph(int index) {
		return ((NameObject) nameObjectList.get(index)).getObject();
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setID(String ID) {
		this.ID = ID;
	}
	
	public String getID(){
		return this.ID;
	}
	
	/**
	 * 设置图表所在的sheet编号
	 * @param index
	 */
	public void setSheetIndex(int index){
		this.sheetIndex=index;
	}
	public int getSheetIndex(){
		return this.sheetIndex;
	}
	/**
	 * @param widgetDependenced the widgetDependenced to set
	 */
	public void setWidgetDependenced(String[] widgetDependenced) {
		this.widgetDependenced = widgetDependenced;
	}
	
	/**
	 * @return the widgetDependenced
	 */
	public String[] getWidgetDependenced() {
		return widgetDependenced;
	}
	
	/**
	 * Renders the selected glyph into a fresh transparent ABGR image of the requested size; a
	 * glyph that is neither a ChartGlyph nor an Image leaves the image empty.
	 */
	public java.awt.image.BufferedImage toFloatImage(int width, int height,
			int resoulution) {

		java.awt.image.BufferedImage bufferedImage = CoreGraphHelper
				.createBufferedImage(width, height,
						java.awt.image.BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setPaint(Color.white);

		// ChartGlyph output here omits the default title, the same call paintIndexGlyph makes.
		Object glyph = getGlyph(getSelectedIndex());
		if (glyph != null) {
			if (glyph instanceof ChartGlyph) {
				ChartGlyph chartGlyph = (ChartGlyph) glyph;
				java.awt.Image image = chartGlyph.toImageWithoutDefaultTitle(
						width, height, resoulution);
				g2d.drawImage(image, 0, 0, null);
				image = null;
			} else if (glyph instanceof java.awt.Image) {
				g2d.drawImage((java.awt.Image) glyph, 0, 0, null);
			}
		}

		bufferedImage.flush();
		g2d.dispose();
		return bufferedImage;
	}

	/**
	 * 更新图
	 */
	public void refreshWithNewPaint(BaseChartPainter painter) {

		// Only the size and the name and glyph pairs are taken from the other painter; ID, sheet
		// index and the widget dependencies keep their current values.
		ChartPainter paint = this;
		paint.removeAllNameObject();
		paint.setWidth(painter.getWidth());
		paint.setHeight(painter.getHeight());
		int glyphCount = painter.getGlyphCount();

		for (int i = 0; i < glyphCount; i++) {
			paint.addNamedGlyph(painter.getGlyphName(i), painter.getGlyph(i));
		}
	}

	/**
	 * 画当前选中的图
	 */
	public void paint(Graphics g, int width, int height, int resolution, Style templateStyle) {
		this.paintIndexGlyph(g, width, height, templateStyle, getSelectedIndex(), resolution);
	}

	/**
	 * 根据索引值画图
	 */
	private void paintIndexGlyph(Graphics g, int width, int height,
			Style templateStyle, int selectedIndex, int resolution) {

		// A zero width or height skips drawing entirely, so nothing is rendered or cast for an
		// empty cell.
		if (width == 0 || height == 0) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;

		Object glyph = null;

		if (getGlyphCount() > 0) {
			// Clamps the index into the list range: with 3 glyphs, selectedIndex 5 gives 2 and -1
			// gives 0, so an out-of-range selection still draws a glyph.
			int index4Paint = Math.min(
					Math.max(0, selectedIndex), getGlyphCount() - 1);
			glyph = getGlyph(index4Paint);
			if (glyph instanceof ChartGlyph) {
				ChartGlyph chartGlyph = (ChartGlyph) glyph;
				java.awt.Image image = chartGlyph.toImageWithoutDefaultTitle(
						width, height, resolution);
				g2d.drawImage(image, 0, 0, null);
				image = null;
			} else if (glyph instanceof java.awt.Image) {
				g2d.drawImage((java.awt.Image) glyph, 0, 0, null);
			}
		}
	}

	/* 创建用于EChart方式展现的json配置 */
	public JSONObject createJSONConfig(Repository reposity, int width, int height){
		return EChartPaintUtils.createJSon4ChartPainter(this, reposity, width,
				height);
	}

	public Object clone() throws CloneNotSupportedException {
		return (ChartPainter) super.clone();
	}

	/**
	 * Glyphs of any other type are skipped and are not saved.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CP");

		super.writeXML(writer);

		if (nameObjectList != null && getGlyphCount() > 0) {
			for (int i = 0; i < nameObjectList.size(); i++) {
				if (getGlyph(i) instanceof ChartGlyph) {

					java.awt.Image image = null;

					ChartGlyph chartGlyph = (ChartGlyph) getGlyph(i);
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", getGlyphName(i))
							.end();
					// The chart is rasterised at the painter's stored width and height at
					// resolution 96, so if these are still 0 the saved image has no size.
					image = chartGlyph.toImage(getWidth(), getHeight(),
							96);
					GeneralXMLTools.writeImage(writer, image);
					image = null;
					writer.end();

				} else if (getGlyph(i) instanceof java.awt.Image) {
					writer.startTAG("NameGlyph");
					writer.startTAG("Name").attr("value", getGlyphName(i))
							.end();
					GeneralXMLTools.writeImage(writer, (java.awt.Image) getGlyph(i));
					writer.end();
				}
			}
		}

		writer.end();
	}
	/**
	 * Each "NameGlyph" child is parsed by an anonymous reader that collects a "Name" value and an
	 * "IM" image. It adds the glyph once both have been seen, so a Name written before its IM
	 * gives one image glyph.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("NameGlyph")) {
				reader.readXMLObject(new XMLReadable() {
					String glyphName = null;

					Object glyph = null;

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							String tmpVal = null;
							if (tagName.equals("Name")) {
								if ((tmpVal = reader.getAttrAsString("value",
										null)) != null) {
									glyphName = tmpVal;
								}
							}
							if ("IM".equals(tagName)) {
								glyph = GeneralXMLTools.readImage(reader);
							}

							if (glyphName != null && glyph != null) {
								addNamedGlyph(glyphName, glyph);
							}

						}
					}
				});
			}
		}
	}

	/**
	 * 与制定对像是统一类型并且属性相同
	 *
	 * @param ob
	 *            要比较的对象
	 *
	 * @return 与制定对象是统一类型并且属性相同则返回true,否则返回false
	 */
	public boolean equals(Object ob) {
		// Apart from the type check, equality rests entirely on the superclass comparison; width,
		// height, ID and other fields of this class are not compared.
		if (!(ob instanceof ChartPainter)) {
			return false;
		}
		ChartPainter paint = (ChartPainter) ob;
		if (!super.equals(paint)) {
			return false;
		}
		return true;
	}
}
