/*
 * Searches a starting table and the tables linked to it for a keyword, for the detail tree widget.
 * The table_infor JSON gives the starting table key; that business table is matched by its view
 * name and getPYName, and its fields are searched into the shared fields and matchFields arrays.
 * The keys reached through analysisUseGetAllKeysByTargets are then walked, and each new table key
 * is handled once in the same way. The result is one JSON object with tables, mainTables, fields,
 * matchTables and matchFields.
 */
package com.fr.bi.web.action;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询明细树面板是否包含关键字字段
 */
public class SearchFieldsDetailTreeAction extends AbstractBIAction {

	@Override
	public String getCMD() {
		return "search_fields_4_detail_tree_widget";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor) throws Exception {
		String tableInfor = WebUtils.getHTTPRequestParameter(req, "table_infor");
		String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
		// A missing keyword becomes the empty string, which indexOf finds at position 0, so every
		// table and field name matches.
		if(keyword != null){
			keyword = keyword.toUpperCase();
		} else {
			keyword = "";
		}
		JSONObject jo = new JSONObject(tableInfor);
		// schema_name and dbLink are optional and become null; connection_name and table_name must
		// be present or getString throws.
		BITableKey tk = new BITableKey(
				jo.getString("connection_name"),
				jo.has("schema_name") ? jo.getString("schema_name") : null,
				jo.getString("table_name"),
				jo.has("dbLink") ? jo.getString("dbLink") : null);
		
		// Holds every table key already searched, so a table reached through several fields is
		// searched only once; contains relies on BITableKey equality.
		List<BITableKey> tableList = new ArrayList<BITableKey>();
		List<JSONObject> tablesList = new ArrayList<JSONObject>();
		
		ArrayList<BITableKey> mainTableList = new ArrayList<BITableKey>();//主表
		List<JSONObject> matchTablesList = new ArrayList<JSONObject>();
		
		JSONArray fields = new JSONArray();
		JSONArray matchFields = new JSONArray();
		
		BIBusiTable originalTable = BIBusiTable.createByConnectionNameAndTableName(tk.getDbName(), tk.getSchema(), tk.getTableName() , tk.getDBLink());
		if(originalTable.getName4View(tk.getDbName()).toUpperCase().indexOf(keyword) >= 0 || originalTable.getPYName(tk.getDbName()).toUpperCase().indexOf(keyword) >= 0){
			tablesList.add(originalTable.asJsonWithTableSummaryInfor("", tk.getDbName()).put("isMainTable", false));
			// Names that equal the keyword after upper-casing also go to matchTables; this exact
			// check is made for the starting table only.
			if(ComparatorUtils.equals(originalTable.getName4View(tk.getDbName()).toUpperCase(), keyword) || ComparatorUtils.equals(originalTable.getPYName(tk.getDbName()).toUpperCase(), keyword)){
				matchTablesList.add(originalTable.asJsonWithTableSummaryInfor("", tk.getDbName()).put("isMainTable", false));
			}
		}
		
		// The field results of every table searched accumulate in the same fields and matchFields
		// arrays.
		originalTable.search4MatchedFieldViewName(IndexUtils.getTableTranslater2(tk.getDbName(), tk.getSchema(), tk.getTableName()), fields, matchFields, keyword, "", tk.getDbName(), false);
		tableList.add(tk);// 保存最先上传的table
		
		// Each set holds field definitions, and createKey gives the table each field belongs to.
		for(Iterator<Set<BIAbstractFieldDefine>> it = BIConnectionManager.getInstance().analysisUseGetAllKeysByTargets(tableList).iterator(); it.hasNext();){
			Set<BIAbstractFieldDefine> set = it.next();
			for (Iterator<BIAbstractFieldDefine> iterator = set.iterator(); iterator.hasNext();) {
				BIAbstractFieldDefine field = iterator.next();
				BITableKey key = field.createKey();
				if(!tableList.contains(key)){
					tableList.add(key);
					BIBusiTable table = BIBusiTable.createByConnectionNameAndTableName(key.getDbName(), key.getSchema(), key.getTableName() , key.getDBLink());
					if(table.getName4View(key.getDbName()).toUpperCase().indexOf(keyword) >= 0 || table.getPYName(key.getDbName()).toUpperCase().indexOf(keyword) >= 0){
						tablesList.add(table.asJsonWithTableSummaryInfor("", key.getDbName()).put("isMainTable", false));
					}
					table.search4MatchedFieldViewName(IndexUtils.getTableTranslater2(key.getDbName(), key.getSchema(), key.getTableName()), fields, matchFields, keyword, "", key.getDbName(), false);
				}
			}
		}
		
		WebUtils.printAsJSON(res, new JSONObject().put("tables", tablesList).put("mainTables", mainTableList).put("fields", fields).put("matchTables", matchTablesList).put("matchFields", matchFields));
	}

}
