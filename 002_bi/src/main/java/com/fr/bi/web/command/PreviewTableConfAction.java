/*
 * Answers "get_preview_table_conf" with up to previewRowLimit rows of one table, as JSON with
 * "field_names" and "data". When the cube version check passes, rows are read from the cube table
 * index using the client's field list. Otherwise the table is read live, after an ETL table has
 * been replaced by the key of its target table. A live read picks its source by connection name: a
 * named server dataset, a top-N SQL query built with the connection's dialect, or an empty
 * DBTableData for mining tables.
 */
package com.fr.bi.web.command;

import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.tabledatapackage.BIDataSource;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.base.TableData;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PreviewTableConfAction extends AbstractCmdAction {
	/**
	 * Caps the preview rows on both paths: in the cube read, in the generated SQL and in
	 * embedding.
	 */
	private static int previewRowLimit = 200;

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connection_name = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schema = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String table_name = WebUtils.getHTTPRequestParameter(req, "table_name");
		String dbLink = WebUtils.getHTTPRequestParameter(req, "dbLink");
		
		BITableKey key=new BITableKey(connection_name, schema, table_name, dbLink);
		// The index is fetched before the version check but is used only on the cube branch.
		TableIndex index = CubeQueryEngine.getInstance().getTableIndex(key);
		String tablePath = IndexUtils.getCubeTablePath(connection_name,schema, table_name, dbLink);
		if (CubeManager.getCubeManager().checkVersion(false, tablePath,connection_name,schema, table_name,dbLink,
				BIInterfaceAdapter.getBIBusiPackManager().getAllAnalysisUseBIPack())) {
			   // The column list comes from the request here, so this branch returns exactly the
			   // fields the client asked for.
			   String allFieldNames = WebUtils.getHTTPRequestParameter(req, "allFieldNames");
			   JSONArray field = new JSONArray(allFieldNames);
			   JSONArray data = IndexUtils.readRowsAsJson(field,index, previewRowLimit,null);
			   JSONObject jo = new JSONObject();
			   jo.put("field_names", field).put("data", data);
			   
		    	WebUtils.printAsString(res, jo.toString());
		        
		}else {
			// an ETL table is previewed through its target table
			if(connection_name.equals("__FR_BI_ETL__")){
				BIDataSource bos= BIDataSourceManager.getInstance().getETLTable(table_name).getTargetTable();
				connection_name =bos.getTableKey().getDbName();
				schema=bos.getTableKey().getSchema();
				String link=bos.getTableKey().getDBLink();
				table_name=bos.getTableKey().getTableName();
			}
 
			TableData tableData = new DBTableData();
			// server datasets are looked up by name, mining tables stay empty
			if (connection_name.equals("\u670d\u52a1\u5668\u6570\u636e\u96c6")) {
				tableData = DatasourceManager.getInstance().getTableData(table_name);
			} else if(!connection_name.equals("__FR_BI_MINING__")){
				Connection connection = DatasourceManager.getInstance()
						.getConnection(connection_name);
				// This raw connection is opened only to detect the dialect and is closed right
				// away. The query itself later runs through DBTableData on the configured
				// connection.
				java.sql.Connection rawConnection = connection.createConnection();
				Dialect dialect;
				try {
					dialect = DialectFactory.generateDialect(rawConnection);
				} finally {
					DBUtils.closeConnection(rawConnection);
				}
				Table viewTable = new Table(schema, table_name);
				String sql = dialect.getTopNRowSql(previewRowLimit, viewTable);
				tableData = new DBTableData(connection, sql);
			} 

			// The limit is passed to embedify and applied again by the min below. For example, a
			// 5-row table gives 5 rows, and a 10,000-row table gives 200.
			DataModel dm = EmbeddedTableData.embedify(tableData, null, previewRowLimit).createDataModel(null);
			int columnCount = dm.getColumnCount();
			int rowCount = Math.min(dm.getRowCount(), previewRowLimit);
			JSONArray field_names = new JSONArray();
			for (int i = 0; i < columnCount; i++) {
				field_names.put(dm.getColumnName(i));
			}
			JSONArray data = new JSONArray();
			for (int i = 0; i < rowCount; i++) {
				JSONArray jaIn = new JSONArray();
				for (int j = 0; j < columnCount; j++) {
					Object value = dm.getValueAt(i, j);
					// Null cells become empty strings and all other cells their toString text, so
					// each data row is a string array with columnCount entries.
					jaIn.put(value == null ? "" : value.toString());
				}
				data.put(jaIn);
			}
			JSONObject jo = new JSONObject();
			jo.put("field_names", field_names).put("data", data);
			WebUtils.printAsString(res, jo.toString());
		}

	}

	@Override
	public String getCMD() {
		return "get_preview_table_conf";
	}
}
