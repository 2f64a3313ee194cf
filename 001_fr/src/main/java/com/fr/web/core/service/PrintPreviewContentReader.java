/*
 * Builds the HTML for one print-preview page, through a single shared instance of a
 * PageContentReader subclass. Each page is fetched from the session's print-preview pages. When
 * the request marks a single sheet, the page number counts within one report of a chained page
 * set, and the page handed back is a renumbered clone. Both mode hooks answer true, and
 * writeContent sizes a contentDIV tag to the page and fills it through an HTMLConverter with
 * headers and footers shown.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 读取打印预览内容
 */
public class PrintPreviewContentReader extends PageContentReader{

    /**
     * Shared instance returned by getInstance; the protected constructor still lets subclasses be
     * created.
     */
    private static PrintPreviewContentReader instance = new PrintPreviewContentReader();

    protected PrintPreviewContentReader(){
    }

    public static PrintPreviewContentReader getInstance(){
        return instance;
    }

    /**
     * 连打时, 需根据reportIndex得到当前report的相关信息
     * */
    protected ReportPageProvider getReportPageBySessionIDInfo(HttpServletRequest req,
                                                            ReportSessionIDInfor sessionIDInfor, int pn) {
        // In single-sheet mode, list holds each report's starting offset into the print pages. A
        // report's page count is the gap to the next offset, or for the last report the total
        // print page count minus its offset. Example: offsets [0, 3, 7] and 10 pages give 7 - 3 =
        // 4 pages for reportIndex 1 and 10 - 7 = 3 for reportIndex 2.
        if("TRUE".equalsIgnoreCase(req.getParameter("__singlesheet__"))){
            // Integer.parseInt throws NumberFormatException when the reportIndex value is not an
            // integer.
            int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            IntList list = sessionIDInfor.getPrintPageSetChainPageInfo();
            int page_size = 0;
            if(list.size() > reportIndex + 1){
                page_size = list.get(reportIndex + 1) - list.get(reportIndex);
            }else{
                page_size = sessionIDInfor.getPrintPageCount() - list.get(reportIndex);
            }
            // A pn beyond the report's last page is clamped to that last page; e.g. pn 6 with 4
            // pages fetches offset + 4.
            if(pn > page_size){
                pn = page_size;
            }
            ReportPageProvider page = sessionIDInfor.getPrintPreviewReportPage(pn + list.get(reportIndex));
            // The clone is renumbered, not the object the session returned, so the page reports pn
            // of page_size within its own report. A failed clone is logged and yields null.
            try{
                page = (ReportPageProvider)page.clone();
            }catch(CloneNotSupportedException e){
            	FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
            page.setCurrentPageNumber(pn);
            page.setTotalPages(page_size);
            return page;
        }
        // Without the single-sheet flag, pn addresses the whole print preview directly.
        return sessionIDInfor.getPrintPreviewReportPage(pn);
    }

    @Override
    protected PageCellWriter createPageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        // The last argument true is the only difference from a plain writer built from the same
        // repository, report index and settings.
        return new PageCellWriter(repo, reportIndex, reportSettings, true);
    }

    protected boolean isPBP(ReportSessionIDInfor sessionIDInfor) {
        return true;
    }

    protected boolean isPageModel(ReportWebAttr webAttr) {
        return true;
    }

    @Override
    protected void writeContent(Tag resTag, ReportPageProvider page, PageCellWriter pageCellWriter,
            boolean viewAtCenter, boolean pagePaintModel, boolean isPBP, Repository repo) {
        // The container takes the page's web width and height in pixels so the converted cells fit
        // one printed page.
        resTag.cls("contentDIV").css("width", page.getWebPageWidth() + "px").css("height",
                page.getWebPageHeight() + "px");
        HTMLConverter converter = new HTMLConverter(page, pageCellWriter, repo);
        converter.setParentTag(resTag);
        converter.setShowHeaderAndFooter(true);
        converter.convert();
    }
}
