/*
 * Writes each page's cell values as plain text, one output line per grid row, ending each line
 * with CRLF. For each page the cells are first collected into a row-by-column array of formatted
 * strings. Each row is then joined with getSeparator(), after quote() has been applied to every
 * cell. Empty slots become empty strings. Overriding getSeparator, quote or getEncoding changes
 * the output format without touching the loop.
 */
package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementGetter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * 导出文本: 每页的单元格按行写出, 一行中的单元格用制表符隔开, 合并单元格只写一次
 */
public class TextExporter extends AbstractAppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, getEncoding()));
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the export; later pages are not written.
            if (page == null) {
                break;
            }
            ElementGetter eg = (ElementGetter) ExporterUtils.support(page);
            // Pages that give no element grid are skipped entirely and add no lines.
            if (eg == null) {
                continue;
            }
            String[][] texts = new String[eg.getRowCount()][eg.getColumnCount()];
            Iterator it = eg.cellIterator();
            while (it != null && it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                // Cells whose row or column lies past the reported counts are dropped rather than
                // growing the array.
                if (ce.getRow() < texts.length && ce.getColumn() < texts[ce.getRow()].length) {
                    // The value is formatted with the cell style's format, or with a null format
                    // when the cell has no style.
                    texts[ce.getRow()][ce.getColumn()] = Style.valueToText(ce.getValue(),
                            ce.getStyle() == null ? null : ce.getStyle().getFormat());
                }
            }
            for (int r = 0; r < texts.length; r++) {
                StringBuffer line = new StringBuffer();
                for (int c = 0; c < texts[r].length; c++) {
                    if (c > 0) {
                        line.append(getSeparator());
                    }
                    line.append(quote(texts[r][c] == null ? "" : texts[r][c]));
                }
                writer.print(line);
                writer.print("\r\n");
            }
        }
        writer.flush();
    }

    /**
     * 单元格之间的分隔符
     */
    protected String getSeparator() {
        return "\t";
    }

    /**
     * 单元格文字的写法, 文本中换行和制表符换成空格
     */
    protected String quote(String text) {
        return text.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * 文件的编码
     */
    protected String getEncoding() {
        return "UTF-8";
    }
}
