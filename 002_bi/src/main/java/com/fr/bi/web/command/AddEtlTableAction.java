/*
 * Handles the "add_etl_table" command. It parses the JSON text in the "table" request parameter
 * into an ETL table and registers that table with the data-source manager.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.data.db.ETLTable;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddEtlTableAction extends AbstractCmdAction {

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String table_grammar = WebUtils.getHTTPRequestParameter(req, "table");
		JSONObject jo = new JSONObject(table_grammar);
		ETLTable table = new ETLTable();
		// parseJSON has to run before getTableName, because the registration key is the name read
		// from the parsed JSON.
		table.parseJSON(jo);
		String tableName = table.getTableName();
		BIDataSourceManager.getInstance().addETLTable(tableName, table);
	}

	@Override
	public String getCMD() {
		return "add_etl_table";
	}

}
