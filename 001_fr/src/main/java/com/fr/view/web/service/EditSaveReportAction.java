/*
 * Handles "save_e_report": it runs the inherited saveData, recalculates every report of the shown
 * analysis workbook with the session's parameters, and writes the book through env.writeBean under
 * "resultlets". The savetype parameter chooses between saving the common part and saving the whole
 * book. A saver class named in the configuration can replace the built-in DefaultResultSaver
 * singleton. The response body is plain "success" or "failure".
 */
package com.fr.view.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralUtils;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.module.EngineModule;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.service.SaveDataAction;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 保存分析报表
 *
 */
public class EditSaveReportAction extends SaveDataAction implements ActionCMD {

	/**
	 * 0 is the default when savetype is blank. Any other number leads to saveAll.
	 */
	public static final int SAVE_TYPE_COMMON = 0;//保存公共部分
	public static final int SAVE_TYPE_ALL = 1;//保存所有数据
	
	/**
	 * 返回命令字
	 * @return 命令字
	 */
	public String getCMD(){
		return "save_e_report";
	}

	@Override
	/**
	 * 执行命令字操作
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID session编号
	 * @throws Exception 执行异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception{
		boolean success = false;
    	ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
    	//sessionid过期
    	if (sessionIDInfor == null) {
    		ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
    		return;
    	}
    	try {
			saveData(sessionIDInfor, req, res);
			AnalyWorkBook resultWorkBook = (AnalyWorkBook)sessionIDInfor.getWorkBook2Show();
			//保存类型
			String savetype = req.getParameter("savetype");
			int type = SAVE_TYPE_COMMON;
			if(StringUtils.isNotBlank(savetype)){
				type = Integer.parseInt(savetype);
			}
			String resultSaverClassName = ConfigManager.getInstance().getResultSaverClassName();
			DefaultResultSaver rs = null;
			// With no configured class the singleton is used. If the configured class fails to
			// load or instantiate, the error is logged; in that case, or if the object is not a
			// DefaultResultSaver, rs stays null.
			if(StringUtils.isBlank(resultSaverClassName)){
				rs = DefaultResultSaver.getInstance();
			}else{
				Class clazz;
				Object obj = null;
				try {
					clazz = GeneralUtils.classForName(resultSaverClassName);
					obj = clazz.newInstance();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				if(obj instanceof DefaultResultSaver){
					rs = (DefaultResultSaver)obj;
				}
			}
			// Recalculation runs even when rs is null, so a recalculated book can still end in a
			// "failure" response.
			for(int i=0; i<resultWorkBook.getReportCount(); i++){
				resultWorkBook.getResultReport(i).recalculate(null,sessionIDInfor.getParameterMap4Execute());
			}
			// success becomes true only after a saver has run without throwing. An exception from
			// saving propagates and skips the response text.
			if(rs!=null){
				if(type==SAVE_TYPE_COMMON){
					rs.saveCommon(resultWorkBook, sessionIDInfor.getWebTitle(), Collections.EMPTY_MAP);
				}else{
					rs.saveAll(resultWorkBook, sessionIDInfor.getWebTitle(), Collections.EMPTY_MAP);
				}
				success = true;
			}
		} catch (Exception e) {
			throw e;
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(success ? "success":"failure");
        writer.flush(); 
        writer.close();
	}
	
	private static class DefaultResultSaver{
	    private static DefaultResultSaver SC = new DefaultResultSaver();
	    
	    public static DefaultResultSaver getInstance(){
	        return SC;
	    }

	    /**
	     * Example: a web title "Sales" writes "Sales.cpr". A null title gives "null.cpr" through
	     * string concatenation.
	     */
	    public void saveCommon(final ResultWorkBook book, String reportTitle, Map paramMap) throws Exception {
	    	final Env env = FRContext.getCurrentEnv();
	    	writeResultWorkBook(env, book, reportTitle + ".cpr", true);
	    }
	    
	    public void saveAll(final AnalyWorkBook book, String reportTitle, Map paramMap) throws Exception {
	    	final Env env = FRContext.getCurrentEnv();
	    	writeResultWorkBook(env, book, reportTitle + ".cpr", false);
	    }
	    
	    private boolean writeResultWorkBook(final Env env, final ResultWorkBook tpl, String tplPath,boolean isCommon)
	            throws Exception {
	        // The finally block calls declareResourceWriteEnd, so this start declaration is closed
	        // even when writing fails.
	        FRLogManager.declareResourceWriteStart(tplPath);
	        ModuleContext.startModule(EngineModule.class.getName());
	    	try {
	            // Any exception from opening, exporting or closing is wrapped by
	            // createLogPackedException. The inner finally closes out even if export throws.
	            OutputStream out = env.writeBean(tplPath, "resultlets");
	            try {
	            // A common save writes the book's common part (writeCommonXML) as a PageRWorkBook
	            // (RWorkBook) does, so it reads back as a result; a full save exports the AnalyRWorkBook.
	            if(isCommon){
	            	final AbstractResWorkBook book = (AbstractResWorkBook)tpl;
	            	new PageRWorkBook() {
	            		public void mainContentWriteXML(XMLPrintWriter writer) {
	            			book.writeCommonXML(writer);
	            		}
	            	}.export(out);
	            }else{
	            	((AnalyRWorkBook)tpl).export(out);
	            }
	            out.flush();
	            } finally {
	            out.close();
	            }
	        } catch (Exception e) {
	            throw FRLogManager.createLogPackedException(e);
	        } finally {
	            FRLogManager.declareResourceWriteEnd();
	        }
	        return true;
	    }
	}
}
