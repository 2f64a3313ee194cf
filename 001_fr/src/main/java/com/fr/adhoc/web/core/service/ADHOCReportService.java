/*
 * Exposes the ad hoc web actions under the "fr_adhoc" op. Every request is handed, with the whole
 * action array, to WebActionsDispatcher, while each action carries its own command string from
 * getCMD. Adding a command means adding an instance to that array.
 */
package com.fr.adhoc.web.core.service;

import com.fr.fs.web.service.ADHOCInitAnalysisPanelAction;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCReportService extends NoSessionIDService{
	/**
	 * Row cap for data source previews, read by ADHOCPreviewDatasourceAction.
	 */
	public static final int previewRows = 100;
    /**
     * One instance per action, created once when the class loads and reused for all requests, so
     * actions must not keep per-request state in fields.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
    	new ADHOCSetDataAction(),//设置报表数据
	    new ADHOCGetDataNamesAction(),//获得数据名
	    new ADHOCAddDataAction(),//增加数据
	    new ADHOCDealDataNameAction(),
	    new ADHOCEditDataAction(),
	    new ADHOCRemoveDataAction(),
	    new ADHOCGetDataSourceNameAction(),
	    new ADHOCGetDataDetailAction(),
	    new ADHOCGetDataFieldsAction(),//获得字段
	    new ADHOCGetViewListAction(),
	    new ADHOCGetTableDataNameAtion(),
	    new ADHOCGetTableName(),
	    new ADHOCGetTableProducesAction(),
	    new ADHOCPreviewDatasourceAction(),
	    new ADHOCDBTablePreviewAction(),
	    new ADHOCDealTableColNamesAction(),
	    new ADHOCCustomRegAction(),
	    new ADHOCAddCustomRegAction(),
	    new ADHOCEditCustomRegAction(),
	    new ADHOCRemoveCustomRegAction(),
	    new ADHOCGetFormatRegAction(),
	    new ADHOCPreviewFormatAction(),
	    new ADHOCGetChartTypeAction(),
	    new ADHOCGetChartIconAction(),
	    new ADHOCInitAnalysisPanelAction()       
    };
    
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		 // The op argument is not used here; choosing among the actions is left to the dispatcher.
		 WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);

		
	}

	@Override
	public String actionOP() {
		// Op name under which this service's actions are reached.
		return "fr_adhoc";
	}

}
