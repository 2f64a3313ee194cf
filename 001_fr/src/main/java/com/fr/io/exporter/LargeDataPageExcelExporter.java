/*
 * Exports each report of a workbook as a series of .xls files, written into a fresh temporary
 * folder under the cache directory and then zipped into the output stream. For each report,
 * export2temp traverses its page set and exports a LargeDataExcelExporterReport limited to
 * ExportConstants.MAX_ROWS, one file per pass. The passes repeat until the shared page range marks
 * completion. The temporary folder is deleted in a finally block whether or not zipping succeeds.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.core.LargeDataExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.stable.StableUtils;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.tools.zip.ZipOutputStream;

/**
 * 大数据量Excel导出，分多Excel文件导出
 */
public class LargeDataPageExcelExporter extends ExcelExporter {
	/**
	 * Forwarded unchanged to getTraversingCase and to every LargeDataExcelExporterReport created
	 * below.
	 */
	protected boolean isPage = false;

	
	/**
	 * 构造器
	 * @param paperSettingList 记录了报表对应的页面设置
	 */
	public LargeDataPageExcelExporter(List paperSettingList, boolean isPage) {
		super(paperSettingList);
		this.isPage = isPage;
	}


	/**
	 * 检测Excel版本
	 * @return 版本
	 */
	@Override
	protected boolean checkExcelExportVersion() {
		return false;
	}
	
	/**
	 * 导出报表
	 * @param out 写出流
	 * @param resultBook 待导出的报表对象
	 */
	@Override
	public void export(OutputStream out, ResultWorkBook resultBook) throws Exception {
		// Delegates with reUse false, so each page set is released after its report has been
		// exported.
		export(out, resultBook, false);
	}
	
	/**
	 * 导出报表
	 * @param out 写出流
	 * @param resultBook 待导出的报表对象,导出的页签数目由resultBook.getReportCount()确定
	 *                   其中,每个页签存放的数据由resultBook.getResultReport(int repositionx)提供
	 *                   页签名称由resultBook.getReportName(int repositionx) 提供
	 * @param reUse 是否重复利用pageSet	
	 */
	@Override
	public void export(OutputStream out, ResultWorkBook resultBook, boolean reUse) throws Exception {
		File cacheDir = new File(CacheManager.getInstance().getCacheDirectory(), "excel-temp");//目录	
		// Folder names join the current time with a random number below 1000; on a clash, a new
		// random number is drawn and the loop counter appended, so a random 17 with counter 0
		// gives the ending 170.
		File tempDir = new File(cacheDir, "TEMP_"+System.currentTimeMillis()+"_"+(int)(Math.random()*1000));	//目录下文件
		int i = 0;
		while(tempDir.exists()) {
			tempDir = new File(cacheDir, "TEMP_"+System.currentTimeMillis()+"_"+(int)(Math.random()*1000) + i);
			i++;
		}
		
		StableUtils.mkdirs(tempDir);
		// Besides deletion when the JVM exits, the finally block below removes the folder as soon
		// as this method ends.
		tempDir.deleteOnExit();//运行完之后就删掉
		ZipOutputStream zipops = new ZipOutputStream(out);
		// Zip entry names are encoded as GBK, which matters when report names contain non-ASCII
		// characters.
		zipops.setEncoding("GBK");
		try {
			for(int reportIndex = 0; reportIndex<resultBook.getReportCount(); reportIndex++) {
				ResultECReport export_report = (ResultECReport)resultBook.getResultReport(reportIndex);//在翻页状态下，得到需要做导出的这一页
				if(export_report != null) {
					// A report without settings gets a default ReportSettings, so setPageOrder
					// below never sees null.
					if(export_report.getReportSettings() == null) {
						export_report.setReportSettings(new ReportSettings());
					}
					export_report.getReportSettings().setPageOrder(1);
					// The paper setting is taken by report index, so a non-null paperSettingList
					// needs at least getReportCount entries.
					export2temp(tempDir, resultBook.getReportName(reportIndex), export_report, paperSettingList==null ? null : ((PaperSettingProvider)paperSettingList.get(reportIndex)), reUse);
				}
			}
			FRContext.getLogger().info("start compress files");
			Utils.zip(zipops, tempDir, null);
			zipops.closeEntry(); 
			zipops.close(); 
			FRContext.getLogger().info("complete compress files");
		} finally {
			StableUtils.deleteFile(tempDir); 
		}
	}
	
	private void export2temp(File tempDir, String reportName, ResultECReport innerReport, PaperSettingProvider paperSetting, boolean reUse)
	throws Exception {
		// A missing name or report makes this a no-op, and no file is produced for that sheet.
		if (reportName == null || innerReport == null) {
			return;
		}
		
		PageSetProvider pageSet = innerReport.generateReportPageSet(paperSetting);//先通过该句话放置到公用的缓存空间里面，如果该对象在关联上下文状态下已经编译过了
		
		// Layered page sets supply their own traversing case for the isPage mode; every other page
		// set uses traverse4Export.
		if(pageSet instanceof LayerPageReport.LayerPageSet) {
			pageSet = ((LayerPageReport.LayerPageSet)pageSet).getTraversingCase(isPage);//内含了遍历状态			
		} else {
			pageSet = pageSet.traverse4Export();
		}		
		try {
			int excelCount = 1;
			FRContext.getLogger().info("\""+reportName+"\""+Inter.getLocText("Prepare_Export"));
			FT pn_area = new FT(0, 0);
			// Nothing in this method changes pn_area.to, so the loop ends only once the exporter
			// report, or the export it drives, sets it to -1; each pass starts where the previous
			// one stopped, and files are named R_1.xls, R_2.xls and so on.
			while(pn_area.to != -1) {
				pn_area.from = pn_area.to;
				FileOutputStream fops = new FileOutputStream(tempDir.getAbsolutePath()+File.separator+reportName+"_"+excelCount+".xls");			
				PageWorkBook wb = new PageRWorkBook();
				try {
					// Each inner workbook holds exactly one sheet, named after the report, that
					// wraps the current page range.
					wb.addReport(
							reportName,
									new LargeDataExcelExporterReport(
											innerReport, 
											pageSet, 
											pn_area, 
											isPage, 
											ExportConstants.MAX_ROWS));
					super.export(fops, wb, false);
					FRContext.getLogger().info("\""+reportName+"_"+excelCount+".xls\""+Inter.getLocText("Finish_Export"));
				} finally {
					fops.close();
				}
				excelCount++;
			}
		} finally {
			// The page set is kept only when reUse is requested and the set is page-cached;
			// otherwise its shared map is released, even if an export failed.
			if(!reUse || !pageSet.isPageCached()) {
				pageSet.release();//释放公用缓存用的map
			}
		}
		FRContext.getLogger().info("\""+reportName+Inter.getLocText("Finish_Export"));
	}
	
	@Override
	protected void exportBook(ResultWorkBook resultBook, POIWorkbookAction workbookWrapper,  
			List cellList, List<String> cellExpressionList, List<Report> printerContorlList, boolean reUse)
			throws Exception {
	   	// All reports are collected first, so printerContorlList should be empty on entry; the
	   	// second loop reads it by index from 0 and would otherwise pick up earlier entries.
	   	for (int i = 0; i < resultBook.getReportCount(); i++) {//将需要导出的报表放到Excel中
    		Report innerReport = resultBook.getReport(i);//在翻页状态下，得到需要做导出的这一页
    		printerContorlList.add(innerReport);
    	}
    	
        for (int rNum = 0; rNum < resultBook.getReportCount(); rNum++) {//将需要导出的报表放到Excel中
			Report innerReport = printerContorlList.get(rNum);
			// workbookWrapper must hold an HSSFWorkbook, or this cast fails with
			// ClassCastException.
			innerExportReport(innerReport, resultBook.getReportExportAttr(), resultBook.getReportName(rNum),
					(HSSFWorkbook) workbookWrapper.getWorkbook(),
				    cellList,
				    cellExpressionList,
				    rNum);
		}
	}	
}
