/*
 * Handles the change_page_setup command by building a new paper setting from request parameters
 * and installing it on one sheet of the session's report. Orientation and paper size are filled in
 * by dealPaperSetting, and then the four margins are parsed. Sizes and margins are read as
 * millimetres when the context locale is Locale.CHINA and as inches otherwise. The sheet's report
 * settings are only touched after every parameter has been parsed, so a malformed number throws
 * before anything changes. The cached print-preview pages are cleared so that the next preview is
 * laid out with the new setting.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action to change page setup.
 * 
 */
public class ChangePageSetupAction implements ActionCMD {

    public ChangePageSetupAction() {
    }

    public String getCMD() {
        return "change_page_setup";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        
        Locale locale = FRContext.getLocale();
    	
    	// reportIndex is required, and a missing or non-numeric value makes Integer.parseInt
    	// throw.
    	int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
    	PaperSettingProvider paperSetting = (PaperSettingProvider)StableFactory.createNewObject("PaperSetting");
    	
    	dealPaperSetting(req, res, sessionID, paperSetting);
    	
    	// Float.valueOf throws on a missing or non-numeric margin, which aborts the action before
    	// the report is modified.
    	float marginTop = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_top"));
    	float marginLeft = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_left"));
    	float marginBottom = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_bottom"));
    	float marginRight = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_right"));
    	
    	Margin margin = new Margin();
    	// The same locale test picks the unit for a custom paper size in dealPaperSetting, so
    	// margins and paper size always share one unit.
    	if (ComparatorUtils.equals(Locale.CHINA, locale)) {
	    	margin.setTop(new MM(marginTop));
	    	margin.setLeft(new MM(marginLeft));
	    	margin.setBottom(new MM(marginBottom));
	    	margin.setRight(new MM(marginRight));
    	} else {// 在非Locale.CHINA的情况默认设置单位为英寸
	    	margin.setTop(new INCH(marginTop));
	    	margin.setLeft(new INCH(marginLeft));
	    	margin.setBottom(new INCH(marginBottom));
	    	margin.setRight(new INCH(marginRight));    		
    	}
    	paperSetting.setMargin(margin);
    	
    	// 获取本张Report，准备进行设置页面属性
    	ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
    	// Settings are replaced as a whole: the new paper setting overwrites any previous one
    	// rather than being merged with it.
    	ReportSettingsProvider reportSettings = report.getReportSettings();
    	// Without report settings, a new ReportSettings object is given to this report and the
    	// paper setting is written to it.
    	if(reportSettings == null){
    	    reportSettings = new ReportSettings();
    	    report.setReportSettings(reportSettings);
    	}
    	
    	// 清空打印预览的缓存页面列表，等Client下一次请求进行重置
		sessionIDInfor.clearPrintPreviewPageSet();
		
    	reportSettings.setPaperSetting(paperSetting);
    }

    private void dealPaperSetting(HttpServletRequest req, HttpServletResponse res, String sessionID, PaperSettingProvider paperSetting) {
    	Locale locale = FRContext.getLocale();
    	
    	// Only the exact string "true" counts as portrait and sets orientation 0; any other value,
    	// or no parameter at all, sets 1.
    	boolean isPortrait = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "portrait"), "true");
		paperSetting.setOrientation(isPortrait ? 0 : 1);
    	
    	boolean isPreDefined = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "predefined"), "true");
    	if (isPreDefined) {
        	String paperName = WebUtils.getHTTPRequestParameter(req, "paperSize");
        	Object tmpPaperSizeNameArray[];
        	// PaperSizeNameSizeArray pairs a name at position 0 with a PaperSize at position 1,
        	// and the first entry whose name equals paperSize is used.
        	for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i ++) {
        		tmpPaperSizeNameArray = ReportConstants.PaperSizeNameSizeArray[i];
        		if (ComparatorUtils.equals(paperName, tmpPaperSizeNameArray[0])) {
        			paperSetting.setPaperSize((PaperSize)tmpPaperSizeNameArray[1]);
        			// If no name matches, the loop ends without setting a size, and the paper
        			// setting keeps the size it had when StableFactory created it.
        			return;
        		}
        	}
    	} else {
        	// A custom size needs both user_width and user_height; either one missing or malformed
        	// throws before the margins are read.
        	float userWidth = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "user_width"));
        	float userHeight = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "user_height"));
        	
        	PaperSize paperSize = new PaperSize();
        	if (ComparatorUtils.equals(Locale.CHINA, locale)) {
        		paperSize.setWidth(new MM(userWidth));
        		paperSize.setHeight(new MM(userHeight));
        	} else {
        		paperSize.setWidth(new INCH(userWidth));
            	paperSize.setHeight(new INCH(userHeight));
        	}
        	paperSetting.setPaperSize(paperSize);
    	}
    }
}
