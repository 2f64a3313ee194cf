/*
 * Returns a table's field details for relation setup as JSON. Unlike the general field lookup,
 * only the named package is searched and no table is created as a fallback. The Excel column
 * mapping for the connection, schema, table and link key is still added when present.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.db.FieldExcelColumn;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetRelationFieldsInTableAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_fields_4_relation_in_table";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String packageName = WebUtils.getHTTPRequestParameter(req,
				"package_name");
		String connectionName = WebUtils.getHTTPRequestParameter(req,
				"connection_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String dbLink = WebUtils.getHTTPRequestParameter(req,"dbLink");
		// The package lookup uses only connection, schema and table; dbLink serves solely to build
		// the Excel mapping key below.
		BIBusiTable table = BIBaseDataUtils
				.getTableByPackageNameAndConnectionNameAndTableName(
						packageName, connectionName, schemaName, tableName);
		JSONObject json;
		if (table != null) {
			json = table.asJsonWithFieldDetailInfor(packageName, connectionName, true, true);
		} else {
			json = new JSONObject();
			json.put("fields", new JSONObject());
		}
		BITableKey tableKey = new BITableKey(connectionName,schemaName, tableName,dbLink);
		FieldExcelColumn fieldExcelColumn = BIConnectionManager.getInstance().getFieldExcelColumn(tableKey);
		// hasExcel and excelMap are written only when a mapping exists for the key.
		if(null != fieldExcelColumn){
			json.put("hasExcel", true);
			json.put("excelMap", fieldExcelColumn.createJSON());
		}
		WebUtils.printAsJSON(res, json);
	}

}
