/*
 * Turns a paged report into JSON written into a parent object, so setParent must be called before
 * convert. toJSON converts margins and header and footer heights to pixels at the repository's
 * resolution. It then writes the header image, the content area and the footer image, in that
 * order. The content holds a background rectangle and one object per clipped page. Each page
 * receives this converter as its JSONWriteContent. writeContent fills a page with "cells" from a
 * JSONWriter and a "floats" array. JSON errors are logged by convert rather than thrown.
 */
package com.fr.web.core;

import com.fr.base.Base64;
import com.fr.base.GraphHelper;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.page.ClippedPageProvider;
import com.fr.page.JSONWriteContent;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.FloatElement;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.core.Converter;
import com.fr.stable.web.Repository;
import com.fr.web.core.cwriter.CellJSONWriter;
import com.fr.web.core.reportcase.WebPageReportCase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Only writeContent is reached from outside through JSONWriteContent; the rest runs through
 * convert.
 */
public class JSONConverter implements Converter, JSONWriteContent {
	private JSONObject   parent;
	private ReportPageProvider  reportPage;
	private CellJSONWriter cellJSONWriter;
	private Repository repo;

	private boolean showHeaderAndFooter = true;

	public JSONConverter(ReportPageProvider reportPage, CellJSONWriter cellJSONWriter, Repository repo) {
		this.reportPage = reportPage;
		this.cellJSONWriter = cellJSONWriter;
		this.repo = repo;
	}
	
	public void setParent(JSONObject parent) {
		this.parent = parent;
	}

	public void convert() {
		try {
			// A JSONException stops the conversion at that point, and parent keeps whatever keys
			// were already put.
			toJSON();
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
	
	private void toJSON() throws JSONException {
		ReportSettingsProvider reportSettings = reportPage.getReportSettings();
		int resolution = repo.getResolution();

		int width = reportPage.getWebPageWidth();
		int height = reportPage.getWebPageHeight();

		int top = reportPage.getMarginTop().toPixI(resolution);
		int left = reportPage.getMarginLeft().toPixI(resolution);
		int bottom = reportPage.getMarginBottom().toPixI(resolution);
		int right = reportPage.getMarginRight().toPixI(resolution);

		// Content starts below the top margin plus, when headers are shown, the header height. For
		// example, top 20 and header 30 give content_top 50.
		int content_top = top + (showHeaderAndFooter ? reportSettings.getHeaderHeight().toPixI(resolution) : 0);
		
		writeHeaderToJSON(reportSettings, top, left, right, width);
		
		double areaWidth = width - left - right;
		// Both header and footer heights are subtracted here. For example, height 1000, top 20,
		// bottom 20, header 30 and footer 30 give an area height of 900, and width 800 with
		// margins 40 and 40 gives 720.
		double areaHeight = height - top - bottom - reportSettings.getHeaderHeight().toPixD(resolution) - reportSettings.getFooterHeight().toPixD(resolution);
		Rectangle2D rectangle2D = new Rectangle2D.Double(left, content_top, areaWidth, areaHeight);
		writeReportPageContent(rectangle2D);
		writeFooterToJSON(reportSettings, left, bottom, right, width, height);
	}
	
	private void writeReportPageContent(Rectangle2D paintRectangle) throws JSONException {
		/*
		 * {content : {background: {{x:1,y:2,width:3,height:4,image:base64}},
		 *             pages : [{cells:[],floats:[]},{cells:[],floats:[]},...{cells:[],floats:[]}]}}
		 */
		JSONObject content = new JSONObject();
		parent.put("content", content);

		content.put(
				"background",
				JSONUtils.putRectangle(paintRectangle.getX(),
						paintRectangle.getY(), paintRectangle.getWidth(),
						paintRectangle.getHeight()).put("image",
						Base64.encode(createBackgroundImage(), "png")));

		JSONArray pageArray = new JSONArray();
		content.put("pages", pageArray);

		ClippedPageProvider[] pages = reportPage.getPages();
		for (int i = 0; i < pages.length; i++) {
			ClippedPageProvider page = pages[i];
			JSONObject jsonPage = new JSONObject();
			// The page object is appended before it is filled, so pages keeps the order of
			// getPages().
			pageArray.put(jsonPage);
			page.writeJSON(this, jsonPage, repo);
		}
	}

	private BufferedImage createBackgroundImage() {
		return null;
	}

	private void writeHeaderToJSON(ReportSettingsProvider reportSettings,int top, int left, int right,
			int width) throws JSONException {
		ReportHFProvider header = reportPage.getHeader();
		// A report with no header gets no "header" key at all.
		if (header == null) {
			return;
		}
		// 计算页头的矩形
		Rectangle2D headerPaintRectangle = new Rectangle2D.Double(left, top,
				width - left - right, reportSettings.getHeaderHeight().toPixD(repo.getResolution()));

		// Zero or negative sizes are skipped, so writeReportHF is never asked to draw an empty
		// image. This happens, for example, when the margins use up the whole width.
		if (headerPaintRectangle.getWidth() <= 0 || headerPaintRectangle.getHeight() <= 0) {
			return;
		}
		
		writeReportHF(parent, "header", false, header, headerPaintRectangle,
				reportPage, repo);
	}
	
	private void writeFooterToJSON(ReportSettingsProvider reportSettings, int left,int bottom, int right,
			int width, int height) throws JSONException {

		ReportHFProvider footer = reportPage.getFooter();
		if (footer == null) {
			return;
		}
		// 计算页尾的矩形
		Rectangle2D footerPaintRectangle = new Rectangle2D.Double(
				left,
				height - bottom - reportSettings.getFooterHeight().toPixD(repo.getResolution()),
				width - left - right,
				reportSettings.getFooterHeight().toPixD(repo.getResolution()));

		if (footerPaintRectangle.getWidth() <= 0 || footerPaintRectangle.getHeight() <= 0) {
			return;
		}
		
		writeReportHF(parent, "footer", false, footer, footerPaintRectangle, reportPage, repo);
	}
	
	private void writeReportHF(JSONObject parent, String type, boolean isFrozen, ReportHFProvider reportHF,
			Rectangle2D paintRectangle, ReportPageProvider page, Repository repo) throws JSONException {
		/*
		 * {
		 *  header/footer: {//一个图片
		 *  	x:1,
		 *  	y:1,
		 *  	width:100,
		 *  	height:20,
		 *  	image: Base64EncodedPng
		 *  }
		 * }
		 */
		JSONObject hf = new JSONObject();
		parent.put(type, hf);
		
		// The rectangle is recorded in page coordinates, while the image below is drawn in its own
		// coordinates starting at 0,0.
		JSONUtils.putRectangle(
				hf, 
				paintRectangle.getX(), 
				paintRectangle.getY(),
				paintRectangle.getWidth(), 
				paintRectangle.getHeight()
			);
		
		// Casting truncates fractional pixel sizes, so a 30.7 pixel high header yields a 30 pixel
		// image.
		BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(
				(int) paintRectangle.getWidth(), 
				(int) paintRectangle.getHeight(), 
				BufferedImage.TYPE_INT_ARGB
			);
		Graphics2D g2d = bufferedImage.createGraphics();

		Rectangle2D bounds = new Rectangle2D.Double(0, 0, paintRectangle.getWidth(), paintRectangle.getHeight());
		// The white fill gives the PNG an opaque background before the header or footer paints
		// over it.
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, bounds);
		// Page number, total pages and first page come from the report page, so text such as page
		// counters is rendered into the image.
		reportHF.paint(
				g2d, 
				bounds, 
				(int) bounds.getWidth(), 
				page.getCurrentPageNumber(),
				page.getTotalPages(), 
				page.getFirstPage(), 
				false, 
				repo.getResolution()
			);
		bufferedImage.flush();
		g2d.dispose();
		// The image is encoded as a Base64 PNG only after painting is done and the graphics
		// context is released.
		hf.put("image", Base64.encode(bufferedImage, "png"));
	}

	public void writeContent(JSONObject parent, ClippedPageProvider reportPage, Repository repo) throws JSONException {
		/*
		 *{cells:[[cell, cell, ...], [cell, cell, ...], ...], floats:[float1, float2, ...]} 
		 */
		// 输出table
		parent.put(
				"cells", 
				createJSONWriter().writeReportToJSON(new WebPageReportCase(reportPage), 0, cellJSONWriter, repo)
			);

		// 输出float
		JSONArray floats = new JSONArray();
		parent.put("floats", floats);
		Iterator floatIt = reportPage.floatIterator();
        // Each float element is added in iterator order; an element that is not a FloatElement
        // would fail the cast.
        while(floatIt.hasNext()) {
          FloatElement floatEl = (FloatElement)floatIt.next();
          floats.put(writeFloatElement(floatEl));
        }
	}
	
	//统一hook与重写的地方
	protected JSONWriter createJSONWriter() {
		// A new writer is created on every writeContent call; subclasses override this method to
		// change how "cells" is produced.
		return new JSONWriter();
	}

	private JSONObject writeFloatElement(FloatElement floatEl) {
		return new JSONObject();
	}
}
