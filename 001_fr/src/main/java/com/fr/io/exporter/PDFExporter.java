/*
 * Draws report pages into a PDF with the bundled lowagie library, one PDF page per report page,
 * each sized from that page's paper. The ResultWorkBook overload paginates the book, exports the
 * page set and then releases it. The page set overload opens the document only when the first page
 * arrives, so that page's size is set before open. It then calls beforePage for subclasses and
 * paints each page onto a Graphics2D that draws text as shapes. When isPrint is set, a print
 * script is added before the document is closed.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PagePainterProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.third.com.lowagie.text.Document;
import com.fr.third.com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.pdf.PdfContentByte;
import com.fr.third.com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 导出PDF: 每页画成PDF的一页(矢量, 文字画成图形, 不依赖PDF中的字体). 打印用的PDF打开时就调出打印
 */
public class PDFExporter extends AbstractAppExporter {

    /**
     * PDF的单位是1/72英寸
     */
    protected static final int PDF_RESOLUTION = 72;

    /**
     * Passed to the page painter, and also decides whether the print script is added.
     */
    private boolean isPrint;

    /**
     * The default exporter adds no print script.
     */
    public PDFExporter() {
        this(false);
    }

    /**
     * @param isPrint 是否为打印而导出
     */
    public PDFExporter(boolean isPrint) {
        this.isPrint = isPrint;
    }

    public boolean isPrint() {
        return isPrint;
    }

    /**
     * 导出计算后的报表: 先分页再导出所有的页
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    /**
     * 导出分页后的页, 每页的纸张大小取自页
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        boolean opened = false;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the document at that point, even when size() is larger.
            if (page == null) {
                break;
            }
            // The size is set before open or newPage so that it applies to the page that follows,
            // which lets each page have its own paper size.
            document.setPageSize(pageSize(page));
            if (!opened) {
                document.open();
                opened = true;
            } else {
                document.newPage();
            }
            beforePage(writer, i, page);
            paintPage(writer.getDirectContent(), page);
        }
        if (!opened) {
            // 没有页时也要给出一个空白页, 否则不是合法的PDF
            document.open();
            document.newPage();
            // Marking the page as not empty makes the library keep this blank page instead of
            // dropping it.
            writer.setPageEmpty(false);
        }
        if (isPrint) {
            // The arguments ask the viewer to show its print dialog and shrink the content to fit
            // the paper.
            writer.addJavaScript("this.print({bUI: true, bSilent: false, bShrinkToFit: true});");
        }
        document.close();
    }

    /**
     * 开始画一页前, 子类可以加书签等
     *
     * @param writer PDF
     * @param index  页的序号
     * @param page   页
     */
    protected void beforePage(PdfWriter writer, int index, ReportPageProvider page) {
    }

    private static Rectangle pageSize(ReportPageProvider page) {
        // Example: at 72 units per inch, a paper width of 210 mm becomes about 595 units.
        return new Rectangle(page.getPaperWidth().toPixF(PDF_RESOLUTION), page.getPaperHeight().toPixF(PDF_RESOLUTION));
    }

    private void paintPage(PdfContentByte cb, ReportPageProvider page) {
        float width = page.getPaperWidth().toPixF(PDF_RESOLUTION);
        float height = page.getPaperHeight().toPixF(PDF_RESOLUTION);
        Graphics2D g2d = cb.createGraphicsShapes(width, height);
        // Maps argument positions 0 and 1 to the declared types ReportPageProvider and Graphics2D
        // for finding the PagePainter constructor; the resolution and print-flag arguments have no
        // entry.
        HashMap pagePainterClass = new HashMap();
        pagePainterClass.put("0", ReportPageProvider.class);
        pagePainterClass.put("1", Graphics2D.class);
        PagePainterProvider painter = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                new Object[]{page, g2d, Integer.valueOf(PDF_RESOLUTION), Boolean.valueOf(isPrint)}, pagePainterClass);
        painter.convert();
        // PagePainter只释放它自己建的子画笔, 释放这支画笔才把页的内容写进PDF
        g2d.dispose();
    }
}
