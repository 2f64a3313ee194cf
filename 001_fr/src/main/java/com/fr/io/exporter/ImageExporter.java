/*
 * Renders the pages of a report as one image and writes it to a stream in the format named by the
 * suffix. The workbook entry point builds and traverses a page set, hands it to the page-set
 * export, and releases the set afterwards, even on failure. That export measures the pages first,
 * sizing the image to the widest page and the sum of all page heights. It then paints each page in
 * turn directly below the previous one.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 该类用于导出报表的图片格式
 */
public class ImageExporter extends AbstractAppExporter {
	
	private String suffix="jpg";
	/**
	 * Resolution passed to every paper-size pixel conversion and to each page painter; it is 96
	 * unless set through the constructor.
	 */
	private int resolution=96;

	public ImageExporter() {

	}

	public ImageExporter(String suffix) {
		this();
		setSuffix(suffix);
	}

	public ImageExporter(String suffix, int resolution) {
		this();
		this.resolution=resolution;
		setSuffix(suffix);
	}

	public void setSuffix(String suffix) {
		this.suffix=suffix;
	}

	public String getSuffix() {
		return this.suffix;
	}

	/**
	 * 导出报表
	 * @param out 写出流
	 * @param resultBook 待导出的报表对象
	 */
	public void export(OutputStream out, ResultWorkBook resultBook) throws Exception {
		PageSetProvider pageSet = resultBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(resultBook)).traverse4Export();//先通过该句话放置到公用的缓存空间里面，如果该对象在关联上下文状态下已经编译过了
		try {
			export(out, pageSet);
		} finally {
			pageSet.release();//释放公用缓存用的map
		}
	}

	 /**
     * 将报表集作为图片输出
     */
	@Override
	public void export(OutputStream out, PageSetProvider pageSet) throws Exception {		
		
		int imageWidth = 0;
		float imageHeight = 0.0f;
		List pages = new ArrayList();
		
		for(int i = 0; i< pageSet.size(); i++) {
			ReportPageProvider reportPage = pageSet.getPage(i);
			// Collection stops at the first null page, so any pages after it are neither measured
			// nor drawn.
			if(reportPage==null){
				break;
			}
			// Example: pages 794 and 1123 pixels wide give an image 1123 pixels wide; heights are
			// summed as floats and truncated only when the image is created.
			imageWidth = Math.max(imageWidth, reportPage.getPaperWidth().toPixI(resolution));
			imageHeight += reportPage.getPaperHeight().toPixF(resolution);
			pages.add(reportPage);
		}
		
		BufferedImage image = CoreGraphHelper.createBufferedImage(imageWidth, (int)imageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		float currentTop = 0;
		
		int len = pages.size();
		for(int i=0; i<len; i++) {
			ReportPageProvider reportPage = (ReportPageProvider)pages.get(i);
            //先平移到当前页的顶部，使绘制的起始位置落在该页上
            g.translate(0, (int)currentTop);
            HashMap pagePainterClass = new HashMap();
            pagePainterClass.put("0",ReportPageProvider.class);
            pagePainterClass.put("1",Graphics2D.class);
            PagePainterProvider bp = (PagePainterProvider)StableFactory.createNewObject( "PagePainter",new Object[]{reportPage,g,Integer.valueOf(String.valueOf(resolution)),Boolean.valueOf(false)},pagePainterClass);
            bp.convert();
			int reportWidth = reportPage.getPaperWidth().toPixI(resolution);

			// A page narrower than the image leaves an area on its right; with widths 794 and
			// 1123, that strip starts at x 794, is 329 pixels wide, and is filled white over this
			// page's height.
			if(reportWidth < imageWidth) {
				int reportHeight = reportPage.getPaperHeight().toPixI(resolution);
				Color oldColor = g.getColor();
				g.setColor(Color.WHITE);
				g.fillRect(reportPage.getPaperWidth().toPixI(resolution),
						        0,
				                imageWidth - reportWidth,
						        reportHeight);
				g.setColor(oldColor);
			}

            //配对消除translate方法的影响
            g.translate(0, (int)-currentTop);
			currentTop += reportPage.getPaperHeight().toPixF(resolution);
		}
		// WBMP只有黑白两色, ImageIO不写彩色的图
		if ("wbmp".equalsIgnoreCase(suffix)) {
			BufferedImage binary = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			binary.getGraphics().drawImage(image, 0, 0, null);
			image = binary;
		}
		// A null suffix falls back to jpg; ImageIO.write returns false instead of throwing when no
		// writer matches the suffix, leaving the stream without image data.
		ImageIO.write(image, suffix==null ? "jpg" : suffix, out);
	}

}
