/*
 * Answers cmd print by streaming an XML description of all preview pages of a report session to
 * the applet. It first stores the printer offset on the session, then gathers the pages from the
 * print preview page set. Next it builds one SinglePagePrintable per page from that page's paper
 * setting through StableFactory and serializes them with a PageXmlOperator. After the stream is
 * closed, the print is recorded with the applet print type.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.log.LogUtils;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletPrintAction implements ActionCMD {

    public String getCMD() {
        return "print";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID));
        // An expired or unknown session is reported through the error handler, and nothing is
        // streamed.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // The content type is set before any bytes are written to the output stream.
        res.setContentType("application/octet-stream");

        SetPrinterOffsetService setprinteroffsetservice = new SetPrinterOffsetService();
        float[] offset = setprinteroffsetservice.getOffsetBySessionIDInfor(sessionIDInfor);
        sessionIDInfor.setoffset(offset);

        PageSetProvider pageSet = sessionIDInfor.getPrintPreviewPageSet4Traversing();

        List pageList = getPageList(sessionIDInfor, pageSet);

        OutputStream out = res.getOutputStream();
        BaseSinglePagePrintable[] spp = new BaseSinglePagePrintable[pageList.size()];

        for (int i = 0; i < spp.length; i++) {
            ReportPageProvider rp = (ReportPageProvider) pageList.get(i);
            // A fresh map for each page pairs the single constructor argument, at position "0",
            // with PaperSettingProvider.
            HashMap sppClass = new HashMap();
            sppClass.put("0", PaperSettingProvider.class);
            spp[i] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable",
                    new Object[]{rp.getReportSettings().getPaperSetting()}, sppClass);
        }

        //输出打印xml
        PageXmlProvider xmlUtils = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");
        xmlUtils.xmlizable4SinglePage(spp, out);

        out.flush();
        out.close();

        LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(),
                DeclareRecordType.PRINT_TYPE_APPLET, sessionIDInfor, FRLogManager.getDeclareSQLContent());
    }


    /**
     * Collects pages in order and stops at the first null page, so later pages are dropped. For
     * example, a set of size 5 whose page 3 is null yields pages 0 to 2.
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
