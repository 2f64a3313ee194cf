/*
 * Reads and writes report templates through an Env under the reportlets prefix. Reading picks a
 * parser from the path's extension, ignoring case: .xlsx and .xls go through the Excel importers,
 * and any other path is parsed as a WorkBook. Writing asks the Env for an output stream and has
 * the book export itself. Both methods close the stream they open, even when parsing or exporting
 * throws.
 */
package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 报表模板在环境(reportlets目录)中的读写. .cpt是模板, .xls和.xlsx按Excel导入成模板
 */
public class TemplateWorkBookIO {

    private static final String PREFIX = "reportlets";

    private TemplateWorkBookIO() {
    }

    /**
     * 读模板
     *
     * @param env      环境
     * @param bookPath 相对于reportlets的路径
     * @return 模板, 没有这个文件时为null
     * @throws Exception 读出错
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String bookPath) throws Exception {
        InputStream in = env.readBean(bookPath, PREFIX);
        // A null stream means the Env has no such file, so the caller gets null rather than an
        // exception.
        if (in == null) {
            return null;
        }
        try {
            // Lower-casing lets "A.XLSX" and "a.xlsx" both reach the 2007 importer.
            String lowerPath = bookPath.toLowerCase();
            if (lowerPath.endsWith(".xlsx")) {
                return new Excel2007ReportImporter().generateWorkBookByStream(in);
            } else if (lowerPath.endsWith(".xls")) {
                return new ExcelReportImporter().generateWorkBookByStream(in);
            }
            // Any other suffix, .cpt included, is parsed in the native template format.
            WorkBook workBook = new WorkBook();
            workBook.readStream(in);
            return workBook;
        } finally {
            in.close();
        }
    }

    /**
     * 写模板
     *
     * @param env      环境
     * @param book     模板, 要能写成文件(如WorkBook)
     * @param bookPath 相对于reportlets的路径
     * @return 是否写成功
     * @throws Exception 写出错
     */
    public static boolean writeTemplateWorkBook(Env env, TemplateWorkBook book, String bookPath) throws Exception {
        OutputStream out = env.writeBean(bookPath, PREFIX);
        // A null stream from the Env is logged and reported as a false return, not as an
        // exception.
        if (out == null) {
            FRContext.getLogger().error("Can not write template: " + bookPath);
            return false;
        }
        try {
            // The book must implement IOFile, or the cast throws ClassCastException before
            // anything is written; the finally block still closes the stream.
            return ((IOFile) book).export(out);
        } finally {
            out.close();
        }
    }
}
