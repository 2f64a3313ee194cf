/*
 * Describes one column stored in the cube. It holds the column's value class, its size, a hash of
 * any group or formula definition that produced it, a usable flag and an optional chain of table
 * relations. The value class decides the coarse column type reported by getType. parseJSON and
 * createJSON pass all of this through JSON. isColumnChanged compares the stored hash with a
 * field-group relation to tell whether the cube column is out of date. createColumnKey hands the
 * column to the cube query engine to obtain its cube key.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinyinHelper;

/**
 * cube中的一列
 */
public class BIDataColumn extends BIAbstractFieldDefine {
    private static final long serialVersionUID = 7720934851373051826L;

    /**
     * 值的类型，见BIDataUtils.CLASS_*
     */
    private int classType = BIDataUtils.CLASS_STRING;

    private int columnSize;

    /**
     * 由分组、公式等生成的列的定义的hashCode，定义改了就要重新生成cube
     */
    private int columnChangedHashCode;

    /**
     * New columns start usable; parseJSON also sets this back to true when is_usable is absent.
     */
    private boolean usable = true;

    /**
     * 从维度所在的表到目标表的关联，可以为null
     */
    private BITableRelation[] relations;

    public BIDataColumn() {
    }

    public BIDataColumn(String dbName, String schema, String tableName, String fieldName, int classType, int columnSize) {
        // These constructors always pass null for dbLink.
        super(dbName, schema, tableName, null, fieldName);
        this.classType = classType;
        this.columnSize = columnSize;
    }

    public BIDataColumn(String dbName, String schema, String tableName, String fieldName, int classType, int columnSize, int columnChangedHashCode) {
        this(dbName, schema, tableName, fieldName, classType, columnSize);
        this.columnChangedHashCode = columnChangedHashCode;
    }

    /**
     * @return 0数值 1字符串 3日期
     */
    public int getType() {
        // Derived from classType on every call, so it follows any change that parseJSON makes to
        // the class type.
        return BIDataUtils.checkColumnTypeFromClass(classType);
    }

    public int getClassType() {
        return classType;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getColumnChangedHashCode() {
        return columnChangedHashCode;
    }

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public BITableRelation[] getRelationList() {
        return relations;
    }

    /**
     * @return 字段的显示名，没有时为字段名
     */
    public String getFieldName4View(BITableTranslater translater) {
        // Falls back to the raw field name when there is no translator or it has no translation
        // for this field.
        String text = translater == null ? null : translater.translateFieldName(fieldName);
        return text == null ? fieldName : text;
    }

    /**
     * @return 显示名的拼音首字母
     */
    public String getPYName(BITableTranslater translater) {
        return PinyinHelper.getShortPinyin(getFieldName4View(translater));
    }

    /**
     * @return 分组关联的定义改过时返回true
     */
    public boolean isColumnChanged(BIFieldGroupRelation relation) {
        // Any difference in the stored definition hash counts as a change. The relation must not
        // be null, or the call throws NullPointerException.
        return relation.getColumnChangedHashCode() != columnChangedHashCode;
    }

    /**
     * @return 本列在cube中的key
     */
    public ColumnKey createColumnKey() {
        // Delegates to the engine's shared instance, passing this column.
        return CubeQueryEngine.getInstance().createColumnKey2(this);
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // class_type wins over field_type. If neither key is present, classType keeps its current
        // value: the constructor's value, or CLASS_STRING by default.
        if (jo.has("class_type")) {
            classType = jo.getInt("class_type");
        } else if (jo.has("field_type")) {
            classType = BIDataUtils.getDefaultClassType(jo.getInt("field_type"));
        }
        // When field_size or changed_hash is absent, the current value is kept rather than reset.
        columnSize = jo.optInt("field_size", columnSize);
        columnChangedHashCode = jo.optInt("changed_hash", columnChangedHashCode);
        usable = jo.optBoolean("is_usable", true);
        // Relations are replaced only when the key is present; otherwise any earlier array stays.
        // Each element is read through its "primary" and "foreign" objects.
        if (jo.has("relations")) {
            JSONArray ja = jo.getJSONArray("relations");
            relations = new BITableRelation[ja.length()];
            for (int i = 0; i < relations.length; i++) {
                JSONObject r = ja.getJSONObject(i);
                BITableRelation.BITableField primary = new BITableRelation.BITableField();
                primary.parseJSON(r.getJSONObject("primary"));
                BITableRelation.BITableField foreign = new BITableRelation.BITableField();
                foreign.parseJSON(r.getJSONObject("foreign"));
                relations[i] = new BITableRelation(primary, foreign);
            }
        }
    }

    @Override
    public JSONObject createJSON() throws JSONException {
        // Writes both the derived field_type and the raw class_type. Parsing this output therefore
        // takes the class_type branch, and the class type survives the round trip.
        JSONObject jo = super.createJSON()
                .put("field_type", getType())
                .put("class_type", classType)
                .put("field_size", columnSize)
                .put("changed_hash", columnChangedHashCode)
                .put("is_usable", usable);
        // relations is left out when null, so parsing the output again keeps whatever relations
        // the target already holds.
        if (relations != null) {
            JSONArray ja = new JSONArray();
            for (BITableRelation relation : relations) {
                ja.put(relation.createJSON());
            }
            jo.put("relations", ja);
        }
        return jo;
    }
}
