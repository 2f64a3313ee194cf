/*
 * Writes the page set as an RTF document in which every page is its own section, sized to the
 * page's paper with zero margins and holding one PNG picture of the page. pageImage renders each
 * page at 144 dpi. The PNG bytes are then written as hex digits inside a pict group whose display
 * size is the paper size in twips. Only ASCII characters are written, which is why the writer uses
 * US-ASCII.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * 导出Word: 写成RTF文档(Word可以直接打开), 每页一节, 纸张大小同页, 页的内容画成一张图
 */
public class WordExporter extends AbstractAppExporter {

    private static final int RESOLUTION = 144;
    /**
     * 1英寸是1440缇
     */
    private static final int TWIPS_PER_INCH = 1440;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "US-ASCII"));
        writer.print("{\\rtf1\\ansi\\deff0\n");
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // toPixF with 1440 per inch turns the paper length into twips; an 8.5 inch width gives
            // 12240.
            int width = Math.round(page.getPaperWidth().toPixF(TWIPS_PER_INCH));
            int height = Math.round(page.getPaperHeight().toPixF(TWIPS_PER_INCH));
            // The first page opens a section with default properties; each later page first closes
            // the previous section with \sect.
            writer.print(i == 0 ? "\\sectd" : "\\sect\\sectd");
            writer.print("\\pgwsxn" + width + "\\pghsxn" + height + "\\marglsxn0\\margrsxn0\\margtsxn0\\margbsxn0");
            // Landscape is flagged only when the width strictly exceeds the height.
            if (width > height) {
                writer.print("\\lndscpsxn");
            }
            writer.print("\n{\\pard\\plain{\\pict\\pngblip\\picwgoal" + width + "\\pichgoal" + height + "\n");
            byte[] png = pageImage(page);
            for (int k = 0; k < png.length; k++) {
                // The mask after the shift drops sign extension. Byte 0x89 is -119, -119 >> 4 is
                // -8 and -8 & 0xF is 8, so the pair written is "89".
                writer.print(HEX[(png[k] >> 4) & 0xF]);
                writer.print(HEX[png[k] & 0xF]);
                // A line break after every 64 bytes (128 hex digits) keeps lines short; RTF
                // ignores line breaks inside hex picture data.
                if (k % 64 == 63) {
                    writer.print('\n');
                }
            }
            writer.print("}\\par}\n");
        }
        writer.print("}");
        writer.flush();
    }

    private static byte[] pageImage(ReportPageProvider page) throws Exception {
        // The bitmap uses 144 dpi while picwgoal and pichgoal fix the displayed size, so this
        // resolution changes only sharpness and data size.
        BufferedImage image = CoreGraphHelper.createBufferedImage(page.getPaperWidth().toPixI(RESOLUTION),
                page.getPaperHeight().toPixI(RESOLUTION), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        HashMap pagePainterClass = new HashMap();
        pagePainterClass.put("0", ReportPageProvider.class);
        pagePainterClass.put("1", Graphics2D.class);
        PagePainterProvider painter = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                new Object[]{page, g, Integer.valueOf(RESOLUTION), Boolean.FALSE}, pagePainterClass);
        painter.convert();
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
