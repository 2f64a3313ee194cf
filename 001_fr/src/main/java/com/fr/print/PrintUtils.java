/*
 * Sends pages to the Java printing API. The first print method hands an existing Pageable to a
 * PrinterJob. The second wraps a PageSetProvider in an anonymous Pageable, can pick a named print
 * service first, and asks createPageFormat for each page's format. Both methods can show the
 * system print dialog and print only when it is confirmed.
 */
package com.fr.print;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import javax.print.PrintService;

/**
 * 用 Java 打印服务打印分好的页.
 */
public final class PrintUtils {
    /**
     * Paper lengths are converted with toPixD at this resolution, which matches the 1/72-inch
     * units that java.awt.print.Paper uses.
     */
    private static final int PRINT_RESOLUTION = 72;

    private PrintUtils() {
    }

    /**
     * 打印. showDialog 为 true 时先弹出打印对话框, 用户取消时不打印.
     */
    public static void print(Pageable pageable, boolean showDialog) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(pageable);
        // With no dialog the job prints directly; otherwise printDialog returns false on cancel
        // and nothing is printed.
        if (!showDialog || job.printDialog()) {
            job.print();
        }
    }

    /**
     * 在服务器上打印. printerName 为空时用默认打印机, 否则用同名的打印机.
     */
    public static void print(final PageSetProvider pageSet, boolean showDialog, String printerName) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        // When no service name matches, the loop ends without setting a service and the job keeps
        // its default printer.
        if (printerName != null) {
            PrintService[] services = PrinterJob.lookupPrintServices();
            for (int i = 0; i < services.length; i++) {
                if (printerName.equals(services[i].getName())) {
                    job.setPrintService(services[i]);
                    break;
                }
            }
        }
        // The page count is read once here, so the Pageable keeps reporting this size even if the
        // set changes later.
        final int size = pageSet.size();
        job.setPageable(new Pageable() {
            public int getNumberOfPages() {
                return size;
            }

            public PageFormat getPageFormat(int pageIndex) {
                return createPageFormat(pageSet.getPage(pageIndex).getPaperSetting());
            }

            public Printable getPrintable(int pageIndex) {
                return pageSet.getPage(pageIndex);
            }
        });
        if (!showDialog || job.printDialog()) {
            job.print();
        }
    }

    /**
     * 纸张设置对应的打印页面格式(纸张大小, 方向, 可打印区域为整张纸, 页边距由页面自己画).
     */
    public static PageFormat createPageFormat(PaperSettingProvider paperSetting) {
        PageFormat format = new PageFormat();
        if (paperSetting == null) {
            return format;
        }
        Paper paper = new Paper();
        double width = paperSetting.getPaperSize().getWidth().toPixD(PRINT_RESOLUTION);
        double height = paperSetting.getPaperSize().getHeight().toPixD(PRINT_RESOLUTION);
        paper.setSize(width, height);
        // The imageable area covers the whole sheet from (0,0), so no margin is applied at this
        // level; for example, a width of 2 inches becomes 144 units for both the paper and the
        // imageable area.
        paper.setImageableArea(0, 0, width, height);
        format.setPaper(paper);
        format.setOrientation(paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return format;
    }
}
