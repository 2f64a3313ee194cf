/*
 * Handles the "pw_init_page" command, which opens the print-preview page for an existing report
 * session. When no session matches the id, it returns without writing anything. Otherwise it
 * builds the template context for a PreviewActor made from the session's actor and hands it to
 * ReportletDealWith to render the page template.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.PreviewActor;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览的初始化
 */
public class PrintPreviewInitAction implements ActionCMD{

    public PrintPreviewInitAction(){

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	  ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
          if(sessionIDInfor == null){
              return;
          }
          PreviewActor pa = new PreviewActor(sessionIDInfor.getActor());
          // The context map is built for a preview actor instead of the session's own actor, so
          // the template is rendered in preview mode.
          Map map4Tpl = ReportWebUtils.context4PolicyPaneTpl(req, sessionIDInfor,pa);

          try{
          	// An IOException while writing the template is only logged, and the action still
          	// returns normally.
          	ReportletDealWith.dealWithPageTemplate(req, res, map4Tpl, false,sessionIDInfor);
          }catch (IOException e){
        	  FRContext.getLogger().error(e.getMessage(), e);
          }
    }

    public String getCMD() {
        return "pw_init_page";
    }
}
