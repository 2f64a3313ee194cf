/*
 * Exports a report to xls with one sheet per page. The pages come from the report's page set
 * generated with its export-time paper setting. A failing page is logged and the remaining pages
 * are still exported. The page set is always released at the end. For xlsx, the work is handed to
 * PageExcel2007Exporter in page-to-sheet mode, so both formats split the report the same way.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.util.List;

/**
 * 分页导出Excel, 每页一个工作表, 工作表名为报表名加页号
 */
public class PageToSheetExcelExporter extends ExcelExporter {

    public PageToSheetExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * The true flag keeps xlsx output one sheet per page, matching this class.
     */
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        return new PageExcel2007Exporter(paperSettingList, true);
    }

    protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction hssfWorkbook,
                                      List hssfCellList, List<String> hssfCellFormulaList, List<Report> reportList, int index) {
        // The report index selects its paper setting; a missing list or a too-short list gives
        // null.
        PaperSettingProvider paperSetting = paperSettingList != null && index < paperSettingList.size()
                ? (PaperSettingProvider) paperSettingList.get(index) : null;
        PageSetProvider pageSet = innerReport.generateReportPageSet(paperSetting).traverse4Export();
        try {
            for (int i = 0; i < pageSet.size(); i++) {
                ReportPageProvider page = pageSet.getPage(i);
                // The first null page ends the export of this report's pages.
                if (page == null) {
                    break;
                }
                try {
                    // Sheet names follow the same rule as the xlsx path: the report name first,
                    // then name_2, name_3 and so on. The workbook wrapper must hold an
                    // HSSFWorkbook.
                    innerExportReport(new PageToSheetExcelExporterReport(page), book.getReportExportAttr(),
                            book.getReportName(index) + (i == 0 ? "" : "_" + (i + 1)),
                            (HSSFWorkbook) hssfWorkbook.getWorkbook(), hssfCellList, hssfCellFormulaList, index);
                } catch (Exception e) {
                    // A failing page is logged and skipped, as a failing block in ExcelExporter; the
                    // remaining pages are still exported.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            // Catches failures from the page set itself, such as in size or getPage, and logs
            // them.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Runs after all pages are written or after a failure, freeing the page set generated
            // above.
            pageSet.release();
        }
    }
}
