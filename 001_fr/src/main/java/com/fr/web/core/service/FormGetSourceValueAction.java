/*
 * Returns JSON data for form widgets for the form_getsource command. With __widgetname__,
 * FormConfig builds the data for one widget, or for a JSON array of names outside content mode.
 * With __chartsourcename__, it builds the chart configuration for a chart editor widget at the
 * requested size. Both paths use one Calculator that sees the request parameters and the session's
 * table data. If neither parameter is set, nothing is written.
 */
package com.fr.web.core.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到源值
 */
public class FormGetSourceValueAction implements ActionCMD{
	
	private static final int WIDTH = 100;
	private static final int HEIGHT = 100;
    
	public String getCMD(){
		return "form_getsource";
	}

    /**
     * Only a widget session carries a form; any other session type yields null.
     */
    private Form getFormFromSession(SessionIDInfor session){
        if(session instanceof WidgetSessionIDInfor){
            return (Form)((WidgetSessionIDInfor)session).getForm();
        }
        return null;
    }
    
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
        throws Exception{
        PrintWriter writer = WebUtils.createPrintWriter(res);
    	SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        Form form = getFormFromSession(session);
        
        Calculator ca = Calculator.createCalculator();
        ca.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
        ca.setAttribute(TableDataSource.class, session.getTableDataSource());
        // __isContent__是由客户端前台代码来的标记
        boolean contentMode = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "__isContent__")).booleanValue();
        
        // In content mode the value is a single widget name; otherwise it is parsed as a JSON
        // array of names.
        String widgetName = WebUtils.getHTTPRequestParameter(req, "__widgetname__");
        // This path returns first, so __chartsourcename__ is ignored whenever __widgetname__ is
        // also present.
        if (StringUtils.isNotEmpty(widgetName)) {
            JSONObject jo = contentMode ? FormConfig.getInstance()
                    .dealWithWidgetData(form.getWidgetByName(widgetName), ca)
                    : FormConfig.getInstance().dealWithWidgetData(form, new JSONArray(widgetName), ca);
            
            writer.print(jo);
            writer.flush();        
            writer.close();
            return ;
		}
        
        String chartSourceName = WebUtils.getHTTPRequestParameter(req, "__chartsourcename__");
		if (StringUtils.isNotEmpty(chartSourceName)) {
			

			Widget widget = form.getWidgetByName(chartSourceName);
			// A widget that is not a chart editor gets no output, but the method still returns
			// here.
			if (widget instanceof BaseChartEditor) {
				
				// Any failure while reading __chartsize__ is swallowed. Because width is assigned
				// before height is read, the result keeps the defaults of 100 or whatever was read
				// before the failure.
				int width = WIDTH;
				int height = HEIGHT;
				try{
					JSONObject size = new JSONObject (WebUtils.getHTTPRequestParameter(req,"__chartsize__"));
					width = size.getInt("width");
					height = size.getInt("height");
				}catch(Exception e){													
				}
				
				Repository repo = new RepositoryDeal(req,session,96);
				JSONObject jo = ((BaseChartEditor)widget).createJSONConfig2Show(width,height, repo, ca);
		        
		        writer.print(jo);
		        writer.flush();        
		        writer.close();
			}
			
			return ;
		}
        
	}
    
}
