/*
 * Serves the export operation: it finds the report session, prepares the response, settles a
 * download file name, and picks an exporter and a log record type from the format parameter. It
 * then streams the report into the response through LogUtils.exportAndLogRecord. The helpers
 * return exporter and type through one-element arrays that doExport reads afterwards. A null type
 * means the format was not recognised, and an error page is sent instead. Excel, PDF and image
 * exports pick a variant from the extype parameter, and write_html depends on a licence flag read
 * once when the class loads.
 */
package com.fr.web.core.service;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.StreamExcelExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportService extends NoOPService {

    private static boolean offlineWriteAble = true;

    static {
        // Computed once per class load; both the licence check and OFFLINE_WRITE support must
        // hold, otherwise write_html exports throw.
        offlineWriteAble = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.OFFLINE_WRITE.support();
    }
    /**
     * 返回操作内容
     *
     * @return 返回"export"字符串;
     */
    public String actionOP() {
        return "export";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception {
        // Not embedded; a null sessionID is read from the request parameter instead.
        dealWithExport(req, res, sessionID, false);
    }

    public static void dealResponse4Export(HttpServletResponse res) {
        res.setHeader("Cache-Control", "public");
        res.setHeader("Cache-Control", "max-age=3");
        res.reset();
    }

    /**
     * 执行export service行为
     *
     * @param sessionID 待export的sessionID
     * @param isEmbbed  是否内嵌
     */
    public static void dealWithExport(HttpServletRequest req,
            HttpServletResponse res, String sessionID, boolean isEmbbed) throws Exception {
        if (sessionID == null) {
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // Unknown session: returns with nothing written to the response.
        if (sessionIDInfor == null) return;

        dealResponse4Export(res);

        String format = WebUtils.getHTTPRequestParameter(req, "format");

        // Name priority is the request parameter, then the session parameter, then the web title
        // with whitespace and commas turned into underscores, e.g. "Sales Report, Q1" becomes
        // "Sales_Report__Q1".
        String fileName = WebUtils.getHTTPRequestParameter(req, "__filename__");

        if (fileName == null) {
            fileName = (String) sessionIDInfor.getParameterValue("__filename__");
        }

        if (fileName == null) {
        	fileName = sessionIDInfor.getWebTitle().replaceAll("\\s", "_");
        	fileName = fileName.replaceAll(",", "_");
        }

        Browser browser = Browser.resolve(req);

        // The encoding depends on the browser resolved from the request, and the encoded name is
        // what ExportUtils puts into the response headers.
        fileName = browser.getEncodedFileName4Download(fileName);

        doExport(req, res, sessionIDInfor, format, fileName, isEmbbed, browser);

        // Reset once doExport returns, since getPDFExporter sets it to the print flag for PDF
        // requests.
        sessionIDInfor.setAttribute("genpdfprint", Boolean.FALSE);
    }

    private static void doExport(HttpServletRequest req, HttpServletResponse res,
            ReportSessionIDInfor sessionIDInfor, String format, String fileName, boolean isEmbbed, Browser browser) throws Exception {
        // One-element holders that getExporterAndType fills.
        AppExporter[] exporters = {null};
        DeclareRecordType[] exportTypes = {null};
        getExporterAndType(req, res, sessionIDInfor, format, fileName, isEmbbed, browser, exporters, exportTypes);
        AppExporter exporter = exporters[0];
        DeclareRecordType exportType = exportTypes[0];
        // A null type covers any format string that matches no branch, and the output stream is
        // not opened in that case.
        if (exportType == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Cannot recognize the specifed export format:"
                    + format + ",\nThe correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.");
            return;
        }

        OutputStream outputStream = res.getOutputStream();
        try {
            // Export failures are logged and passed to the error handler, after which the stream
            // is still flushed and closed; errors on close are ignored.
            LogUtils.exportAndLogRecord(exporter, outputStream,
                    new ReportRepositoryDeal(req, sessionIDInfor), exportType);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }

        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Matches format case-insensitively, and each branch sets the response content headers as well
     * as the exporter. A format matching no branch leaves both slots null.
     */
    private static void getExporterAndType(HttpServletRequest req, HttpServletResponse res,
            ReportSessionIDInfor sessionIDInfor, String format, String fileName, boolean isEmbbed,
            Browser browser, AppExporter[] exporters, DeclareRecordType[] exportTypes) throws Exception {
        // 未指定格式时不设置导出器，由调用方报告无法识别的格式
        if (format == null) {
            return;
        }
        if (format.equalsIgnoreCase("PDF")) {
            ExportUtils.setPDFContent(res, fileName, isEmbbed);

            exporters[0] = getPDFExporter(req, sessionIDInfor);
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_PDF;
        } else if (format.equalsIgnoreCase("Excel")) {
            dealExcelExporter(req, res, sessionIDInfor, exporters, exportTypes, fileName, browser);
        } else if (format.equalsIgnoreCase("Word")) {
            ExportUtils.setWordConetent(res, fileName);
            exporters[0] = new WordExporter();
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_WORD;
        } else if (format.equalsIgnoreCase("SVG")) {
            ExportUtils.setSVGContext(res, fileName);
            exporters[0] = new SVGExporter();
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_SVG;
        } else if (format.equalsIgnoreCase("CSV")) {
            ExportUtils.setCSVContext(res, fileName);
            exporters[0] = new CSVExporter();
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_CSV;
        } else if (format.equalsIgnoreCase("Text")) {
            ExportUtils.setTextContext(res, fileName);
            exporters[0] = new TextExporter();
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_TEXT;
        } else if (format.equalsIgnoreCase("image")) {
            //支持指定图片类型，否则是png
            exportTypes[0] = getImageExportType(req);
            // The type is chosen first because both the exporter and the content header take its
            // type string.
            exporters[0] = new ImageExporter(exportTypes[0].getTypeString(), 192);
            ExportUtils.setImageContext(res, fileName, exportTypes[0].getTypeString());
        } else if (format.equalsIgnoreCase("cpt")) {
            // Without a __filename__ request parameter, the current date is appended to the
            // encoded name after a slash, and every slash is then replaced with an underscore.
            String currentName = StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "__filename__"))
                    ? (fileName + "/" + DateUtils.DATEFORMAT1.format(new Date())).replaceAll("\\/", "_") : fileName;
            ExportUtils.setCPTContext(res, currentName);
            exporters[0] = new CPTExporter();
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_CPT;
        } else if (format.equalsIgnoreCase("html")) {
            ExportUtils.setHTMLContext(res, fileName);
            exporters[0] = new HTMLExporter();
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_HTML;
        } else if (format.equalsIgnoreCase("write_html")) {//导出离线填报HTML
            // Throws before any header is set when the licence flag is off.
            if (!offlineWriteAble) {
                throw new RegistEditionException(VT4FR.OFFLINE_WRITE, false);
            }
            ExportUtils.setZipContext(res, fileName, true);
            // The exporter is created by registered name through StableFactory and cast to
            // AppExporter.
            exporters[0] = (AppExporter) StableFactory.createNewObject("WriterHTMLExporter");
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_WRITE_HTML;
        }
    }

    private static AppExporter getPDFExporter(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        AppExporter exporter;
        String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        // Print mode applies when the parameter equals "true"; the flag stays on the session as
        // genpdfprint until dealWithExport resets it.
        boolean isPDFPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");//是否是打印pdf
        sessionIDInfor.setAttribute("genpdfprint", isPDFPrint);
        if (isPDFPrint) {
            LogUtils.recordPrintInfo(
                    sessionIDInfor.getBookPath(),
                    sessionIDInfor.getParameterMap4Execute4Consisent(),
                    DeclareRecordType.PRINT_TYPE_PDF,
                    sessionIDInfor,
                    FRLogManager.getDeclareSQLContent()
            );
            // Print requests from browsers other than IE only log an error, and the export still
            // goes ahead.
            if (!Browser.resolve(req).isIE()) {
                FRContext.getLogger().error(Inter.getLocText("NS_print_pdf"));
            }
        }
        SetPrinterOffsetService setprinteroffsetservice = new SetPrinterOffsetService();
        float[] offset = setprinteroffsetservice.getOffsetBySessionIDInfor(sessionIDInfor);
        // Printer offsets apply only in print mode; plain PDF exports get a pair of zeros.
        sessionIDInfor.setoffset(isPDFPrint ? offset : new float[2]);
        // extype "rs" selects PDFExporter2 and any other value selects PDFExporter, both given the
        // print flag.
        if (ComparatorUtils.equals("rs", extype)) { //关系集pdf
            exporter = new PDFExporter2(isPDFPrint);
        } else {
            exporter = new PDFExporter(isPDFPrint);
        }
        return exporter;
    }

    /**
     * Chooses the Excel variant from extype and the report types. The loop stops at the first
     * layered report: extype simple then turns paging off, and any extype but sheet becomes
     * ldpage. For example, a layered report with extype simple ends in a non-paged
     * LargeDataPageExcelExporter, while a plain report with no extype gets PageExcelExporter.
     */
    private static void dealExcelExporter(HttpServletRequest req, HttpServletResponse res,
                                          ReportSessionIDInfor sessionIDInfor,
                                          AppExporter[] exporters,
                                          DeclareRecordType[] exportTypes,String fileName,Browser browser) {
        String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        ResultWorkBook wb = sessionIDInfor.getWorkBook2Show();
        boolean isPage = true;
        for (int i = 0; i < wb.getReportCount(); i++) {
            if (wb.getReport(i) instanceof LayerReport || wb.getReport(i) instanceof LayerPageReport) {
                if ("simple".equalsIgnoreCase(extype)) {
                    isPage = false;
                }
                if (!"sheet".equalsIgnoreCase(extype)) {
                    extype = "ldpage";
                }
                break;
            }
        }

        // The ldpage output is sent as a zip, and whether a content type is set depends on the
        // browser.
        if ("ldpage".equalsIgnoreCase(extype)) {
            ExportUtils.setZipContext(res, fileName,browser.shouldSetContentTypeOnZipDownload());
            exporters[0] = new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook())
                    , isPage);
            exportTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE;
        } else {
            // The 2007 Excel content header is used when the POI jar is present, the older one
            // otherwise.
            if (ExcelUtils.checkPOIJarExist()) {
                ExportUtils.setExcel2007Content(res, fileName);
            } else {
                ExportUtils.setExcelContent(res, fileName);
            }
            //如果是原报表导出抛出原报表
            if ("simple".equalsIgnoreCase(extype)) {
                exporters[0] = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
            } else if ("sheet".equalsIgnoreCase(extype)) {
                exporters[0] = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET;
            } else  if ("stream".equalsIgnoreCase(extype)) {//流式导出
                exporters[0] = new StreamExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
            } else {
                exporters[0] = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportTypes[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
            }
        }
    }

    /**
     * Matches extype case-insensitively against the type strings of the five supported image
     * types. A null or unmatched value keeps index 0, the PNG entry.
     */
    private static DeclareRecordType getImageExportType(HttpServletRequest req) {
        DeclareRecordType[] supportImageType = new DeclareRecordType[]{
                DeclareRecordType.EXPORT_TYPE_IMAGE_PNG,
                DeclareRecordType.EXPORT_TYPE_IMAGE_JPG,
                DeclareRecordType.EXPORT_TYPE_IMAGE_GIF,
                DeclareRecordType.EXPORT_TYPE_IMAGE_BMP,
                DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP};
        String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        int defaulttype = 0;
        if (extype != null) {
            for (int i = 0; i < supportImageType.length; i++) {
                if (extype.equalsIgnoreCase(supportImageType[i].getTypeString())) {
                    defaulttype = i;
                    break;
                }
            }
        }

        return supportImageType[defaulttype];
    }
}
