/*
 * Lists the columns of a table for a picker, as a JSON array of objects holding a numbered label
 * and a zero-based index. With a datalink, the columns come from a select-all over
 * schema.tablename on that database. Without one, tablename names a server data set in
 * DatasourceManager. A blank tablename or a failed database read leaves the empty model, so the
 * reply is an empty array.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 给schema选择一张表后自动获得表里所有字段
 */
public class ADHOCDealTableColNamesAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "ac_tablecol_name";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONArray ja = new JSONArray();
		String db = WebUtils.getHTTPRequestParameter(req, "datalink");
		String schema = WebUtils.getHTTPRequestParameter(req, "schema");
		String tablename = WebUtils.getHTTPRequestParameter(req, "tablename");
		// Starting from the empty model turns a blank tablename or a caught database error into an
		// empty array rather than an error.
		DataModel dm = DataModel.EMPTY_DATAMODEL;
		if (StringUtils.isNotEmpty(tablename)) {
			if (StringUtils.isNotEmpty(db)) {
				Connection conn = null;
				try {
					Table table = new Table(schema, tablename);
					com.fr.data.impl.Connection dbc = DatasourceManager.getInstance().getConnection(db);
					conn = dbc.createConnection();
					// The connection serves only to pick the dialect that quotes the table name,
					// and the finally block closes it.
					Dialect dialect = DialectFactory.generateDialect(conn);
					DBTableData dbTableData = new DBTableData(dbc, "select * from " + dialect.table2SQL(table));
					dm = dbTableData.createDataModel(Calculator.createCalculator());
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					DBUtils.closeConnection(conn);
				}
			} else {
				// This branch has no catch, so an exception here propagates to the caller.
				dm = DatasourceManager.getInstance().getTableData(tablename).createDataModel(Calculator.createCalculator());
			}
		}
		try {
			int cols = dm.getColumnCount();
			for (int i = 0; i < cols; i++) {
				JSONObject jo = new JSONObject();
				String name = dm.getColumnName(i);
				// Example: column 0 named id gives text "1、id" and value 0.
				jo.put("text", (i + 1) + "、" + name);
				jo.put("value", i);
				ja.put(jo);
			}
		} finally {
			// The model is released in finally so its resources are freed even if reading a column
			// name throws.
			dm.release();
		}
		WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
	}
}
