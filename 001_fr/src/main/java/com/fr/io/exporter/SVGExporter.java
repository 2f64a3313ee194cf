/*
 * Renders a page set as one PNG image and wraps it in a minimal SVG document whose size equals the
 * image's pixel size. The workbook overload builds the export page set, hands it to the page-set
 * overload and releases it in a finally block, so the pages are released even when rendering
 * fails.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.core.ReportUtils;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Base64;

/**
 * 导出SVG: 所有页从上到下画成一张图(同导出图片), 放在SVG文档中
 */
public class SVGExporter extends AbstractAppExporter {

    /**
     * Pixels per inch for the image export; the SVG width and height are the resulting pixel
     * counts.
     */
    private static final int RESOLUTION = 96;

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new ImageExporter("png", RESOLUTION).export(png, pageSet);
        // The PNG is decoded only to learn its size; if ImageIO returns null, width and height
        // fall back to 0 while the bytes are still embedded.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        int width = image == null ? 0 : image.getWidth();
        int height = image == null ? 0 : image.getHeight();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.print("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\""
                + " width=\"" + width + "\" height=\"" + height + "\" viewBox=\"0 0 " + width + " " + height + "\">\n");
        writer.print("<image x=\"0\" y=\"0\" width=\"" + width + "\" height=\"" + height + "\" xlink:href=\"data:image/png;base64,");
        writer.print(Base64.getEncoder().encodeToString(png.toByteArray()));
        writer.print("\"/>\n</svg>\n");
        // Flushed but not closed, so out stays open for the caller.
        writer.flush();
    }
}
