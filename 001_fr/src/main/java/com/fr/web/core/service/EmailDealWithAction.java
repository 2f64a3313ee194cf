/*
 * Emails the current report session and writes a small HTML status page back to the browser. When
 * a FORMAT parameter is present, the report is first exported as the attachment, into a uniquely
 * named file in the cache directory. A PNG image of the report is also exported unless ISSHOWTPL
 * is "false". The fields sessionIDInfor, fileName and attachFile are filled at the start of
 * actionCMD and read by the helpers. That is why the action is synchronized, and why the session
 * must be resolved before the file name and attachment are built.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.file.CacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailDealWithAction implements ActionCMD {


	public String getCMD() {
		return "deal_email";
	}

	private ReportSessionIDInfor sessionIDInfor = null;
  private File attachFile = null;
  private String fileName = "report";
	
	public synchronized void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {	
		// 这个命令由各请求共用: 上一封邮件的附件不带到这一封
		attachFile = null;
		
		PrintWriter writer = WebUtils.createPrintWriter(res);

		writer.println("<html><head>");
		writer.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
		writer.println("<title>"+Inter.getLocText("Email")+"</title>");
		writer.println("</head><body>");

		// An unknown or expired session ends the request here, leaving only the page head already
		// written.
		sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);	
		if (sessionIDInfor == null) {
			return;
		}
		
		String format = WebUtils.getHTTPRequestParameter(req, "FORMAT");
    // Must follow the session lookup, since an empty __filename__ falls back to the session's web
    // title.
    fileName = getAttachFileName(req);

		// Without FORMAT, attachFile stays null and the mail goes out with no attachment. If the
		// export fails, the error page is already finished and no mail is sent.
		if (StringUtils.isNotEmpty(format)) {

			boolean success = isExportAttachFileSuccess(req, format, writer);
			if (!success) {
				return;
			}
		}

		// Any failure while rendering or sending, including a missing email manager, is shown in
		// the page with its exception type and message.
		try {

			Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
			sendMail(req, calculator);
			writer.println("Send successfully...<br>");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			writer.println("<p><pre>Send failed...");
			writer.println("</pre><p>ExceptionType:" + e.getClass().getName() + "</p>");
			writer.println("<p>ExceptionMessage:" + e.getMessage() + "</p>");
			writer.println("<p>" + Inter.getLocText("EmailSendError") + "</p>");
			writer.println("</body></html>");
			writer.flush();
			writer.close();
      return;
		}
	
		writer.println("</body></html>");
    writer.flush();
    writer.close();
	}

	/**
	 * TO, SUBJECT and MESSAGE are rendered through TemplateUtils with the session calculator,
	 * while FROM, CC and BCC are passed as given. An empty sender, or an empty recipient after
	 * rendering, aborts with an error.
	 */
	private void sendMail(HttpServletRequest req, Calculator calculator) throws Exception {
		EmailManager mgr = ConfigManager.getInstance().getEmailManager();
		if (mgr == null) {
			throw new Exception("Email Config needed.");
		}
		String from = WebUtils.getHTTPRequestParameter(req, "FROM");
		String to = TemplateUtils.renderTpl(calculator, WebUtils.getHTTPRequestParameter(req, "TO"));
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
			throw new Exception(Inter.getLocText("NS_mail_config"));
		}	
		String subject = TemplateUtils.renderTpl(calculator, WebUtils.getHTTPRequestParameter(req, "SUBJECT"));
		String message = TemplateUtils.renderTpl(calculator, WebUtils.getHTTPRequestParameter(req, "MESSAGE"));
		String cc = WebUtils.getHTTPRequestParameter(req, "CC");
		String bcc = WebUtils.getHTTPRequestParameter(req, "BCC");
		File TemplateFile = exportTemplateAsImage(req);
		mgr.send(to, cc, bcc, from, subject, message, attachFile, TemplateFile);

	}

	/**
	 * The attachment path is <cache>/_<millis>/<fileName>.<ext>. If it already exists, a fresh
	 * timestamp plus a counter suffix (report_0, report_1, and so on) is tried until the path is
	 * free.
	 */
	private boolean isExportAttachFileSuccess(HttpServletRequest req, String format, PrintWriter writer) throws Exception{
    String ext = getAttachFileFormat(format);
		attachFile = new File(CacheManager.getInstance().getCacheDirectory(),
      "_" + System.currentTimeMillis() + File.separator + fileName + "." + ext);
		int i = 0;
		while(attachFile.exists()){
			attachFile = new File(CacheManager.getInstance().getCacheDirectory(),
					"_" + System.currentTimeMillis() + File.separator + fileName + "_" + (i++) + "." + ext);
		}
		StableUtils.mkdirs(attachFile.getParentFile());												
		FileOutputStream attachFileOutput = new FileOutputStream(attachFile);
		
		// A format outside this list leaves the exporter null. The empty file then remains the
		// attachment and the method still returns true.
		AppExporter exporter = null;
		DeclareRecordType exportType = null;
		if (format.equalsIgnoreCase("PDF")) {
			exporter = new PDFExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_PDF;
		} else if (format.equalsIgnoreCase("Excel")) {
			exporter = new ExcelExporter(null);
			exportType = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
		} else if (format.equalsIgnoreCase("SVG")) {
			exporter = new SVGExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_SVG;
		} else if (format.equalsIgnoreCase("CSV")) {
			exporter = new CSVExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_CSV;
		} else if (format.equalsIgnoreCase("Text")) {
			exporter = new TextExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_TEXT;
		} else if (format.equalsIgnoreCase("Word")) {
			exporter = new WordExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_WORD;
		} else if (format.equalsIgnoreCase("Html")) {
			exporter = new HTMLExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_HTML;
		}

		try {
			if (exporter != null) {
				LogUtils.exportAndLogRecord(exporter, attachFileOutput,
											new ReportRepositoryDeal(req, sessionIDInfor), exportType);	
			}

		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			writer.println("<pre>");
			writer.println("</pre><br>");
			writer.println("</body></html>");
			writer.flush();
			writer.close();
			return false;
		} finally {
			attachFileOutput.close();
		}		

		// Removal is deferred to JVM exit so the file and its folder stay available to sendMail,
		// which runs after this method returns.
		attachFile.deleteOnExit();
		attachFile.getParentFile().deleteOnExit();
		return true;
	}

	/**
	 * Maps FORMAT case-insensitively to an extension. Excel becomes "zip" if any report in the
	 * shown workbook is a LayerReport or LayerPageReport, otherwise "xls". An unrecognized format
	 * gives null.
	 */
	private String getAttachFileFormat(String format) {
    if (format.equalsIgnoreCase("PDF")) {
        return "pdf";
    } else if (format.equalsIgnoreCase("Excel")) {
      ResultWorkBook wb = sessionIDInfor.getWorkBook2Show();
      boolean isLayer = false;
      for (int i = 0; i < wb.getReportCount(); i++) {
        if (wb.getResultReport(i) instanceof LayerReport
          || wb.getResultReport(i) instanceof LayerPageReport) {
          isLayer = true;
          break;
        }
      }
      return isLayer ? "zip" : "xls";
    } else if (format.equalsIgnoreCase("SVG")) {
        return "svg";
    } else if (format.equalsIgnoreCase("HTML")) {
        return "zip";
    } else if (format.equalsIgnoreCase("CSV")) {
        return "csv";
    } else if (format.equalsIgnoreCase("Text")) {
        return "txt";
    } else if (format.equalsIgnoreCase("Word")) {
        return "doc";
    } else if (format.equalsIgnoreCase("Html")) {
        return "html";
    }
    return null;
	}

	/**
	 * Uses __filename__, or if it is empty, the web title with each whitespace character replaced
	 * by "_" ("Sales Report" becomes "Sales_Report"). The name is then encoded for the requesting
	 * browser.
	 */
	private String getAttachFileName(HttpServletRequest req) throws Exception{

    String fileName = WebUtils.getHTTPRequestParameter(req, "__filename__");
    if (StringUtils.isEmpty(fileName)) {
      fileName = sessionIDInfor.getWebTitle().replaceAll("\\s", "_");
    }

    Browser browser = Browser.resolve(req);
    fileName = browser.getEncodedFileName4Download(fileName);

    return fileName;
	}

	/**
	 * Returns null when ISSHOWTPL is exactly "false" or the PNG export fails, and the mail is then
	 * sent without the image. The image reuses fileName under its own timestamped folder.
	 */
	private File exportTemplateAsImage(HttpServletRequest req) throws Exception{
    String isShowTplContent = WebUtils.getHTTPRequestParameter(req, "ISSHOWTPL");
    if(ComparatorUtils.equals(isShowTplContent, "false")){
        return null;
    }

    String suffix = "png";
    File imageFile = new File(CacheManager.getInstance().getCacheDirectory(),
      "_" + System.currentTimeMillis() + File.separator + fileName + "." + suffix);
		StableUtils.mkdirs(imageFile.getParentFile());

		FileOutputStream imageFileOutput = new FileOutputStream(imageFile);
		AppExporter exporter = new ImageExporter(suffix);
		try {
				LogUtils.exportAndLogRecord(exporter, imageFileOutput,
					new ReportRepositoryDeal(req, sessionIDInfor), DeclareRecordType.EXPORT_TYPE_IMAGE_PNG);
				 imageFile.deleteOnExit();
				 imageFile.getParentFile().deleteOnExit();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		} finally {
			imageFileOutput.close();
		}
		return imageFile;
	}
}
