/*
 * Represents one database table inside a business package, identified by connection name, schema,
 * table name and dbLink, with an ordered map from field name to BIBusiField that records each
 * field's type and whether it may join analysis. The map is filled lazily from the database
 * through BIAbstractDataSource, keeping existing usability flags by name, and is persisted through
 * writeXML and readXML. The JSON builders read column lists from the cube TableIndex rather than
 * from the map, and use the map only through isFieldUsable to filter them. Columns are sorted by
 * type code, 0 for numbers, 1 for strings and 3 for dates. Identity in equals and hashCode ignores
 * case and the field map.
 */
package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldIsometricUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BIAbstractDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务包中的表
 */
public class BIBusiTable implements XMLable {

	private static final long serialVersionUID = 5066669696811759639L;
	/**
	 * Element name written by writeXML; readXML does not check it and reads only BIBusiField
	 * children.
	 */
	public static final String XML_TAG = "BIBusiTable";
    //当前所选的表的链接名
    private String connectionName;

    //当前所选的表名
    private String tableName = "";
    /**
     * One of the four parts of the table's identity; null by default and also read back as null
     * when the XML attribute is absent.
     */
    private String dbLink = null;
    // 表中的字段
    private Map<String, BIBusiField> fields = new LinkedHashMap<String, BIBusiField>();

    /**
     * May be null (readXML defaults it to null); hashCode and equals treat a null schema as its
     * own value.
     */
    private String schemaName;
    /**
     * Cached pinyin of the translated table name; transient, so it is not part of Java
     * serialization and is recomputed after deserialization.
     */
    private transient String pyHeadName;
    /**
     * Cached pinyin of the raw table name, filled by getPYFieldName.
     */
    private transient String pyFieldHeadName;

    public String getConnectionName() {
        return connectionName;
    }

    /**
     * The cache is filled on the first call only, so later calls return that value even when
     * passed a different connName.
     */
    public String getPYName(String connName) {
        if (pyHeadName == null) {
            pyHeadName = PinyinHelper.getShortPinyin(this.getName4View(connName));
        }
        return pyHeadName;
    }

    public String getPYFieldName() {
        if (pyFieldHeadName == null) {
            pyFieldHeadName = PinyinHelper.getShortPinyin(this.getName());
        }
        return pyFieldHeadName;
    }

    /**
     * The new table starts with an empty field map; it is filled on the first getFieldsIterator or
     * on a type lookup for an unknown field.
     */
    public static BIBusiTable createByConnectionNameAndTableName(String connectionName, String schemaName, String tableName, String dbLink) {
        BIBusiTable ret = new BIBusiTable();
        ret.connectionName = connectionName;
        ret.schemaName = schemaName;
        ret.tableName = tableName;
        ret.dbLink = dbLink;
        return ret;
    }

    /**
     * 获取当前字段的类型
     *
     * @param fieldName
     * @return
     */
    public int getBusiTableFieldType(String fieldName) {
        // A name missing from the map causes a full reload from the database on every such call.
        // The method returns -1 when the name is still absent afterwards or when the reload
        // failed.
        if (!fields.containsKey(fieldName)) {
            refreshFields();
        }
        BIBusiField field = fields.get(fieldName);
        if (field != null) {
            return field.getFieldType();
        }
        return -1;
    }

    public Iterator<Map.Entry<String, BIBusiField>> getFieldsIterator() {
        // An empty map is treated as not yet loaded; if the reload fails, the iterator is simply
        // empty.
        if (fields.isEmpty()) {
            refreshFields();
        }
        return fields.entrySet().iterator();
    }

    public void refreshFields() {
        try {
			// On any exception the assignment does not happen, so the previous map stays in place
			// and only the stack trace is printed.
			fields = synchronousFieldsInforFromDB();
		} catch (Exception e) {
			e.printStackTrace();

		}
    }

    /**
     * Builds a fresh ordered map from the base table's columns, mapping each SQL type to a Java
     * class and then to a BI column type. Usability is carried over by field name, and new fields
     * start usable. Example: the current map has AMOUNT marked unusable and the database returns
     * AMOUNT and PRICE, so the result is AMOUNT false and PRICE true; fields that no longer exist
     * in the database are dropped.
     */
    private Map<String, BIBusiField> synchronousFieldsInforFromDB() throws Exception {
        Map<String, BIBusiField> ret = new LinkedHashMap<String, BIBusiField>();
        BITable table = BIAbstractDataSource.createBIDataSource(new BITableKey(connectionName, schemaName, tableName, dbLink)).getBaseBITable();
		// A missing base table is reported as a bare Exception, which callers either print
		// (refreshFields) or propagate.
		if (table == null) {
			throw new Exception();
		}
        List<BIBusiField> busiFields = new ArrayList<BIBusiField>();
        int columnLength = table.getBIColumnLength();
        for (int i = 0; i < columnLength; i++) {
            BIColumn col = table.getBIColumn(i);
            busiFields.add(new BIBusiField(col.getColumnName(), BIDataUtils.checkColumnTypeFromClass(BIDataUtils.checkColumnClassTypeFromSQL(col.getType()))));
        }
        // Second pass reads the current map before it is replaced, which is why the merge happens
        // here and not in the caller.
        for (BIBusiField field : busiFields) {
            String fieldName = field.getFieldName();
            BIBusiField bBF = fields.get(fieldName);
            field.setUsable(bBF != null ? bBF.isUsable() : true);
            ret.put(fieldName, field);
        }
        return ret;
    }

    /**
     * The flag chooses the settings-side relation store (true) or the analysis-side store (false).
     * The method returns true when any added field definition of this table carries the given
     * name.
     */
    private boolean isFieldRelation(String fieldName, boolean flag) {
        BIAbstractFieldDefine[] fieldRelations;
        if (flag) {
            fieldRelations = BIConnectionManager.getInstance().settingUseGetFieldRelation().getAllAddedField(connectionName, schemaName, tableName, dbLink);
        } else {
            fieldRelations = BIConnectionManager.getInstance().analysisUseGetFieldRelation().getAllAddedField(connectionName, schemaName, tableName, dbLink);
        }
        for (int i = 0; i < fieldRelations.length; i++) {
            if (ComparatorUtils.equals(fieldRelations[i].getFieldName(), fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an empty map nothing is filtered and every name counts as usable. A known field returns
     * its own flag. An unknown name counts as usable only when it is an added field in the
     * relation store chosen by check.
     */
    private boolean isFieldUsable(String fieldName, boolean check) {
        if (fields.isEmpty()) {
            return true;
        }
        BIBusiField bBF = fields.get(fieldName);
        if (bBF != null) {
            return bBF.isUsable();
        }
        return isFieldRelation(fieldName, check);
    }

    /**
     * Names not in the map are ignored silently.
     */
    private void setFieldUsability(String fieldName, boolean usability) {
        BIBusiField bBF = fields.get(fieldName);
        if (bBF != null) {
            bBF.setUsable(usability);
        }
    }

    /**
     * Snapshot of the map's values in insertion order, that is, column order from the last load or
     * XML read.
     */
    private BIBusiField[] getFieldsArray() {
        java.util.List<BIBusiField> ls = new ArrayList<BIBusiField>();
        Iterator keyite = fields.keySet().iterator();
        while(keyite.hasNext()){
        	 ls.add( fields.get(keyite.next()));
        }
        return ls.toArray(new BIBusiField[ls.size()]);
    }


    public String getSchema() {
        return schemaName;
    }

    public String getName() {
        return tableName;
    }

    /**
     * 返回表的显示名，没有翻译时返回表名
     *
     * @param connName
     * @return
     */
    public String getName4View(String connName) {
        //用的是connection的表名翻译
        String tname = IndexUtils.getTableTranslater2(connName, schemaName, tableName).translateTableName(schemaName, tableName);
        // Falls back to the raw table name when the translation is null or empty.
        return tname!=null&&!tname.isEmpty()?tname:tableName;
    }


    public JSONObject asJsonWithTableInfor(String packageName, String connName) throws JSONException {
        // Uses the pinyin of the raw table name, whereas asJsonWithTableSummaryInfor uses the
        // pinyin of the translated view name.
        String pyName = this.getPYFieldName();
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        return new JSONObject()
                .put("package_name", packageName)
                .put("connection_name", connName)
                .put("table_name", tableName)
                .put("schema_name", schemaName)
                .put("table_name_text", t.translateTableName(schemaName, tableName))
                .put("dbLink", dbLink)
                .put("py", pyName);
    }

    public JSONObject asJsonWithTableSummaryInfor(String packageName, String connName) throws JSONException {
        String pyName = this.getPYName(connName);
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        return new JSONObject()
                .put("package_name", packageName)
                .put("connection_name", connName)
                .put("table_name", tableName)
                .put("schema_name", schemaName)
                .put("table_name_text", t.translateTableName(schemaName, tableName))
                .put("dbLink", dbLink)
                .put("py", pyName);
    }

    public JSONObject asJsonWithTableRelations(String packageName, String connName) throws Exception {
        // Entries from the foreign iterator go to foreign_array and entries from the import
        // iterator go to primary_array; each entry holds the primary-key side and the foreign-key
        // side of one relation.
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        JSONObject jo = new JSONObject().put("package_name", packageName)
                .put("connection_name", connName)
                .put("table_name", tableName)
                .put("schema_name", schemaName)
                .put("dbLink", dbLink)
                .put("table_name_text", t.translateTableName(schemaName, tableName));

        JSONArray foreignArray = new JSONArray();
        JSONArray primaryArray = new JSONArray();
        Iterator<BITableRelation> foreignIte = BIConnectionManager.getInstance()
                .analysisUseGetForeignConnectionIterator(connName, schemaName, tableName, dbLink);
        Iterator<BITableRelation> importIte = BIConnectionManager.getInstance()
                .analysisUseGetImportConnectionIterator(connName, schemaName, tableName, dbLink);
        while (foreignIte.hasNext()) {
            JSONObject jo_t = new JSONObject();
            BITableRelation relation = foreignIte.next();
            jo_t.put("primary", relation.asJsonOfPrimaryKeyField());
            jo_t.put("foreign", relation.asJsonOfForeignKeyField());
            foreignArray.put(jo_t);
        }

        while (importIte.hasNext()) {
            JSONObject jo_t = new JSONObject();
            BITableRelation relation = importIte.next();
            jo_t.put("primary", relation.asJsonOfPrimaryKeyField());
            jo_t.put("foreign", relation.asJsonOfForeignKeyField());
            primaryArray.put(jo_t);
        }
        jo.put("foreign_array", foreignArray);
        jo.put("primary_array", primaryArray);
        return jo;
    }

    public JSONObject asJson4DimensionFieldPicker(String packageName) throws Exception {
        // Only the first package name the cube manager lists for this table key is used; it stays
        // null when there is none.
        Iterator<String> ite = CubeManager.getCubeManager().getPackageNameIterator(new BITableKey(connectionName, schemaName, tableName, dbLink));
        String pn = null;
        if (ite.hasNext()) {
            pn = ite.next();
        }
        // Unlike the other builders, this one uses the table's own connection name instead of a
        // caller-supplied one.
        String connName = connectionName;
        BITableTranslater t = BIConnectionManager.getInstance().getTableTranslater(connName, schemaName, tableName);
        BIDataColumn[] cols = CubeQueryEngine.getInstance().getTableIndexByKey(connName, schemaName, tableName, dbLink).getColumn();
        JSONObject ret = new JSONObject();
        ret.put("table_name", tableName);
        ret.put("table_name_text", t.translateTableName(schemaName, tableName));
        // Schema and dbLink are left out of the result when null, while the other builders put
        // them unconditionally.
        if (schemaName != null) {
            ret.put("schema_name", schemaName);
        }
        if (dbLink != null) {
            ret.put("dbLink", dbLink);
        }
        JSONObject fieldObject = new JSONObject();
        ret.put("fields", fieldObject);
        JSONArray nm = new JSONArray();
        JSONArray st = new JSONArray();
        JSONArray dt = new JSONArray();
        // Buckets are keyed by the type code as a string; columns whose type is not 0, 1 or 3
        // appear in none of them.
        fieldObject.put(String.valueOf(1), st);
        fieldObject.put(String.valueOf(0), nm);
        fieldObject.put(String.valueOf(3), dt);

        Iterator<BITableRelation> frite = BIConnectionManager.getInstance().analysisUseGetForeignConnectionIterator(connectionName, schemaName, tableName, dbLink);
        JSONArray forenArray = new JSONArray();
        while (frite.hasNext()) {
            JSONObject fjo = new JSONObject();
            BITableRelation relation = frite.next();
            fjo.put("primary", relation.asJsonOfPrimaryKeyField());
            fjo.put("foreign", relation.asJsonOfForeignKeyField());
            forenArray.put(fjo);
        }
        ret.put("foreign_relations", forenArray);
        for (BIDataColumn col : cols) {
            // false selects the analysis-side relation store for names not in the field map.
            if (isFieldUsable(col.getFieldName(), false)) {
                JSONObject c_jo = col.createJSON().put("package_name", pn);
                if(col.getType()==0){
                    nm.put(c_jo);
                }else if(col.getType()==1){
                    st.put(c_jo);
                }else if(col.getType()==3){
                    dt.put(c_jo);
                }
            }
        }
        return ret;
    }

    /**
     * @param packageName
     * @param connName
     * @param ignoreFieldUsability 为true时不判断fields中field(当前表)的usability
     * @return
     */
    public JSONObject asJsonWithFieldDetailInfor(String packageName, String connName, boolean ignoreFieldUsability, boolean flag) throws Exception {
        // Uses the caller's connName for the index and translation. When ignoreFieldUsability is
        // true every column of the index is listed; otherwise flag chooses which relation store
        // decides names that are not in the field map.
        TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndexByKey(connName, schemaName, tableName, dbLink);
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        BIDataColumn[] columns = tableIndex.getColumn();
        JSONObject ret = new JSONObject();
        ret.put("table_name", tableName);
        ret.put("table_name_text", t.translateTableName(schemaName, tableName));
        ret.put("schema_name", schemaName)
          .put("dbLink", dbLink);
        JSONObject fieldObject = new JSONObject();
        ret.put("fields", fieldObject);
        JSONArray nm = new JSONArray();
        JSONArray st = new JSONArray();
        JSONArray dt = new JSONArray();
        fieldObject.put(String.valueOf(1), st);
        fieldObject.put(String.valueOf(0), nm);
        fieldObject.put(String.valueOf(3), dt);
        for (int i = 0, len = columns.length; i < len; i++) {
            BIDataColumn col = columns[i];
            // The short-circuit skips the usability lookup entirely when usability is ignored.
            if (ignoreFieldUsability || isFieldUsable(columns[i].getFieldName(), flag)) {
                if (col.getType() == 0) {
                    nm.put(col.createJSON().put("package_name", packageName));
                } else if (col.getType() == 1) {
                    st.put(col.createJSON().put("package_name", packageName));
                } else if (col.getType() == 3) {
                    dt.put(col.createJSON().put("package_name", packageName));
                }
            }
        }
        return ret;
    }

    private boolean judgeList(List ls1, List ls2, List ls3) {
        // True when at least one of the three lists received a column.
        return !ls1.isEmpty() || !ls2.isEmpty() || !ls3.isEmpty();
    }

    public void search4MatchedFieldViewName(BITableTranslater tabletranslater, JSONArray jsonArray, JSONArray fieldsArray, String filterString, String packageNm, String connName, boolean isMainTable) throws Exception {
        // Matching compares filterString with the uppercased view name and pinyin, so the caller
        // must pass it uppercased. A substring hit puts the column into its type list, and an
        // exact hit also adds it to fieldsArray. Example: filter SAL matches the view name Sales
        // by substring, but only a view name or pinyin equal to sal would also go into
        // fieldsArray.
        List nmJa = new ArrayList();
        List dtJa = new ArrayList();
        List stJa = new ArrayList();
        TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndexByKey(connName, schemaName, tableName, dbLink);
        BIDataColumn[] columns = tableIndex.getColumn();
        for (BIDataColumn col : columns) {
            String fieldViews = col.getFieldName4View(tabletranslater);
            String fieldPyFi = col.getPYName(tabletranslater);
            if (fieldViews.toUpperCase().indexOf(filterString) >= 0 || fieldPyFi.toUpperCase().indexOf(filterString) >= 0) {//如果字段名或拼音匹配搜索条件
                if (isFieldUsable(col.getFieldName(), false)) {
                    if (ComparatorUtils.equals(fieldViews.toUpperCase(), filterString) || ComparatorUtils.equals(fieldPyFi.toUpperCase(), filterString)) {
                        // Both shared arrays are locked before writing, so several tables can be
                        // searched concurrently into the same result arrays.
                        synchronized (fieldsArray) {
                            fieldsArray.put(col.createJSON().put("package_name", packageNm));
                        }
                    }
                    // Columns of any other type code are matched but not collected.
                    switch (col.getType()) {
                        case 0:
                            nmJa.add(col.createJSON().put("package_name", packageNm));break;
                        case 1:
                            stJa.add(col.createJSON().put("package_name", packageNm));break;
                        case 3:
                            dtJa.add(col.createJSON().put("package_name", packageNm));break;
                    }
                } 
            }
        }
        // The table's summary entry is added only when at least one usable column matched.
        if (judgeList(nmJa, dtJa, stJa)) {
            synchronized (jsonArray) {
                jsonArray.put(asJsonWithTableSummaryInfor(packageNm, connName).put("isMainTable",isMainTable).put("numbers", nmJa).put("dates", dtJa).put("strings", stJa));
            }
        }
    }

    /**
     * 返回表中所有可用的数值字段
     *
     * @param packageName
     * @param connName
     * @return
     * @throws JSONException
     * @throws Exception
     */
    public JSONObject asJSONWithAllTargets(String packageName, String connName) throws JSONException, Exception {
        // Collects only usable columns of type 0, the numeric ones.
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        JSONObject ob = new JSONObject();
        ob.put("package_name", packageName);
        ob.put("connection_name", connName);
        ob.put("schema_name", schemaName);
        ob.put("table_name", tableName);
        ob.put("table_name_text", t.translateTableName(schemaName, tableName));
        ob.put("dbLink", dbLink);
        JSONArray fields = new JSONArray();
        ob.put("fields", fields);
        TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndexByKey(connName, schemaName, tableName, dbLink);
        BIDataColumn[] columns = tableIndex.getColumn();
        for (int i = 0, len = columns.length; i < len; i++) {
            BIDataColumn col = columns[i];
            if (isFieldUsable(col.getFieldName(), false) && (col.getType() == 0)) {
                fields.put(col.createJSON().put("package_name", packageName));
            }
        }
        return ob;
    }

    public JSONObject asJSONWithAllDimesions(String packageName, String connName) throws Exception {
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        JSONObject ob = new JSONObject();
        ob.put("package_name", packageName);
        ob.put("connection_name", connName);
        ob.put("schema_name", schemaName);
        ob.put("table_name", tableName);
        ob.put("table_name_text", t.translateTableName(schemaName, tableName));
        ob.put("dbLink", dbLink);
        JSONArray fields = new JSONArray();
        ob.put("fields", fields);
        TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndexByKey(connName, schemaName, tableName, dbLink);
        BIDataColumn[] columns = tableIndex.getColumn();
        for (int i = 0, len = columns.length; i < len; i++) {
            BIDataColumn col = columns[i];
            // Keeps every usable non-numeric column, so any type code other than 0 is included,
            // for example 1 and 3.
            if (isFieldUsable(col.getFieldName(), false) && (col.getType() != 0)) {
                fields.put(col.createJSON().put("package_name", packageName));
            }
        }
        return ob;
    }

    public JSONObject asJSONWithAllFields(String packageName, String connName) throws Exception {
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        JSONObject ob = new JSONObject();
        ob.put("package_name", packageName);
        ob.put("connection_name", connName);
        ob.put("schema_name", schemaName);
        ob.put("table_name", tableName);
        ob.put("table_name_text", t.translateTableName(schemaName, tableName));
        ob.put("dbLink", dbLink);
        JSONArray fields = new JSONArray();
        ob.put("fields", fields);
        TableIndex tableIndex = CubeQueryEngine.getInstance().getTableIndexByKey(connName, schemaName, tableName, dbLink);
        BIDataColumn[] columns = tableIndex.getColumn();
        for (int i = 0, len = columns.length; i < len; i++) {
            BIDataColumn col = columns[i];
            // No type filter here, only the usability check against the analysis-side store.
            if (isFieldUsable(col.getFieldName(), false)) {
                fields.put(col.createJSON().put("package_name", packageName));
            }
        }
        return ob;
    }

    public JSONObject asJsonWithFieldDetailInfor4BIConfigure(String packageName, String connName, boolean flag) throws Exception {
        BITableTranslater t = IndexUtils.getTableTranslater2(connName, schemaName, tableName);
        // Reloads when nothing is loaded yet or when flag asks for it, then writes the business
        // package manager back as a resource so the reloaded fields persist. Unlike refreshFields,
        // a load failure propagates to the caller.
        if (fields.size() == 0 || flag) {//重刷字段
            fields = synchronousFieldsInforFromDB();
            FRContext.getCurrentEnv().writeResource(BIInterfaceAdapter.getBIBusiPackManager());
        }
        JSONObject ob = new JSONObject();
        ob.put("table_name", tableName);
        ob.put("table_name_text", t.translateTableName(schemaName, tableName));
        ob.put("schema_name", schemaName)
        .put("dbLink", dbLink);


        // From here on, fields names this JSON array; the member map is reached only through
        // getFieldsArray.
        JSONArray fields = new JSONArray();
        BIBusiField[] fieldsAr = this.getFieldsArray();
        for (int i = 0; i < fieldsAr.length; i++) {
            BIBusiField field = fieldsAr[i];
            // The translated field name may be null, in which case the pinyin is built from the
            // raw field name.
            JSONObject jo = asJsonWithOneFieldDetailInfor(packageName, connName, field.getFieldName(), t.translateFieldName(field.getFieldName()), field.getFieldType(), t);
            jo.put("join_analyse", field.isUsable());
            // The whole relation scan for one field runs while holding the manager singleton's
            // lock; the group and formula loops below do not take it.
            synchronized (BIConnectionManager.getInstance()) {
                Iterator<BITableFieldRelation> ite = BIConnectionManager.getInstance().settingUseGetTableFieldRelationIter();
                JSONArray primaryKeys = new JSONArray();
                while (ite.hasNext()) {
                    BITableFieldRelation relation = ite.next();
                    // Every relation that contains this field adds the field on its other side;
                    // primary_key is omitted when no relation matches.
                    if (relation.containsField(connName, schemaName, tableName, dbLink, field.getFieldName())) {
                        primaryKeys.put(relation.asJsonOfOtherField(connName, schemaName, tableName, dbLink, field.getFieldName()));
                    }
                }
                if (primaryKeys.length() > 0) {
                    jo.put("primary_key", primaryKeys);
                }
                fields.put(jo);
            }
        }


        // 这是有分组关联的字段。
        BIFieldGroupRelation[] ugr = BIConnectionManager.getInstance().settingUseGetFieldRelation().getFieldGroupRelation(connName, schemaName, tableName, dbLink);
        // The related keys are attached inside the nested table_infor object, so each group
        // relation's JSON must contain that object or getJSONObject throws.
        JSONArray groupRelations = new JSONArray();
        for (int i = 0; i < ugr.length; i++) {
            JSONObject groupRelationJo = ugr[i].asJsonObject();
            JSONObject tinfJo = groupRelationJo.getJSONObject("table_infor");
            Iterator<BITableFieldRelation> ite = BIConnectionManager.getInstance().settingUseGetTableFieldRelationIter();
            JSONArray primaryKeys = new JSONArray();
            while (ite.hasNext()) {
                BITableFieldRelation relation = ite.next();
                if (relation.containsField(connName, schemaName, tableName, dbLink, ugr[i].getFieldName())) {
                    primaryKeys.put(relation.asJsonOfOtherField(connName, schemaName, tableName, dbLink, ugr[i].getFieldName()));
                }
            }
            if (primaryKeys.length() > 0) {
                tinfJo.put("primary_key", primaryKeys);
            }
            groupRelations.put(groupRelationJo);
        }


        // 这是有公式关联的字段
        BIFieldFormulaRelation[] ufur = BIConnectionManager.getInstance().settingUseGetFieldRelation().getFieldFormulaRelation(connName, schemaName, tableName, dbLink);
        // Same key collection as for group relations, attached to each formula relation's
        // table_infor object.
        JSONArray formulaRelations = new JSONArray();
        for (int i = 0; i < ufur.length; i++) {
            JSONObject formulajo = ufur[i].asJsonObject();
            JSONObject tinfJo = formulajo.getJSONObject("table_infor");
            JSONArray primaryKeys = new JSONArray();
            Iterator<BITableFieldRelation> ite = BIConnectionManager.getInstance().settingUseGetTableFieldRelationIter();
            while (ite.hasNext()) {
                BITableFieldRelation relation = ite.next();
                if (relation.containsField(connName, schemaName, tableName, dbLink, ufur[i].getFieldName())) {
                    primaryKeys.put(relation.asJsonOfOtherField(connName, schemaName, tableName, dbLink, ufur[i].getFieldName()));
                }
            }
            if (primaryKeys.length() > 0) {
                tinfJo.put("primary_key", primaryKeys);
            }
            formulaRelations.put(formulajo);
        }


        // At most one union relation per table; union_relation is left out when there is none.
        BIFieldUnionRelation ur = BIConnectionManager.getInstance().settingUseGetFieldRelation().getFieldUnionRelation(connName, schemaName, tableName, dbLink);

        ob.put("fields", fields);
        ob.put("group_relation", groupRelations);
        ob.put("formula_relation", formulaRelations);

        if (ur != null) {
            ob.put("union_relation", ur.asJsonObject());
        }

        return ob;
    }

    private JSONObject asJsonWithOneFieldDetailInfor(String packageName, String connName, String fieldName, String fieldViewName, int fieldType, BITableTranslater t) throws JSONException {
        // The py key uses the pinyin of the view name when one exists, otherwise that of the raw
        // field name.
        return new JSONObject()
                .put("package_name", packageName)
                .put("connection_name", connName)
                .put("table_name", tableName)
                .put("table_name_text", t.translateTableName(schemaName, tableName))
                .put("schema_name", schemaName)
                .put("dbLink", dbLink)
                .put("field_name", fieldName)
                .put("field_name_text", fieldViewName)
                .put("py", fieldViewName == null ? PinyinHelper.getShortPinyin(fieldName) : PinyinHelper.getShortPinyin(fieldViewName))
                .put("field_type", String.valueOf(fieldType));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Names are uppercased so that tables equal under the case-insensitive equals also hash
        // alike; for example, Sales and SALES give the same contribution.
        result = prime * result + ((connectionName == null) ? 0 : connectionName.toUpperCase().hashCode());
        result = prime * result + ((tableName == null) ? 0 : tableName.toUpperCase().hashCode());
        result = prime * result + ((schemaName == null) ? 0 : schemaName.toUpperCase().hashCode());
        result = prime * result + ((dbLink == null) ? 0 : dbLink.toUpperCase().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the four identity parts, ignoring case and the field map, so two tables
        // with different field lists can still be equal.
        if (this == obj) {
            return true;
        }
        if (obj instanceof BIBusiTable) {
            return IndexUtils.equalsIgnoreCaseNullable(this.connectionName, ((BIBusiTable) obj).connectionName)
                    && IndexUtils.equalsIgnoreCaseNullable(this.tableName, ((BIBusiTable) obj).tableName)
                    && IndexUtils.equalsIgnoreCaseNullable(this.schemaName, ((BIBusiTable) obj).schemaName)
                    && IndexUtils.equalsIgnoreCaseNullable(this.dbLink, ((BIBusiTable) obj).dbLink);
        }
        return false;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes the identity as attributes, then one child element per field in map order; an
        // unloaded, empty map writes no children.
        writer.startTAG(XML_TAG).attr("connection_name", connectionName)
                .attr("table_name", tableName)
                .attr("schema_name", schemaName)
                .attr("dbLink", dbLink);
        Iterator<String> ite = fields.keySet().iterator();
        while (ite.hasNext()) {
            fields.get(ite.next()).writeXML(writer);
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Missing attributes become an empty string for the connection and table names, and null
        // for the schema and dbLink.
        connectionName = reader.getAttrAsString("connection_name", "");
        tableName = reader.getAttrAsString("table_name", "");
        schemaName = reader.getAttrAsString("schema_name", null);
        dbLink = reader.getAttrAsString("dbLink", null);
        // The map is cleared first so no field from earlier state survives; a later child with a
        // duplicate field name replaces the earlier one.
        fields.clear();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader child) {
                if (child.isChildNode()) {
                    // Child elements with any other tag are skipped.
                    if (child.getTagName().equals("BIBusiField")) {
                        BIBusiField field = new BIBusiField();
                        child.readXMLObject(field);
                        fields.put(field.getFieldName(), field);
                    }
                }
            }
        });
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own fields map holding copies of the BIBusiField objects.
        BIBusiTable cloned = (BIBusiTable) super.clone();
        // super.clone copied the reference to this table's map, so it must be replaced here before
        // copying; the cached pinyin strings are carried over unchanged.
        cloned.fields = new LinkedHashMap<String, BIBusiField>();
        for (Map.Entry<String, BIBusiField> entry : fields.entrySet()) {
            BIBusiField f = entry.getValue();
            BIBusiField copy = new BIBusiField(f.getFieldName(), f.getFieldType());
            copy.setUsable(f.isUsable());
            cloned.fields.put(entry.getKey(), copy);
        }
        return cloned;
    }


    /**
     * 仅供测试用例设置表名
     *
     * @param tn
     */
    protected void setNameJust4TestCase(String tn) {
        tableName = tn;
    }


    /**
     * Description 同步字段关系
     *
     * @param packageNm
     * @param groupRelation
     * @param formulaRelation
     * @param union
     * @throws Exception
     */
    public void synchronousFieldRelation(String packageNm, JSONArray groupRelation, JSONArray formulaRelation, JSONObject union) throws Exception {
        // Parses each group and formula entry from JSON and hands the arrays to the settings-side
        // relation store, keyed by packageNm together with schema, table name and dbLink.
        List groupList = new ArrayList();
        List formulaList = new ArrayList();
        for (int i = 0; i < groupRelation.length(); i++) {
            groupList.add(BIFieldGroupRelation.parseJson(groupRelation.getJSONObject(i)));
        }
        for (int i = 0; i < formulaRelation.length(); i++) {
            formulaList.add(BIFieldFormulaRelation.parseJson(formulaRelation.getJSONObject(i)));
        }
        BIConnectionManager.getInstance().settingUseGetFieldRelation()
                .pushFieldGroupRelationsInATable(packageNm, schemaName, tableName, dbLink, (BIFieldGroupRelation[]) groupList.toArray(new BIFieldGroupRelation[groupList.size()]));
        BIConnectionManager.getInstance().settingUseGetFieldRelation()
                .pushFieldFormulaRelationsInATable(packageNm, schemaName, tableName, dbLink, (BIFieldFormulaRelation[]) formulaList.toArray(new BIFieldFormulaRelation[formulaList.size()]));

        // The union relation kind is chosen by the keys present: no connection_name removes the
        // table's union relation; parentid_field_name selects the two-field kind; field_length
        // selects the isometric one-field kind; anything else gives the plain one-field kind.
        // Example: an object with connection_name and field_length becomes an isometric relation.
        if (union.has("connection_name")) {
            if (union.has("parentid_field_name")) {
                BIConnectionManager.getInstance().settingUseGetFieldRelation().pushFieldUnionRelation(BITwoFieldUnionRelation.parseJson(union));
            } else if (union.has("field_length")) {
                BIConnectionManager.getInstance().settingUseGetFieldRelation().pushFieldUnionRelation(BIOneFieldIsometricUnionRelation.parseJSON(union));
            } else {
                BIConnectionManager.getInstance().settingUseGetFieldRelation().pushFieldUnionRelation(BIOneFieldUnionRelation.parseJson(union));
            }
        } else {
            BIConnectionManager.getInstance().settingUseGetFieldRelation().removeFieldUnionRelation(new BITableKey(packageNm, schemaName, tableName, dbLink));
        }
    }


    /**
     * 同步字段的可联级状态
     *
     * @param fieldUsability
     * @param packageNm
     * @throws JSONException
     */

    public void synchronousFieldsUsability(JSONArray fieldUsability, String packageNm) throws JSONException {
        // Each entry sets one field's join_analyse flag; unknown field names are ignored, and when
        // a name repeats, the last entry wins.
        int len = fieldUsability.length();
        for (int i = 0; i < len; i++) {
            JSONObject pair = fieldUsability.getJSONObject(i);
            setFieldUsability(pair.getString("field_name"), pair.getBoolean("join_analyse"));
        }
    }


    public String getDBLink() {
        return dbLink;
    }

    /**
     * 比较表名、连接名、schema、dbLink，两边字段都不为空时再比较字段
     *
     * @param table
     * @return
     */
    public boolean fieldEquals(BIBusiTable table) {
        // Unlike equals, this comparison is case-sensitive. Fields are compared only when both
        // maps are loaded, so a table with an empty map matches any table with the same four
        // identity parts.
        return ComparatorUtils.equals(tableName, table.tableName)
                && ComparatorUtils.equals(connectionName, table.connectionName)
                && ComparatorUtils.equals(schemaName, table.schemaName)
                && ComparatorUtils.equals(dbLink, table.dbLink)
                && (this.fields.isEmpty()
                || table.fields.isEmpty()
                || ComparatorUtils.equals(this.fields, table.fields));
    }

}
