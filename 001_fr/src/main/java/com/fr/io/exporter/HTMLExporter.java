/*
 * Writes reports as a single UTF-8 HTML document. The Repository overload renders the session's
 * print-preview pages as fixed-size div blocks through HTMLConverter, with headers and footers.
 * The ResultWorkBook overload paginates the book and passes the pages to the PageSetProvider
 * overload. That overload renders the page set to PNG bytes with ImageExporter and embeds them as
 * a base64 data URI in an img tag. begin and end wrap each document; end flushes the writer but
 * leaves the stream open.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Base64;

/**
 * 导出HTML: 有网页请求时按分页预览的样子把每页写成html(同网页上的页);
 * 没有请求时(只有报表)每页画成一张图放进html
 */
public class HTMLExporter extends AbstractAppExporter {

    /**
     * 按请求所在session的分页结果导出
     *
     * @param out  输出流
     * @param repo 请求的资源库
     * @throws Exception 导出出错
     */
    public void export(OutputStream out, Repository repo) throws Exception {
        // The repository must belong to a report session, or this cast fails.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        PageSetProvider pageSet = sessionIDInfor.getPrintPreviewPageSet4Traversing();
        PrintWriter writer = begin(out, sessionIDInfor.getWebTitle());
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the output at that point, even when size() is larger.
            if (page == null) {
                break;
            }
            // Each page gets a relatively positioned box of its web page size, centred
            // horizontally with a 10px gap below.
            Tag pageTag = new Tag("div").cls("page").css("width", page.getWebPageWidth() + "px")
                    .css("height", page.getWebPageHeight() + "px").css("position", "relative")
                    .css("margin", "0 auto 10px auto");
            HTMLConverter converter = new HTMLConverter(page, new PageCellWriter(repo, 0, page.getReportSettings(), false), repo);
            converter.setParentTag(pageTag);
            converter.setShowHeaderAndFooter(true);
            converter.convert();
            pageTag.writeHtml(writer);
        }
        end(writer);
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // The page set is released in the finally block, even when export throws.
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new ImageExporter("png").export(png, pageSet);
        PrintWriter writer = begin(out, "");
        // The whole image is held in memory and then base64-encoded in one string.
        writer.print("<img src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/>");
        end(writer);
    }

    private static PrintWriter begin(OutputStream out, String title) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.print("<!DOCTYPE html>\n<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        // Any < in the title becomes &lt;, and a null title gives an empty title element.
        writer.print("<title>" + (title == null ? "" : title.replaceAll("<", "&lt;")) + "</title></head>\n<body>\n");
        return writer;
    }

    private static void end(PrintWriter writer) {
        writer.print("\n</body></html>");
        // The PrintWriter buffers, so it must be flushed here; the caller's stream is left open.
        writer.flush();
    }
}
