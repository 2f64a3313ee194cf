/*
 * Renders one report page of a session as HTML into the response. readPageContent looks up the
 * session info, fetches the requested page, rescales it to 96 and passes it to
 * writePageContentToResponse, which writes the page script, then a div built by
 * createAndfillPageContentTag and writeContent, then the registration div. writeContent either
 * paints the page as a background image or converts its cells through HTMLConverter. The protected
 * methods let subclasses change how the page is fetched, how cells are written and how content is
 * laid out.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageContentReader {
	private static PageContentReader instance = new PageContentReader();

	protected PageContentReader() {
	}

	public static PageContentReader getInstance() {
		return instance;
	}

	public void readPageContent(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {

		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

		// An expired or unknown session ends the request with nothing written.
		if (sessionIDInfor == null) {
			return;
		}

		int pn = WebUtils.receivePageNumber(req);

		ReportPageProvider page = getReportPageBySessionIDInfo(req, sessionIDInfor, pn);

		// No page for the requested number likewise returns without output.
		if (page == null) {
			return;
		}

		// Uses the same value 96 that createAndfillPageContentTag gives to ReportRepositoryDeal.
		page = page.deriveResolution(96);

		writePageContentToResponse(page, sessionIDInfor, req, res);
	}

	/**
	 * 将翻页区域的Table内容写入到Response中
	 *
	 * @param page
	 *            要生成的页
	 * @param sessionIDInfor
	 *            信息
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 */
	private void writePageContentToResponse(ReportPageProvider page, ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) {
		// Opens a log record for this page write; the finally block closes it whether writing
		// succeeds or throws.
		FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(),
				sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_PAGE);
		try {
			PrintWriter pw = WebUtils.createPrintWriter(res);
			page.writeScriptForWebPage(pw);
			// Timing starts after the page script, so the logged duration covers building and
			// writing the tag and the registration div.
			long start = System.currentTimeMillis();
			final Tag resTag = createAndfillPageContentTag(sessionIDInfor, page, req);
			resTag.writeHtml(pw);
			SessionDealWith.writeRegistrationDiv(req, pw);
			pw.flush();
			pw.close();
			long end = System.currentTimeMillis();
			FRContext.getLogger().info(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html") + "\t"
					+ Inter.getLocText("INFO-Time_Taken") + (end - start) + Inter.getLocText("Milliseconds"));

		} catch (Exception e) {
			// Rethrown through FRLogManager as an unchecked exception, since this method declares
			// no checked ones.
			throw FRLogManager.createLogPackedException(e);
		} finally {
			FRLogManager.declareWebWriteEnd();
		}
	}

	private Tag createAndfillPageContentTag(ReportSessionIDInfor sessionIDInfor, ReportPageProvider page,
			HttpServletRequest req) {
		Tag resTag = new Tag("div").cls("pageContentDIV");
		Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
		FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));

		// Cell settings always come from report index 0 of the context book, whichever page is
		// shown.
		PageCellWriter pageCellWriter = createPageCellWriter(repo, 0,
				ReportUtils.getReportSettings(sessionIDInfor.getContextBook().getReport(0)));
		boolean pageByPage = sessionIDInfor.getActor().isPageByPage(req);
		ReportWebAttr webAttr = sessionIDInfor.getContextBook().getReportWebAttr();
		// The heavy-cell setting is applied only for browsers that call for it; otherwise the
		// writer keeps its default.
		if (repo.getBrowser().shouldConsiderHeavyTD()) {
			pageCellWriter.setHeavy(ReportUtils.isWebPageTDHeavy(webAttr));
		}
		pageCellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
		boolean viewAtCenter = ReportUtils.isWebPageViewAtCenter(webAttr);
		boolean pagePaintModel = ReportUtils.isWebPagePaintModel(webAttr);
		writeContent(resTag, page, pageCellWriter, viewAtCenter, pagePaintModel, pageByPage, repo);
		// The center wrapper is added after writeContent has filled the div, and only in
		// page-by-page mode with centering on and a browser that needs it.
		if (pageByPage && viewAtCenter && repo.getBrowser().shouldWrapCenter()) {
			resTag = new Tag("center").sub(resTag);
		}
		return resTag;
	}

	protected PageCellWriter createPageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
		return new PageCellWriter(repo, reportIndex, reportSettings, false);
	}

	protected ReportPageProvider getReportPageBySessionIDInfo(HttpServletRequest req,
			ReportSessionIDInfor sessionIDInfor, int pn) {
		return sessionIDInfor.getReportPage(pn);
	}

	protected void writeContent(Tag resTag, ReportPageProvider page, PageCellWriter pageCellWriter,
			boolean viewAtCenter, boolean pagePaintModel, boolean isPBP, Repository repo) {
		// Sizes the div to the page's web width and height in pixels; painted mode later replaces
		// the height with the image height.
		resTag.css("width", page.getWebPageWidth() + "px").css("height", page.getWebPageHeight() + "px");
		if (repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
			resTag.css("position", "relative");
		}
		if (isPBP && viewAtCenter) {
			resTag.cls("contentDIV");
		}
		if (pagePaintModel) {
			writeImageToHtmlTag(page, resTag, repo);
		} else {
			HTMLConverter converter = new HTMLConverter(page, pageCellWriter, repo);

			// A page without page attributes gets no frozen cell.
			ColumnRow cr = page.getReportPageAttr() == null ? null : page.getReportPageAttr().getFreezeColumnRow();
			converter.setFrozenColumnRow(cr);
			converter.setParentTag(resTag);
			converter.setShowHeaderAndFooter(true);
			converter.convert();
		}
	}

	/*
	 * 把page画成图片，作为tag的背景写入
	 */
	private void writeImageToHtmlTag(ReportPageProvider page, Tag resTag, Repository repo) {
		// Paints the whole page to one image and sets it as the div's non-repeating background.
		Image image = page.toImage(false, true);
		resTag.css("background-repeat", "no-repeat").css("height", image.getHeight(null) + "px");
		ReportHTMLWriterUtils.writeTagBackground(resTag, image, repo);
	}

}
