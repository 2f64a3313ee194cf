/*
 * Writes the fill-in form HTML for one report of a live session to the HTTP response. It looks up
 * the session, picks the report by the reportIndex request parameter, builds a page for it at
 * resolution 96, and converts that page into a div of cells through HTMLConverter with a form-cell
 * writer. The result, wrapped in a center tag when the browser needs it, gets an empty named form
 * appended and is then written, flushed and closed. The write is bracketed by FRLogManager start
 * and end declarations, and failures are rethrown as a log-packed exception.
 */
package com.fr.report.core;

import com.fr.base.ContentWriter;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormContentWriter implements ContentWriter {
    public FormContentWriter() {
    }

    @Override
    public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        // An unknown or expired session ID yields null here and is reported through the error
        // handler; nothing else is written.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
        } else {
            // Parsed before the try and before the log start is declared, so a missing or
            // non-numeric reportIndex throws NumberFormatException straight to the caller.
            int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
            FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_FORM);

            try {
                HashMap reportpageClass = new HashMap();
                reportpageClass.put("0", ResultReport.class);
                // The page object is created by name through StableFactory, with the report as its
                // only argument and a map that pairs key "0" with ResultReport.class.
                ReportPageProvider reportPage = (ReportPageProvider) StableFactory.createNewObject(
                        "SheetPage",
                        new Object[]{report},
                        reportpageClass
                );

                // 96 matches the resolution given to the repository below, so page sizes and cell
                // output agree in pixels.
                reportPage = reportPage.deriveResolution(96);
                ColumnRow frozenColumnRow = null;
                // A frozen column/row is applied only when settings exist and define one;
                // otherwise the converter gets null.
                if (report.getReportSettings() != null && report.getReportSettings().getWriteFrozenColumnRow() != null) {
                    frozenColumnRow = report.getReportSettings().getWriteFrozenColumnRow();
                }
                PrintWriter writer = WebUtils.createPrintWriter(res);
                Tag resTag = (new Tag("div")).cls("formContentDIV");
                Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
                ReportWebAttr webAttr = sessionIDInfor.getContextBook().getReportWebAttr();

                if (ReportUtils.isWebPageViewAtCenter(webAttr)) {
                    resTag.cls("contentDIV").css("width", reportPage.getWebPageWidth() + "px").css("height", reportPage.getWebPageHeight() + "px");
                }

                HTMLConverter converter = new HTMLConverter(reportPage, new FormCellWriter(repo, reportIndex, reportPage.getReportSettings()), repo);
                converter.setFrozenColumnRow(frozenColumnRow);
                converter.setParentTag(resTag);
                converter.setShowHeaderAndFooter(true);
                converter.convert();
                // When wrapped, the content div is moved inside a center tag, so the form added
                // below becomes a sibling of the div inside that center tag rather than a child of
                // the div.
                if (repo.getBrowser().shouldWrapCenter()) {
                    Tag contentTag = resTag;
                    resTag = (new Tag("center")).sub(contentTag);
                }

                Tag newContentTag = (new Tag("form")).attr("name", "form-" + sessionIDInfor.getReportName(reportIndex)).cls("form-submit");
                resTag.sub(newContentTag);
                resTag.writeHtml(writer);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                throw FRLogManager.createLogPackedException(e);
            } finally {
                // Runs after success or after any failure inside the try, pairing with the start
                // declaration above.
                FRLogManager.declareWebWriteEnd();
            }

        }
    }
}
