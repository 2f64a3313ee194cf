/*
 * Renders the first report of a session as an HTML form page. A sheet page is built through
 * StableFactory, and HTMLConverter turns its cells into a div using FormCellWriter. That div is
 * then wrapped and given a form tag. Output is the simple_sheet.html template filled from map4Tpl,
 * then the generated tags, then closing body and html tags. The writer is closed at the end, so
 * nothing can be written after this call.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple sheet view.
 */
public class SimpleSheetService {
	/**
	 * 输出简单表单页面
	 * @param req     请求
	 * @param res    应答
	 * @param sessionIDInfor
	 * @param map4Tpl
	 * @throws Exception
	 */
	public static void dealWithSimpleSheet(ReportSessionIDInfor sessionIDInfor,
										   HttpServletRequest req, HttpServletResponse res,Map map4Tpl) throws Exception {
		// ----------------处理WEB输入---------------------------

        int reportIndex = 0;
		// Index 0 is used here and again for FormCellWriter and getReportName, so all three refer
		// to the same report.
		ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
		// ---------------生成WEB输出---------------------------

        HashMap reportPageClass = new HashMap();
        reportPageClass.put("0", ResultReport.class);
        ReportPageProvider reportPage = (ReportPageProvider) StableFactory.createNewObject("SheetPage", new Object[]{report}, reportPageClass);

		// Stays null when settings or the frozen cell are missing, and null is what the converter
		// then receives.
		ColumnRow frozenColumnRow = null;
		//如果有冻结,使用冻结参数写入
		if (report.getReportSettings()!=null && report.getReportSettings().getWriteFrozenColumnRow()!=null) {
			frozenColumnRow=report.getReportSettings().getWriteFrozenColumnRow();
		}

        Tag resTag = new Tag("div").cls("formContentDIV");
        Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        HTMLConverter converter = new HTMLConverter(reportPage,
                new FormCellWriter(repo, reportIndex, reportPage.getReportSettings()), repo);
        converter.setFrozenColumnRow(frozenColumnRow);
        converter.setParentTag(resTag);
		converter.setShowHeaderAndFooter(true);
		// The frozen cell, parent tag and header/footer flag must be set before convert, which
		// writes into resTag.
		converter.convert();

        // Centering depends on the requesting browser; resTag then points at the wrapper, not the
        // div.
        if (repo.getBrowser().shouldWrapCenter()) {
            resTag = new Tag("center").sub(resTag);
        }

        Tag formTag = new Tag("form").attr("name", "form-" + sessionIDInfor.getReportName(reportIndex))
                .cls("form-submit");
        // The form tag is added after conversion, as a child of whichever tag resTag now is.
        resTag.sub(formTag);

		// 打印到前台
		PrintWriter writer = WebUtils.createPrintWriter(res);

		// The template is printed first, so the body and html closing tags are written by hand
		// after the tags.
		TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, map4Tpl);
        resTag.writeHtml(writer);
		writer.println("</body>");
		writer.println("</html>");
		writer.flush();
		writer.close();
	}
}
