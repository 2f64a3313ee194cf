/*
 * Answers "test_data_link_name" by testing the configured connection whose name equals the "name"
 * parameter. It replies with "success" set to true or false.
 */
package com.fr.bi.web.command;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestDataLinkAction extends  AbstractCmdAction {

	@Override
	protected void actionCMDPrivilegePassed(
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		String dataLinkName = WebUtils.getHTTPRequestParameter(req, "name");
		DatasourceManager dbManager = DatasourceManager.getInstance();
		Iterator<String> connectionNamesIt = dbManager.getConnectionNameIterator();
		// This new, unconfigured connection is what gets tested when no name matches or when the
		// matching connection is not a JDBCDatabaseConnection.
		JDBCDatabaseConnection connection = new JDBCDatabaseConnection();

		while(connectionNamesIt.hasNext()){
			String temp = connectionNamesIt.next();
			if(dataLinkName.equals(temp)){
                if(dbManager.getConnection(temp) instanceof JDBCDatabaseConnection){
                	connection = (JDBCDatabaseConnection)dbManager.getConnection(temp);
                }
			}
		}
		JSONObject jo = new JSONObject();
		try {
			connection.testConnection();
			jo.put("success", true);
		} catch(Exception e1) {
			FRContext.getLogger().errorWithServerLevel(e1.getMessage(), e1);
			jo.put("success", false);
		}
		WebUtils.printAsString(res, jo.toString());
	}

	@Override
	public String getCMD() {
		return "test_data_link_name";
	}

}
