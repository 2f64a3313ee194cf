/*
 * Answers cmd printIndexPage with the XML of one preview page, chosen by the pageIndex request
 * parameter, so the applet can fetch pages one at a time. The page list is rebuilt from the
 * session's print preview page set on every request. isReadReportSetting uses the request and the
 * sheet count to decide whether paper settings are included.
 */
package com.fr.web.core.service;

import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览的时候，分页传输打印内容
 */
public class AppletPrintIndexPageAction implements ActionCMD {

    public String getCMD() {
        return "printIndexPage";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        //sessionIDInfor只是用来获取BaseBookPageSet对象
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // pageIndex must be a numeric position inside the collected list. A missing, non-numeric
        // or out-of-range value throws instead of producing an error page.
        String pageIndex = WebUtils.getHTTPRequestParameter(req, "pageIndex");
        // The cast assumes a report session, so other session kinds fail here.
        ReportSessionIDInfor reporSessionIDInfor = (ReportSessionIDInfor) sessionIDInfor;

        PageSetProvider pageSet = reporSessionIDInfor.getPrintPreviewPageSet4Traversing();
        List pageList = getPageList(reporSessionIDInfor, pageSet);

        OutputStream out = res.getOutputStream();
        //输出打印xml
        PageXmlProvider xmlUtils = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");

        xmlUtils.xmlizable((ReportPageProvider) pageList.get(Integer.parseInt(pageIndex)), out, isReadReportSetting(pageSet, req));

        out.flush();
        out.close();
    }

    private boolean isReadReportSetting(PageSetProvider pageSet, HttpServletRequest req) {
        //如果是多sheet, 只有在第一页的时候去读取纸张设置
        //只有第一次的时候去读取纸张设置(也就是有多个sheet的时候,只有第一个sheet想要读取纸张设置,其他的sheet不需要读取纸张)
        String noreaderRSS = req.getParameter("noreadreportsettings");

        boolean isSingleSheet = true;
        //判断是否是单sheet, 如果是multi-sheet中的sheet, 不需要考虑
        if (pageSet instanceof PageSetChainProvider) {
            isSingleSheet = ((PageSetChainProvider) pageSet).getChainPageInfo().size() == 1;
        }

        // Returns false only when noreadreportsettings is non-blank and the page set holds a
        // single sheet; a page set that is not a chain counts as one sheet. For example,
        // noreadreportsettings=1 with three chained sheets still returns true.
        return !StringUtils.isNotBlank(noreaderRSS) || !isSingleSheet;
    }

    /**
     * Stops at the first null page, so a requested index must lie before any such gap.
     */
    private List getPageList(ReportSessionIDInfor sessionIDInfor, PageSetProvider pageSet) {
        List pageList = new ArrayList();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider rp = pageSet.getPage(i);
            if (rp == null) {
                break;
            }
            pageList.add(rp);
        }
        return pageList;
    }
}
