/*
 * Exports a result workbook to .xls and splits each report's pages over one or more sheets, so
 * that no sheet goes past the row and column limits. export throws on a null book. It hands any
 * book that holds a layered report to LargeDataPageExcelExporter, and otherwise defers to the
 * inherited export. exportBook builds each report's page set and measures its grid of pages in the
 * report's page order. It then cuts that grid into sheet-sized areas and writes each area through
 * innerExportReport under a suffixed sheet name.
 */
package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * <p/>
 * 此导出方式主要是按照分页导出为多个sheet, 
 * 但是导出的excel是.xls格式，单元格最大为256列、65536行
 * 
 * 如果需要导出的分页内容比较多的话，可以考虑用PageExcel2007Exporter
 * 导出的excel是.xlsx格式，最大列、行增加了比256和65536多很多
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PageExcelExporter extends ExcelExporter {

	public PageExcelExporter(List paperSettingList) {
		super(paperSettingList);
	}

	public void export(OutputStream out, ResultWorkBook book) throws Exception {
		export(out, book, false);
	}

	public void export(OutputStream out, ResultWorkBook book, boolean reUse) throws Exception {
		//为空时抛出异常
		if (book==null){
			throw new Exception("Report can not be null!");
		}
		// One layered report anywhere in the book sends the whole book, not just that report, to
		// the large-data exporter; the return stops the inherited path from writing to the same
		// stream as well.
		for (int i = 0; i < book.getReportCount(); i++) {
			if (book.getReport(i) instanceof LayerReport ||
				book.getReport(i) instanceof LayerPageReport) {
				new LargeDataPageExcelExporter(paperSettingList, true).export(out, book, reUse);
				return;
			}
		}
		super.export (out, book, reUse);
	}

	protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList)
			 throws ClassNotFoundException {
		// Supplies the page-by-page .xlsx exporter, built from the same paper settings.
		return new PageExcel2007Exporter(paperSettingList);
	}

	/**
	 * 将ResultWorkBook内的数据集合写到Excel中.
	 * reUse : 生成模板，可以复用，就必须保留完整的工作薄
	 *
	 * @param workBook     作为被操作的数据。
	 * @param workbookWrapper  作为数据生产目标的Excel容器。
	 * @param cellList     作为 被操作的数据 的一种剪辑，与reportlets的size()一致
	 * @param reportList   作为中间产品的数据。
	 * @param reUse        为true时不释放分页结果
	 * @throws Exception 抛出Exception
	 */
	protected void exportBook(ResultWorkBook workBook, POIWorkbookAction workbookWrapper, List cellList, List <String> cellFormulaList,  List <Report> reportList, boolean reUse) throws Exception{
		for (int i = 0; i < workBook.getReportCount(); i++) {
			Report innerReport = workBook.getReport(i);

			reportList.add(innerReport);
		}

		//这里只能根据Paginate生成的结果集导出。
		//遍历所有的Paginate
		//计算整个整个sheet的大小
		//计算不断添加Paginate的超页条件
		//超页条件为大于整个sheet最大行列值
		//大于则新加一个Sheet，得到结果FTX和FTY。
		PageSetProvider its[] = new PageSetProvider[workBook.getReportCount()];
		int pcs[] = new int[workBook.getReportCount()];
		int pageCount = 0;

		for (int i = 0; i < workBook.getReportCount(); i++) {
			if (workBook.getReport(i) != null) {
				// pcs[i] records the global index of the report's first page and pageCount keeps
				// the running total, so page sets of 3 and 5 pages give pcs {0, 3} and a pageCount
				// of 8. Paper settings are looked up by report index only when a non-empty list
				// was given.
				its[i] = ((ResultReport) (reportList.get(i))).generateReportPageSet(paperSettingList != null && !paperSettingList.isEmpty() ? (PaperSettingProvider) paperSettingList.get(i) : null).traverse4Export();
				pcs[i] = pageCount;
				pageCount += its[i].size();
			}
		}
		for (int i = 0; i < workBook.getReportCount(); i++) {
			if (its[i] == null) {
				continue;
			}
			ECReport innerReport = (ECReport) (reportList.get(i));
			PageSetProvider pageSet = its[i];
			ClippedPageProvider rp = null;
			int maxX = 0, maxY = 0;
			int columnCount = 0, rowCount = 0;
			IntList xArea = new IntList();
			// xArea and yArea hold the 1-based page coordinates where each sheet area starts; both
			// begin at 1, so a report that fits within the limits yields a single area.
			xArea.add(1);
			IntList yArea = new IntList();
			yArea.add(1);
			ReportSettingsProvider reportSettings = ReportUtils.getReportSettings(innerReport);
			int pageOrder = reportSettings.getPageOrder();
			//先向下再向右
			if (pageOrder == 0) {
				// Pages run down a column first, so the Y coordinate rises until the first page of
				// the next column; the loop stops there and leaves maxY as the number of pages per
				// column. Row counts are summed along that column, and once they pass MAX_ROWS a
				// new area starts at the page that overflowed, whose rows begin the new count.
				for (int ys = 0; ys < pageSet.size(); ys++) {
					rp = ExporterUtils.support(pageSet.getPage(ys));
					if (maxY < rp.getXY()[1] + 1) {
						maxY = rp.getXY()[1] + 1;
						rowCount += rp.getRowCount();
						//超行
						if (rowCount > ExportConstants.MAX_ROWS) {
							yArea.add(maxY);
							rowCount = rp.getRowCount();
						}
					} else {
						break;
					}
				}
				// With 6 pages and maxY 3, maxX is 2; stepping by maxY visits the top page of each
				// column to sum column widths against MAX_COLS.
				maxX = pageSet.size() / maxY;
				for (int xs = 0; xs < pageSet.size(); xs += maxY) {
					rp = ExporterUtils.support(pageSet.getPage(xs));
					columnCount += rp.getColumnCount();
					//超列
					if (columnCount > ExportConstants.MAX_COLS) {
						xArea.add(rp.getXY()[0] + 1);
						columnCount = rp.getColumnCount();
					}
				}
			} else {
				//先向右再向下
				for (int xs = 0; xs < pageSet.size(); xs++) {
					rp = ExporterUtils.support(pageSet.getPage(xs));
					if (maxX < rp.getXY()[0] + 1) {
						maxX = rp.getXY()[0] + 1;
						columnCount += rp.getColumnCount();
						//超列
						if (columnCount > ExportConstants.MAX_COLS) {
							xArea.add(maxX);
							columnCount = rp.getColumnCount();
						}
					} else {
						break;
					}
				}
				maxY = pageSet.size() / maxX;
				for (int ys = 0; ys < pageSet.size(); ys += maxX) {
					rp = ExporterUtils.support(pageSet.getPage(ys));
					rowCount += rp.getRowCount();
					//超行
					if (rowCount > ExportConstants.MAX_ROWS) {
						yArea.add(rp.getXY()[1] + 1);
						rowCount = rp.getRowCount();
					}
				}
			}
			FT pageInfo = new FT(pcs[i], pageCount);
			int[] maxXY = new int[]{maxX, maxY};
			for (int xas = 0; xas < xArea.size(); xas++) {
				// Each area is a half-open range of 1-based page coordinates that ends at the next
				// start or, for the last area, at max+1; with xArea {1, 3} and maxX 4 the ranges
				// are [1, 3) and [3, 5).
				FT x_area = new FT(xArea.get(xas), xas != xArea.size() - 1 ? xArea.get(xas + 1) : maxX + 1);
				for (int yas = 0; yas < yArea.size(); yas++) {
					FT y_area = new FT(yArea.get(yas), yas != yArea.size() - 1 ? yArea.get(yas + 1) : maxY + 1);
					innerExportReport(new PageExcelExporterReport(innerReport, pageSet, x_area, y_area, pageInfo, maxXY, pageOrder),
							workBook.getReportExportAttr(),
							workBook.getReportName(i) + (xas == 0 ? "" : ("_" + (xas + 1))) + (yas == 0 ? "" : ("_" + (yas + 1))),
							(HSSFWorkbook) workbookWrapper.getWorkbook(), cellList, cellFormulaList, i);
				}
			}
			// Without reUse the page set is released once its sheets are written; keeping it lets
			// the result be exported again.
			if (!reUse) {
				pageSet.release();
			}
		}
	}
}
