/*
 * Exports the non-null reports of a result workbook into a single PDF. Each report is paginated
 * with the paper setting at its index in the export's paper setting list. The page sets are
 * chained into one JoinedPageSet and written through the inherited export(out, pageSet) overload.
 * The bookmarks list is shared by the two methods: export rebuilds it with each report's
 * first-page index and name before writing, and beforePage turns the matching entries into PDF
 * outline items. Every page set is released in a finally block, whether writing succeeds or fails.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultReport;
import com.fr.third.com.lowagie.text.pdf.PdfAction;
import com.fr.third.com.lowagie.text.pdf.PdfDestination;
import com.fr.third.com.lowagie.text.pdf.PdfOutline;
import com.fr.third.com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 关系集PDF: 工作簿中的报表依次导出到一个PDF中, 每张报表的第一页有一个以报表名为标题的书签
 */
public class PDFExporter2 extends PDFExporter {

    /**
     * 每张报表第一页的页序号和报表名
     */
    private List bookmarks = new ArrayList();

    public PDFExporter2(boolean isPrint) {
        super(isPrint);
    }

    /**
     * 每张报表分页后接在一起导出
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List pageSets = new ArrayList();
        // Entries from an earlier workbook must go, otherwise their page indexes would put stale
        // bookmarks on this document's pages.
        bookmarks.clear();
        // The running total of pages already added, which is the zero-based index of the current
        // report's first page in the joined set; with reports of 3 and 2 pages the bookmarks start
        // at 0 and 3.
        int pageCount = 0;
        List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(book);
        try {
            for (int i = 0; i < book.getReportCount(); i++) {
                ResultReport report = book.getResultReport(i);
                // A null report adds no pages and no bookmark, so later reports still get correct
                // start indexes.
                if (report == null) {
                    continue;
                }
                // The paper setting at the report's index is used when the list exists and is long
                // enough; otherwise null is passed.
                PageSetProvider pageSet = report.generateReportPageSet(paperSettingList != null && i < paperSettingList.size()
                        ? (PaperSettingProvider) paperSettingList.get(i) : null).traverse4Export();
                pageSets.add(pageSet);
                bookmarks.add(new Object[]{Integer.valueOf(pageCount), book.getReportName(i)});
                pageCount += pageSet.size();
            }
            export(out, new JoinedPageSet(pageSets));
        } finally {
            // Runs even if pagination or writing throws partway through, releasing only the sets
            // that were already collected.
            for (int i = 0; i < pageSets.size(); i++) {
                ((PageSetProvider) pageSets.get(i)).release();
            }
        }
    }

    protected void beforePage(PdfWriter writer, int index, ReportPageProvider page) {
        // All entries are scanned rather than stopping at the first match, because a report with
        // zero pages shares its start index with the next report; both then get a bookmark on the
        // same page.
        for (int i = 0; i < bookmarks.size(); i++) {
            Object[] mark = (Object[]) bookmarks.get(i);
            if (((Integer) mark[0]).intValue() == index) {
                PdfDestination destination = new PdfDestination(PdfDestination.FIT);
                // The PDF page number is index + 1 because the page index here is zero-based.
                // String.valueOf turns a null report name into the text "null".
                new PdfOutline(writer.getDirectContent().getRootOutline(),
                        PdfAction.gotoLocalPage(index + 1, destination, writer), String.valueOf(mark[1]));
            }
        }
    }

    /**
     * 几个报表的页接成一个页集
     */
    private static class JoinedPageSet implements PageSetProvider {
        /**
         * The list is kept by reference, so it must not change while pages are being read from
         * this set.
         */
        private List pageSets;

        private JoinedPageSet(List pageSets) {
            this.pageSets = pageSets;
        }

        /**
         * Subtracts each set's size until the index falls inside one. With sizes 3 and 2, index 4
         * becomes 1 in the second set. Indexes past the total return null.
         */
        public ReportPageProvider getPage(int index) {
            for (int i = 0; i < pageSets.size(); i++) {
                PageSetProvider pageSet = (PageSetProvider) pageSets.get(i);
                if (index < pageSet.size()) {
                    return pageSet.getPage(index);
                }
                index -= pageSet.size();
            }
            return null;
        }

        /**
         * Recomputed on every call by summing the sizes of the member sets.
         */
        public int size() {
            int size = 0;
            for (int i = 0; i < pageSets.size(); i++) {
                size += ((PageSetProvider) pageSets.get(i)).size();
            }
            return size;
        }

        public boolean isSizePredictable() {
            return true;
        }

        public boolean isPageCached() {
            return false;
        }

        /**
         * Already built from page sets traversed for export, so it returns itself.
         */
        public PageSetProvider traverse4Export() {
            return this;
        }

        /**
         * Forwards release to every member set; PDFExporter2.export releases them itself rather
         * than calling this method.
         */
        public void release() {
            for (int i = 0; i < pageSets.size(); i++) {
                ((PageSetProvider) pageSets.get(i)).release();
            }
        }
    }
}
