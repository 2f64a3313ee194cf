/*
 * Answers "get_table_string_field" with a JSON array of the string columns of the table described
 * by the "table" JSON. The description is parsed into a BITableField and turned into a data
 * source. Each column of the source's base table is wrapped as a BIDataColumn with a type derived
 * from its SQL type, and only those of type 1 are sent.
 */
package com.fr.bi.web.command;

import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.BITableField;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BIAbstractDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TableStringFieldAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_table_string_field";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String table = WebUtils.getHTTPRequestParameter(req, "table");
		JSONObject table_json = new JSONObject(table);
		BITableField tf = new BITableField();
		tf.parseJSON(table_json);
		BIAbstractDataSource source = (BIAbstractDataSource) BIAbstractDataSource.createBIDataSource(tf);
		BITable biTable = source.getBaseBITable();
		JSONArray stringFieldArray = new JSONArray();
		// When the source has no base table, the reply is an empty array.
		if(biTable!=null){
			Iterator<BIColumn> it = biTable.getBIColumnIterator();
			while(it.hasNext()){
			    BIColumn column = it.next();
			    // The database name, schema and table name come from the parsed request; only the
			    // column name, type and size come from the column itself.
			    BIDataColumn biColumn =new BIDataColumn (tf.getDbName(),tf.getSchema(),tf.getTableName(),column.getColumnName(),BIDataUtils.checkColumnClassTypeFromSQL(column.getType()),column.getColumnSize());
				// type 1 marks a string column
				if(biColumn.getType()==1){
					stringFieldArray.put(biColumn.createJSON());
				}
			  
			}						
		}
		WebUtils.printAsJSON(res, stringFieldArray);
	}

}
