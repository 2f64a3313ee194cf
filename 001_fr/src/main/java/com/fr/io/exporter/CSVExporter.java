/*
 * Gives TextExporter the CSV specifics: a comma separator, quoting for cells that need it, and GBK
 * as the output encoding.
 */
package com.fr.io.exporter;

/**
 * 导出CSV: 逗号隔开, 含逗号, 引号或换行的单元格加引号. 用GBK编码, 中文Excel可以直接打开
 */
public class CSVExporter extends TextExporter {

    protected String getSeparator() {
        return ",";
    }

    protected String quote(String text) {
        // Example: a"b,c becomes "a""b,c", while text with no comma, quote or line break is
        // returned unchanged.
        if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            return "\"" + text.replaceAll("\"", "\"\"") + "\"";
        }
        return text;
    }

    protected String getEncoding() {
        return "GBK";
    }
}
