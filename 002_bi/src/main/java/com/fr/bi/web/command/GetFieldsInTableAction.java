/*
 * Answers a request for a table's field details as JSON. The table is first looked up in the named
 * package, then in the first package the cube manager lists for the same connection, schema, table
 * and link key. If both fail, it is created from those four values. The package name finally used
 * is the one passed to the JSON conversion. The Excel column mapping for the table key is added
 * when the connection manager has one.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.db.FieldExcelColumn;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFieldsInTableAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_fields_in_table";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
		String connectionName = WebUtils
				.getHTTPRequestParameter(req, "connection_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
        String isRefresh = WebUtils.getHTTPRequestParameter(req, "isRefresh");
		String dbLink = WebUtils.getHTTPRequestParameter(req, "dbLink");
		// 先按数据包查找表，找不到则取 cube 中包含该表的第一个数据包查找，仍找不到则新建
		BIBusiTable table = BIBaseDataUtils
				.getTableByPackageNameAndConnectionNameAndTableName(packageName,
						connectionName, schemaName, tableName);
		if (table == null) {
			Iterator<String> pit = CubeManager.getCubeManager()
					.getPackageNameIterator(new BITableKey(connectionName,schemaName, tableName,dbLink));
			// Only the first package from the iterator is tried, and the package name is replaced
			// even if that lookup also fails.
			if(pit.hasNext()){
				packageName = pit.next();
				table = BIBaseDataUtils
						.getTableByPackageNameAndConnectionNameAndTableName(packageName,
								connectionName, schemaName, tableName);
			}
			if(table == null){
				table = BIBusiTable.createByConnectionNameAndTableName(connectionName, schemaName, tableName,dbLink);
			}
		}
		JSONObject json = table.asJsonWithFieldDetailInfor4BIConfigure(packageName, connectionName,
                !StringUtils.isEmpty(isRefresh));
		BITableKey tableKey = new BITableKey(connectionName,schemaName, tableName,dbLink);
		FieldExcelColumn fieldExcelColumn = BIConnectionManager.getInstance().getFieldExcelColumn(tableKey);
		// hasExcel and excelMap are written only when a mapping exists; otherwise both keys are
		// absent from the reply.
		if(null != fieldExcelColumn){
			json.put("hasExcel", true);
			json.put("excelMap", fieldExcelColumn.createJSON());
		}
		WebUtils.printAsJSON(res, json);
	}
}
