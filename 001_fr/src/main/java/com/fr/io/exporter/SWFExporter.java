/*
 * Renders a result workbook's pages onto one SWF canvas, with the pages stacked vertically. The
 * workbook entry point builds the page set from the book's paper settings and releases it in a
 * finally block. The page-set entry point sizes the canvas, sets up the graphics and hands the
 * page list to drawPage. drawPage paints each page through a PagePainter at its running vertical
 * offset. In image mode the pages are first painted into a bitmap at 144 instead of 96 dpi, and
 * that bitmap is drawn onto the SWF.
 */
package com.fr.io.exporter;

import com.fr.base.FRCoreContext;
import com.fr.base.background.ColorBackground;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

import org.freehep.graphicsio.swf.SWFGraphics2D;

public class SWFExporter extends AbstractAppExporter {
	
	private static final int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;

	private boolean isPrintAsImage;

	public SWFExporter() {
		this(false);
	}

	public SWFExporter(boolean isPrintAsImage) {
		this.isPrintAsImage = isPrintAsImage;
	}

	public void export(OutputStream out, ResultWorkBook book) throws Exception {
		PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();

		try {
			export(out, pageSet);
		} finally {
			pageSet.release();
		}
	}

	public void export(OutputStream out, final PageSetProvider pageSet) throws Exception {

		if (out == null || pageSet == null){
			return;
		}

		int swfWidth = 0;
		float swfHeight = 0;

		// Drawing is scaled to 72 units per inch, so 96 gives a scale of 0.75 and 144 gives 0.5.
		final int resolution = isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96;
		final double scale = 72.0 / resolution;
		ReportPageProvider rp;
		final List pages = new ArrayList();
		// TMAP stays set for the whole rendering and is cleared in the finally block even when
		// rendering fails.
		FRCoreContext.TMAP.set(Boolean.TRUE);
		try {
		// Pages are collected until the first null page; the canvas is as wide as the widest page
		// and as tall as all the pages together.
		for (int i = 0; i < pageSet.size(); i++) {
			rp = pageSet.getPage(i);
			if (rp == null) {
				break;
			}
			swfWidth = Math.max(swfWidth, rp.getPaperWidth().toPixI(resolution));
			swfHeight += rp.getPaperHeight().toPixF(resolution);
			pages.add(rp);
		}

		Dimension pageSize = new Dimension(swfWidth, (int) (swfHeight));
		Graphics2D graphics = new SWFGraphics2D(out, pageSize);

		((SWFGraphics2D) graphics).startExport();
		ColorBackground.getInstance(Color.white).paint(graphics, new Rectangle2D.Double(0, 0, swfWidth, swfHeight));
		graphics.scale(scale, scale);
		//按默认打印机的可打印区域偏移
		try {
			PrintService printService = PrinterJob.getPrinterJob().getPrintService();
			if (printService != null) {
				MediaPrintableArea printableArea = (MediaPrintableArea) printService.getDefaultAttributeValue(MediaPrintableArea.class);
				int offset_x = new INCH(printableArea.getX(MediaPrintableArea.INCH)).toPixI(resolution);
				int offset_y = new INCH(printableArea.getY(MediaPrintableArea.INCH)).toPixI(resolution);
				graphics.translate(-offset_x, -offset_y);
			}
		} catch (Exception e) {
			//没有可用打印机信息时不做偏移
		}
		if (isPrintAsImage) {
			// In image mode the pages are painted into a bitmap of the canvas size, which is then
			// drawn onto the SWF as a single image.
			BufferedImage image = CoreGraphHelper.createBufferedImage(swfWidth, (int) swfHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			drawPage(g, scale, resolution, pages);
			graphics.drawImage(image, 0, 0, swfWidth, (int) swfHeight, null);
		} else {
			drawPage(graphics, scale, resolution, pages);
		}
		FRCoreContext.TMAP.set(null);
		((SWFGraphics2D) graphics).endExport();
		} finally {
			FRCoreContext.TMAP.set(null);
		}
	}

	private void drawPage(final Graphics2D g, final double scale, final int resolution, final List pages) {
		float currentTop = 0;
		int len = pages.size();
		for (int i = 0; i < len; i++) {
			ReportPageProvider reportPage = (ReportPageProvider) pages.get(i);
			g.translate(0, (int) currentTop);
			// Keys "0" and "1" give the declared types of the first two constructor arguments for
			// the PagePainter that is created by name.
			HashMap pagePainterClass = new HashMap();
			pagePainterClass.put("0", ReportPageProvider.class);
			pagePainterClass.put("1", Graphics2D.class);
			PagePainterProvider bp = (PagePainterProvider) StableFactory.createNewObject("PagePainter", new Object[]{
					reportPage, g,
					Integer.valueOf(String.valueOf(resolution)), Boolean.valueOf(false)
			}, pagePainterClass);
			bp.convert();
			// Undoing the same truncated offset returns g to its origin, so each page's shift
			// starts from the top while currentTop keeps its fractional part.
			g.translate(0, (int) -currentTop);
			currentTop += reportPage.getPaperHeight().toPixF(resolution);
		}
	}
}
