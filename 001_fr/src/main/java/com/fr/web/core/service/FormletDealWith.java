/*
 * Renders a form as an HTML page. The entry method first lets SessionDealWith generate a session
 * for the weblet and stops if none is made. For an existing session it builds the page
 * configuration with a Calculator bound to the form and the session's parameters, then fills the
 * form.html template. When form execution logging is on, it also records how long rendering took.
 */
package com.fr.web.core.service;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.web.Weblet;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Formlet 处理类
 */
public class FormletDealWith {
	
	/**
	 * Negated, it is the Expires date sent with every form page.
	 */
	private static long TEN = 10;	
	private FormletDealWith(){
		
	}
	
	/**
	 * 处理Formlet功能
	 * @param req 请求
	 * @param res 响应
	 * @param let Weblet
	 * @throws Exception 抛出异常
	 */
	public static void dealWithFormlet(HttpServletRequest req, HttpServletResponse res, Weblet let) 
	throws Exception{
        
		// A null result means no session was generated, and nothing further is done here.
		String sessionID = SessionDealWith.generateSessionID(req, res, let);
		
		//没有生成sessionID时不需要处理
		if(sessionID == null){
			return;
		}
		
		if(SessionDealWith.hasSessionID(sessionID))	{//有sessionID
			dealWithFormHtml(req, res, sessionID);			
        } 
	}
	

	private static void dealWithFormHtml(HttpServletRequest req, HttpServletResponse res, String sessionID)
	throws Exception{
		// Timing starts before the session lookup, so the logged duration covers building the
		// configuration and writing the template.
		long start_time = System.currentTimeMillis();
		FormSessionIDInfor sessionIDInfo = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if(sessionIDInfo == null){
			return;
		}

		Map map4Form = new HashMap();
		Form form = sessionIDInfo.getForm2Show();
		Calculator ca = Calculator.createCalculator();
		// The form itself serves as the table data source for formula evaluation.
		ca.setAttribute(TableDataSource.class, form);
		// The session's parameters (the formlet's own and those of the request) are visible to the widgets' formulas.
		ca.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));

        // The three headers keep the page out of caches; an Expires date of -10 is in milliseconds
        // before 1970 and so is already past.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -TEN);
        
        Repository repo = new RepositoryDeal(req,sessionIDInfo,96);
        
        map4Form.put("charset", ConfigManager.getInstance().getServerCharset());
        map4Form.put("formlet_title",sessionIDInfo.getWebTitle());
        map4Form.put("config", form.createJSONConfig(repo,ca));
		map4Form.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
		map4Form.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());
        
		// The page is written before logging, so a logging failure cannot change what the client
		// received.
		WebUtils.writeOutTemplate("/com/fr/web/core/form.html",res,map4Form);
		long end_time = System.currentTimeMillis();

		if (ConfigManager.getInstance().getLogConfig().isRecordExe4form()) {
			formExecuteLogRecord(sessionIDInfo, start_time, end_time, map4Form, FRLogManager.getDeclareSQLContent());
		}
	}
	
	/**
	 * 执行记录
	 * @param sessionIDInfo		sessionInfo
	 * @param start_time		开始时间
	 * @param end_time			结束时间
	 * @param map4Form			存入的map
	 * @param sqlInfo			sql信息
	 */
	private static void formExecuteLogRecord(FormSessionIDInfor sessionIDInfo, long start_time, long end_time,
			Map map4Form, String sqlInfo) {
		// The session is set on FRLogManager before the record is written. Any Throwable from the
		// record manager is logged as two warnings and never reaches the caller.
		FRLogManager.setSession(sessionIDInfo);
		try {
			FRContext.getLogger().getRecordManager().recordExecuteInfo(
					sessionIDInfo.getFormPath(),
					DeclareRecordType.EXECUTE_TYPE_FORM,
					FRLogger.createParamString(map4Form),
					end_time - start_time, sqlInfo);
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
		}
	}
}
