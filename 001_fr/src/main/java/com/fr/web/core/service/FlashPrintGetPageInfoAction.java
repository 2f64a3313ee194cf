/*
 * Answers get_fp_pageinfo with the session's print page count, each report's paper size and the
 * printer offset, packed into one string for the Flash print client. After the license check it
 * looks up the session and reads the page count and the per-report chain info. It then converts
 * each report's paper into a width and height, honoring landscape, and appends the offset from
 * SetPrinterOffsetService. A missing session yields an empty body.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.PaperSize;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到后台的一些信息
 */
public class FlashPrintGetPageInfoAction extends ActionNoSessionCMD{
	/**
	 * Computed once when the class is initialized, from the license and the Flash print feature
	 * flag; every request reuses that result.
	 */
	private static boolean flashPrintable = true;
	
	static{
		flashPrintable = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FLASH_PRINT.support();		
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    	throws Exception{
		PrintWriter writer=WebUtils.createPrintWriter(res);
		
		if(!flashPrintable){
			throw new RegistEditionException(VT4FR.FLASH_PRINT, true);
		}
		
        String sessionID=WebUtils.getHTTPRequestParameter(req, "sessionID");

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
        	writer.flush();
        	writer.close();
        	return;
        }

		// Result shape is count;e0:w,h&e1:w,h?x;y, where e is each report's chain entry; e.g. 3
		// pages and two reports with entries 2 and 1 give 3;2:w,h&1:w,h?0.0;0.0 when both offsets
		// are zero.
		StringBuffer sb = new StringBuffer();
		int page_numbers = sessionIDInfor.getPrintPageCount();
		sb.append(page_numbers);
		
		SetPrinterOffsetService setprinteroffsetservice = new SetPrinterOffsetService();
		float[] offset = setprinteroffsetservice.getOffsetBySessionIDInfor(sessionIDInfor);
		
		IntList list = sessionIDInfor.getPrintPageSetChainPageInfo();
		// Paper sizes are written only when the chain list has one entry per report; otherwise the
		// count is followed directly by the offset, e.g. 3?0.0;0.0.
		if (list != null && list.size() == sessionIDInfor.getWorkBook2Show().getReportCount()) {
	        for (int i = 0; i < list.size(); i++) {
	        	ReportSettingsProvider reportSettings = sessionIDInfor.getReport2Show(i).getReportSettings();
	        	if (reportSettings == null) {
	        		reportSettings = ReportSettings.DEFAULTSETTINGS;
	        	}
	        	PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
	        	if(paperSetting == null){
	        		paperSetting = (PaperSettingProvider) StableFactory.createNewObject("PaperSetting");
	        	}
	        	PaperSize ps = paperSetting.getPaperSize();
	        	
	    		// Other sizes are only logged, not rejected; their dimensions are still written
	    		// below.
	    		if (!ComparatorUtils.equals(ps, PaperSize.PAPERSIZE_A4)) {
	    			FRContext.getLogger().error(Inter.getLocText("NS_print_flashPaperSetting"));//只支持A4纸张大小！	    			
	    		}
	    		
	    		int page_width ;
	    		int page_height ;
	    		// Landscape swaps the paper's width and height so the pair matches the page as
	    		// laid out.
	    		if (paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE) {
	    			page_width = ps.getHeight().toPixI(72);
	    			page_height = ps.getWidth().toPixI(72);
	    		} else {
	    			page_width = ps.getWidth().toPixI(72);
	    			page_height = ps.getHeight().toPixI(72);
	    		}
	        	
	        	// The first report's pair follows the count after ';', and later pairs are joined
	        	// with '&'.
	        	if (i == 0) {
	        		sb.append(';');
	        	} else {
	        		sb.append('&');
	        	}
	    		sb.append(list.get(i)).append(':').append(page_width).append(',').append(page_height);
	        }
	    }

		sb.append('?').append(offset[0]).append(';').append(offset[1]);
		
		writer.write(sb.toString());
		
		writer.flush();		
		writer.close();
		
    }
	
	public String getCMD(){
		return "get_fp_pageinfo";
	}
}
