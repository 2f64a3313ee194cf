/*
 * Handles "import_db_table_connection". For each entry of the JSON array in "tables", it imports
 * the database relations of the named table through the connection manager. It then saves the
 * connection manager as a resource and replies with the number of translated table names. One JDBC
 * connection is opened per connection name and shared by every entry with that name. All of them
 * are closed in the finally block.
 */
package com.fr.bi.web.command;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportDbTableConnectionAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "import_db_table_connection";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        
		String tablesString = WebUtils.getHTTPRequestParameter(req, "tables");
		Map<String, Connection> dbConnections=new HashMap<String, Connection>();
		JSONArray ja=new JSONArray(tablesString);		
		// The counter is reset first so that the number in the reply covers only the tables of
		// this request.
		BIDataUtils.resetTranslationCount();
		try{
			for(int i=0;i<ja.length();i++){
				JSONObject jo=ja.getJSONObject(i);
				String tableName = jo.getString("table_name");
				String db_name = jo.getString("connection_name");			
				// schema_name and dbLink are optional and are passed on as null when absent.
				String schema = jo.has("schema_name") ? jo.getString("schema_name") : null;
				 String dbLink = jo.has("dbLink") ? jo.getString("dbLink") : null;
				if(!dbConnections.containsKey(db_name)){
					dbConnections.put(db_name, DatasourceManager.getInstance().getConnection(db_name).createConnection());
				}
				Connection con=dbConnections.get(db_name);			
				BIConnectionManager.getInstance().settingUseImportDBRelationByTableName(con, db_name, schema, tableName,dbLink);			
			}
			// The save runs only after every entry succeeded. A failing entry skips it, but the
			// opened connections are still closed.
			FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		} finally {
			Iterator<String> connectionNames=dbConnections.keySet().iterator();
			while(connectionNames.hasNext()){
				String name=connectionNames.next();
				DBUtils.closeConnection(dbConnections.get(name));
			}
		}
		
		JSONObject jo=new JSONObject();
		jo.put("import_table_relation_count", BIDataUtils.getTableNameTranslatedCount());
		WebUtils.printAsJSON(res, jo);		
	}

	

}
