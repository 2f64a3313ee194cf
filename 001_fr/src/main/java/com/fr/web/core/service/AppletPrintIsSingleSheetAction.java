/*
 * Answers cmd is_singleSheet with true or false, telling whether the session's print preview page
 * set holds exactly one sheet. Along the way it logs an error when the applet jar is missing from
 * the web report directory.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.stable.Consts;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletPrintIsSingleSheetAction implements ActionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        //sessionIDInfor只是用来获取BaseBookPageSet对象
        ReportSessionIDInfor sessionIDInfor = ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID));
        // For an unknown session the method returns without writing, leaving the response body
        // empty.
        if (sessionIDInfor == null) {
            return;
        }
        // A missing jar is only logged; the answer is still written.
        checkAppletJarExist();
        PageSetProvider pageSet = sessionIDInfor.getPrintPreviewPageSet4Traversing();

        boolean isSingleSheet = true;
        //判断是否是单sheet, 如果是multi-sheet中的sheet, 不需要考虑
        if (pageSet instanceof PageSetChainProvider) {
            // A chain whose sheet count is anything other than 1, including 0, gives false.
            isSingleSheet = ((PageSetChainProvider) pageSet).getChainPageInfo().size() == 1;
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(isSingleSheet + "");
        writer.flush();
        writer.close();
    }

    private void checkAppletJarExist() {
        // The file checked is fr-applet- followed by Consts.VERSION and .jar, directly under the
        // web report path.
        String jarName = "fr-applet-" + Consts.VERSION + ".jar";
        File appletFile = new File(FRContext.getCurrentEnv().getWebReportPath() + File.separator + jarName);
        if (!appletFile.exists()) {
            FRContext.getLogger().error(Inter.getLocText("NS_print_noApplet"));
        }
    }

    public String getCMD() {
        return "is_singleSheet";
    }
}
