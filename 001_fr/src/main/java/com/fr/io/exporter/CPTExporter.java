/*
 * Turns a computed result book into a new template book and writes it out. Each report that is a
 * ResultECReport becomes a WorkSheet under the same name. The sheet gets the report's column
 * widths and row heights, one template cell per result cell with its value and style, cloned
 * floats and cloned report settings. The book's export settings are copied across before the
 * template book exports itself to the stream.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.WorkSheet;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * 导出为模板(.cpt): 计算后的值和样式成为模板中的单元格, 行高列宽, 悬浮元素和页面设置一并保留
 */
public class CPTExporter extends AbstractAppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        WorkBook workBook = new WorkBook();
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            // Reports of any other type are dropped, so the template can have fewer sheets than
            // the result book.
            if (report instanceof ResultECReport) {
                workBook.addReport(book.getReportName(i), toWorkSheet((ResultECReport) report));
            }
        }
        // Set before export so these settings are written into the template.
        workBook.setReportExportAttr(book.getReportExportAttr());
        workBook.export(out);
    }

    private static WorkSheet toWorkSheet(ResultECReport report) {
        WorkSheet sheet = new WorkSheet();
        for (int c = 0; c < report.getColumnCount(); c++) {
            sheet.setColumnWidth(c, report.getColumnWidth(c));
        }
        for (int r = 0; r < report.getRowCount(); r++) {
            sheet.setRowHeight(r, report.getRowHeight(r));
        }
        Iterator it = report.cellIterator();
        while (it != null && it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // The new template cell takes only the position, spans, value and style of the result
            // cell.
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(ce.getColumn(), ce.getRow(),
                    ce.getColumnSpan(), ce.getRowSpan(), ce.getValue());
            cell.setStyle(ce.getStyle());
            sheet.addCellElement(cell);
        }
        Iterator floats = report.floatIterator();
        while (floats != null && floats.hasNext()) {
            try {
                // Cloning keeps the result report's floats separate from the new sheet; a float
                // that fails to clone is logged and skipped.
                sheet.addFloatElement((FloatElement) ((FloatElement) floats.next()).clone());
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Without report settings, the sheet keeps its own defaults.
        if (report.getReportSettings() != null) {
            try {
                sheet.setReportSettings((ReportSettingsProvider) report.getReportSettings().clone());
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return sheet;
    }
}
