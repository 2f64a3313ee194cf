/*
 * Handles the "add_mining_table" command. It builds a mining table from the JSON text in the
 * "table" parameter and adds it to the data-source manager.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.data.db.MiningTable;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddMiningTableAction extends AbstractCmdAction {

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String table_grammar = WebUtils.getHTTPRequestParameter(req, "table");
		JSONObject jo = new JSONObject(table_grammar);
		MiningTable table = new MiningTable();
		// Parsing has to come first, because the manager key is the table name carried inside the
		// JSON, not a separate request parameter.
		table.parseJSON(jo);
		String tableName = table.getTableName();
		BIDataSourceManager.getInstance().addMiningTable(tableName, table);
	}

	@Override
	public String getCMD() {
		return "add_mining_table";
	}

}
