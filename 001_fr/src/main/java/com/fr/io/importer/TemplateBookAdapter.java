/*
 * Builds the workbook that the Excel import fills. getBookInstance creates a fresh book,
 * getChildReportInstance adds a named sheet to it, and addNewCellElement places a cell with its
 * spans and value. The book must be created first, or adding a sheet throws NullPointerException.
 */
package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.WorkSheet;

/**
 * 导入Excel时建立模板: 一个工作簿, 每个工作表一张单元格报表
 */
public class TemplateBookAdapter {

    private WorkBook book;

    /**
     * 新建导入结果的工作簿
     *
     * @return 工作簿
     */
    public FineBook getBookInstance() {
        book = new WorkBook();
        return book;
    }

    /**
     * 在工作簿中加一张报表
     *
     * @param name 报表名(工作表名)
     * @return 报表
     */
    public ECReport getChildReportInstance(String name) {
        WorkSheet sheet = new WorkSheet();
        book.addReport(name, sheet);
        return sheet;
    }

    /**
     * 在报表中加一个单元格
     *
     * @return 单元格
     */
    public CellElement addNewCellElement(ECReport report, int column, int row, int columnSpan, int rowSpan, Object value) {
        // The cast on the next line means only reports made by getChildReportInstance are
        // accepted.
        DefaultTemplateCellElement cellElement = new DefaultTemplateCellElement(column, row, columnSpan, rowSpan, value);
        ((WorkSheet) report).addCellElement(cellElement);
        return cellElement;
    }
}
