/*
 * An Excel exporter that overrides only the factory for the 2007 format; every other path is
 * inherited from ExcelExporter.
 */
package com.fr.io.exporter;

import com.fr.page.PaperSettingProvider;

import java.util.List;

/**
 * 流式导出Excel: xlsx用按行写出的工作簿(StreamExcel2007Exporter), 数据量大时占内存少
 */
public class StreamExcelExporter extends ExcelExporter {

    public StreamExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        return new StreamExcel2007Exporter(paperSettingList);
    }
}
