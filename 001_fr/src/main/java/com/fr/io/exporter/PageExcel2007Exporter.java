/*
 * Exports one paginated report into an xlsx workbook. The report's page set is generated with its
 * export-time paper setting and walked once. In page-to-sheet mode, each page becomes its own
 * sheet. Otherwise the loop only measures the page grid and counts the pages, and one sheet is
 * then built from the whole page set. The page set is released in a finally block after either
 * path, and errors are logged rather than thrown.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.util.List;

/**
 * 按分页结果导出xlsx: 一张报表的所有页拼成一个工作表, 或者每页一个工作表
 */
public class PageExcel2007Exporter extends Excel2007Exporter {

    /**
     * Fixed at construction; chooses between one sheet per page and one sheet per report.
     */
    private boolean pageToSheet;

    public PageExcel2007Exporter(List<PaperSettingProvider> paperSettingList) {
        // The one-argument constructor defaults to one sheet per report.
        this(paperSettingList, false);
    }

    /**
     * @param paperSettingList 每张报表的页面设置, 可以为null
     * @param pageToSheet      是否每页一个工作表
     */
    public PageExcel2007Exporter(List<PaperSettingProvider> paperSettingList, boolean pageToSheet) {
        super(paperSettingList);
        this.pageToSheet = pageToSheet;
    }

    protected void innerExportReports(ResultECReport innerReport, ResultWorkBook book, POIWorkbookAction xssfWorkbook,
                                      List xssfCellList, List<String> xssfCellFormulaList, List<Report> reportList, int index) {
        // The report index selects its paper setting; a missing list or a too-short list gives
        // null. Negative indexes are not checked.
        PaperSettingProvider paperSetting = paperSettingList != null && index < paperSettingList.size()
                ? (PaperSettingProvider) paperSettingList.get(index) : null;
        PageSetProvider pageSet = innerReport.generateReportPageSet(paperSetting).traverse4Export();
        // The workbook wrapper must hold an XSSFWorkbook, or the cast throws ClassCastException.
        XSSFWorkbook wb = (XSSFWorkbook) xssfWorkbook.getWorkbook();
        String name = book.getReportName(index);
        try {
            int maxX = 0;
            int maxY = 0;
            int count = 0;
            for (int i = 0; i < pageSet.size(); i++) {
                ReportPageProvider page = pageSet.getPage(i);
                // The first null page ends the walk, so count holds only the pages that came
                // before it.
                if (page == null) {
                    break;
                }
                count++;
                if (pageToSheet) {
                    try {
                        // The first page keeps the report name; page index 1 becomes name_2, index
                        // 2 becomes name_3, and so on.
                        innerExportReport(new PageToSheetExcelExporterReport(page), book.getReportExportAttr(),
                                name + (i == 0 ? "" : "_" + (i + 1)), wb, xssfCellList, xssfCellFormulaList, index);
                    } catch (Exception e) {
                        // A failing page is logged and skipped, as a failing block in Excel2007Exporter;
                        // the remaining pages are still exported.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    // getXY gives a page's zero-based grid position, so adding 1 turns it into a
                    // count. Pages at (0,0), (1,0) and (0,1) give maxX 2 and maxY 2.
                    maxX = Math.max(maxX, page.getXY()[0] + 1);
                    maxY = Math.max(maxY, page.getXY()[1] + 1);
                }
            }
            // With no pages read, no sheet is written for this report.
            if (!pageToSheet && count > 0) {
                int pageOrder = ReportUtils.getReportSettings(innerReport).getPageOrder();
                // A report that is not an ECReport is passed as null. The grid size, page count
                // and the report's page order describe how the pages are laid out in the single
                // sheet.
                innerExportReport(new PageExcelExporterReport(innerReport instanceof ECReport ? (ECReport) innerReport : null,
                                pageSet, new FT(1, maxX + 1), new FT(1, maxY + 1), new FT(0, count), new int[]{maxX, maxY}, pageOrder),
                        book.getReportExportAttr(), name, wb, xssfCellList, xssfCellFormulaList, index);
            }
        } catch (Exception e) {
            // Any failure for the whole report is logged, and the export of other reports goes on.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Released on success and on failure, after the sheet or sheets have been written.
            pageSet.release();
        }
    }
}
