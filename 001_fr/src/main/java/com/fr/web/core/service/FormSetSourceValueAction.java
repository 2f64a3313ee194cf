/*
 * Writes submitted values back into a form's data set for the set_source_value command. This
 * happens only when tableDataSourceName names a data set of the session's form and its data model
 * is a FormSubmitJob. In that case each cell is filled from the request and the job is stored;
 * otherwise nothing changes.
 */
package com.fr.web.core.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.form.main.Form;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.platform.dataModel.FormSubmitJob;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改源值
 */
public class FormSetSourceValueAction implements ActionCMD {
	
	
	public String getCMD(){
		return "set_source_value";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
	throws Exception {
		String tableDataName = WebUtils.getHTTPRequestParameter(req, "tableDataSourceName");
		if (tableDataName != null) {//有数据集名
			FormSessionIDInfor sessionIDInfo = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
			Form form = sessionIDInfo.getForm2Show();
			TableData td = form.getTableData(tableDataName);
			if (td != null) {
				Calculator ca = Calculator.createCalculator();
				NameSpace req_ns = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req));
				ca.pushNameSpace(req_ns);
				DataModel dm = td.createDataModel(ca);
				if (dm instanceof FormSubmitJob) {
					for (int i = 0; i < dm.getRowCount(); i++) {
						for (int j = 0; j < dm.getColumnCount(); j++) {
							// The parameter name is the data set name, a dot and the column name,
							// with no row part, so every row of a column gets the same value; e.g.
							// data set t with column name reads t.name.
							String value = WebUtils.getHTTPRequestParameter(req, tableDataName + "." + dm.getColumnName(j));
							((FormSubmitJob)dm).setValueAt(i, j, value);
						}
					}
					((FormSubmitJob)dm).store();
				}
			}
		}
		WebUtils.getHTTPRequestParameter(req, "StoreWidgetName");
	}
}
