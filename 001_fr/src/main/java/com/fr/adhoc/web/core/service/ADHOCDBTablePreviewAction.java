/*
 * Renders a preview grid of a table or query on a connection registered in DatasourceManager. The
 * SQL is either the decrypted query parameter or, when no query is given, a select-all over
 * schema.tablename quoted by the connection's dialect. The grid is written straight to the
 * response writer. On errors the writer gets a grid with an error title and a message cell
 * instead, and the exception is logged.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.Decrypt;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表预览
 */
public class ADHOCDBTablePreviewAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "ac_dbtable_preivew";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String db = WebUtils.getHTTPRequestParameter(req, "datalink");
		String schema = WebUtils.getHTTPRequestParameter(req, "schema");
		String tablename = WebUtils.getHTTPRequestParameter(req, "tablename");
		String query = WebUtils.getHTTPRequestParameter(req, "query");
		// The query parameter arrives encrypted and is decrypted with a fixed key before it is
		// used as SQL.
		if (StringUtils.isNotEmpty(query)) {
			query = Decrypt.decrypt(query, "DECRYPT_KEY_PLACEHOLDER");
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		Connection conn = null;
		// Nothing is written unless a link name and either a table name or a query are present,
		// but the writer is still flushed and closed, giving an empty body.
		if (StringUtils.isNotEmpty(db) && (StringUtils.isNotEmpty(tablename) || StringUtils.isNotEmpty(query))) {
			try {
				com.fr.data.impl.Connection dbc = DatasourceManager.getInstance().getConnection(db);
				if(StringUtils.isEmpty(query)){
					Table table = new Table(schema, tablename);
					// A JDBC connection is opened only to choose the dialect that quotes the table
					// name. When a query is supplied, conn stays null.
					conn = dbc.createConnection();
					Dialect dialect = DialectFactory.generateDialect(conn);
					query = "select * from " + dialect.table2SQL(table);
				}
				DBTableData dbTableData = new DBTableData(dbc, query);
				writer.write(ReportUtils.tableDataToFlexgridObject4WebPreview(dbTableData, 100).toString());
			} catch (Exception e) {
				writer.write(new JSONObject().put("colModel", ReportUtils.getFlexgridPreviewErrorTitle())
						.put("content", "<table><tr><td>can't find tabledata:" + e.getMessage() + "<td></tr></table>")
						.toString());
				FRContext.getLogger().error(e.getMessage(), e);
			}finally{
				// Runs after both success and error, and conn is null here whenever a query was
				// supplied.
				DBUtils.closeConnection(conn);
			}
		}
		writer.flush();
		writer.close();
	}

}
