/*
 * A RepositoryDeal for report requests that adds a way to get the parameters used for execution.
 * It handles the parameters through the workbook definition only when the session is a
 * ReportSession.
 */
package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 处理有组件HTTPRequest对象.
 */
public class ReportRepositoryDeal extends RepositoryDeal {
    public ReportRepositoryDeal(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        super(req, sessionIDInfor);
    }
    
    /**
     * This constructor accepts any SessionIDInfor and passes an explicit resolution to the
     * superclass.
     */
    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        super(req, sessionIDInfor, resolution);
    }
    
    /**
     * 得到参数Map. 当SessionIDInfor不是ReportSession时直接返回执行参数.
     *
     * @return 参数Map
     */
    public Map getReportParameterMap() {
    	// Other session types get their execute parameters back unchanged. A ReportSession has
    	// them processed against its workbook definition.
    	if (!(this.sessionIDInfor instanceof ReportSession)) {
    	    return this.sessionIDInfor.getParameterMap4Execute(); 
    	}

    	return ReportWebUtils.dealWithReportParameters(((ReportSession)this.sessionIDInfor).getWorkBookDefine(), this.sessionIDInfor.getParameterMap4Execute());
    }	
}
