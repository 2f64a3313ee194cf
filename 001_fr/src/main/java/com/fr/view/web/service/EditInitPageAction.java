/*
 * Serves the "edit_init" command: it fills the common pane template context with the sheet titles
 * and the browser background, then writes out the edit.html template. A missing session stops the
 * request before any output.
 */
package com.fr.view.web.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditInitPageAction implements ActionCMD {
    public EditInitPageAction(){
    }

    @Override
    public String getCMD() {
        return "edit_init";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);

        if(sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        Map map4Tpl = ReportWebUtils.context4CommonPaneTpl(req, sessionIDInfor);
        Repository ry = new ReportRepositoryDeal(req, sessionIDInfor, 96);

        // Adds one entry per report, in index order. For example, two reports give [{"title":
        // name0}, {"title": name1}] under "sheets".
        int reportCount = sessionIDInfor.getReportCount();
        JSONArray ja = new JSONArray();
        for (int i = 0; i < reportCount; i++){
            ja.put(new JSONObject().put("title", sessionIDInfor.getReportName(i)));
        }

        map4Tpl.put("sheets", ja);
        // The repository ry is used here only to render the workbook's browser background as JSON.
        map4Tpl.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), ry));
        try{
            WebUtils.writeOutTemplate("/com/fr/view/web/html/edit.html", res, map4Tpl);
        } catch (IOException e){
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
