/*
 * Keeps the extra columns defined per table, keyed by BITableKey: arrays of group and formula
 * relations, and at most one union relation per table. Lookups build a key from dbName, schema,
 * tableName and dbLink, and getAllAddedField flattens a table's extras into field definitions. The
 * object persists as a flat list of Group, Formula and Union child elements holding JSON, and
 * readXML regroups them by each relation's own table key. countChanges compares two instances by
 * per-relation hash codes to count how many added columns differ.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 各表附加的字段：分组字段、公式字段和层级字段
 */
public class BIAddedColumns implements XMLable {
    private static final long serialVersionUID = 6154598000779633207L;

    public static final String XML_TAG = "BIAddedColumns";

    /**
     * Each push replaces a table's whole array, whereas readXML appends one relation at a time.
     */
    private Map<BITableKey, BIFieldGroupRelation[]> groupRelations = new LinkedHashMap<BITableKey, BIFieldGroupRelation[]>();

    private Map<BITableKey, BIFieldFormulaRelation[]> formulaRelations = new LinkedHashMap<BITableKey, BIFieldFormulaRelation[]>();

    /**
     * One union relation per table; pushing another one for the same table key replaces it.
     */
    private Map<BITableKey, BIFieldUnionRelation> unionRelations = new LinkedHashMap<BITableKey, BIFieldUnionRelation>();

    public BIFieldGroupRelation[] getFieldGroupRelation(String dbName, String schema, String tableName, String dbLink) {
        BIFieldGroupRelation[] relations = groupRelations.get(new BITableKey(dbName, schema, tableName, dbLink));
        // An empty array instead of null lets callers loop without a check; the union getter below
        // returns null instead.
        return relations == null ? new BIFieldGroupRelation[0] : relations;
    }

    public BIFieldFormulaRelation[] getFieldFormulaRelation(String dbName, String schema, String tableName, String dbLink) {
        BIFieldFormulaRelation[] relations = formulaRelations.get(new BITableKey(dbName, schema, tableName, dbLink));
        return relations == null ? new BIFieldFormulaRelation[0] : relations;
    }

    /**
     * @return 没有时为null
     */
    public BIFieldUnionRelation getFieldUnionRelation(String dbName, String schema, String tableName, String dbLink) {
        return unionRelations.get(new BITableKey(dbName, schema, tableName, dbLink));
    }

    public Iterator<Map.Entry<BITableKey, BIFieldUnionRelation>> getFieldUnionRelationIter() {
        return unionRelations.entrySet().iterator();
    }

    /**
     * @return 表上全部附加的字段
     */
    public BIAbstractFieldDefine[] getAllAddedField(String dbName, String schema, String tableName, String dbLink) {
        // Order of the result: group fields, then formula fields, then each union column by index;
        // every field carries this table's four parts plus the relation's field name.
        List<BIAbstractFieldDefine> fields = new ArrayList<BIAbstractFieldDefine>();
        for (BIFieldGroupRelation relation : getFieldGroupRelation(dbName, schema, tableName, dbLink)) {
            fields.add(new BITableRelation.BITableField(dbName, schema, tableName, dbLink, relation.getFieldName()));
        }
        for (BIFieldFormulaRelation relation : getFieldFormulaRelation(dbName, schema, tableName, dbLink)) {
            fields.add(new BITableRelation.BITableField(dbName, schema, tableName, dbLink, relation.getFieldName()));
        }
        BIFieldUnionRelation union = getFieldUnionRelation(dbName, schema, tableName, dbLink);
        // The null test in the loop condition skips tables that have no union relation.
        for (int i = 0; union != null && i < union.getColumnLength(); i++) {
            fields.add(new BITableRelation.BITableField(dbName, schema, tableName, dbLink, union.getFieldName(i)));
        }
        return fields.toArray(new BIAbstractFieldDefine[fields.size()]);
    }

    public void pushFieldGroupRelationsInATable(String dbName, String schema, String tableName, String dbLink, BIFieldGroupRelation[] relations) {
        groupRelations.put(new BITableKey(dbName, schema, tableName, dbLink), relations);
    }

    public void pushFieldFormulaRelationsInATable(String dbName, String schema, String tableName, String dbLink, BIFieldFormulaRelation[] relations) {
        formulaRelations.put(new BITableKey(dbName, schema, tableName, dbLink), relations);
    }

    public void pushFieldUnionRelation(BIFieldUnionRelation relation) {
        // Keyed by the relation's own table key, not by separate name arguments as in the two
        // methods above.
        unionRelations.put(relation.getTableKey(), relation);
    }

    public void removeFieldUnionRelation(BITableKey key) {
        unionRelations.remove(key);
    }

    /**
     * @return 与另一份相比定义不同的附加字段的个数
     */
    public int countChanges(BIAddedColumns other) {
        // Counts the symmetric difference of the two hash sets: for example, codes {A, B} here and
        // {B, C} in other give 1 + 1 = 2.
        Set<Integer> mine = collectHashCodes();
        Set<Integer> others = other.collectHashCodes();
        int count = 0;
        for (Integer code : mine) {
            if (!others.contains(code)) {
                count++;
            }
        }
        for (Integer code : others) {
            if (!mine.contains(code)) {
                count++;
            }
        }
        return count;
    }

    private Set<Integer> collectHashCodes() {
        Set<Integer> codes = new HashSet<Integer>();
        for (Map.Entry<BITableKey, BIFieldGroupRelation[]> entry : groupRelations.entrySet()) {
            for (BIFieldGroupRelation relation : entry.getValue()) {
                // Each code mixes the table key's hash with the relation's column-change hash, so
                // the same column on two tables counts separately; identical codes collapse in the
                // set.
                codes.add(31 * entry.getKey().hashCode() + relation.getColumnChangedHashCode());
            }
        }
        for (Map.Entry<BITableKey, BIFieldFormulaRelation[]> entry : formulaRelations.entrySet()) {
            for (BIFieldFormulaRelation relation : entry.getValue()) {
                codes.add(31 * entry.getKey().hashCode() + relation.getColumnChangedHashCode());
            }
        }
        for (Map.Entry<BITableKey, BIFieldUnionRelation> entry : unionRelations.entrySet()) {
            codes.add(31 * entry.getKey().hashCode() + entry.getValue().getColumnChangedHashCode());
        }
        return codes;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Map keys are not written; each relation's JSON carries its table key, which readXML uses
        // to rebuild the maps.
        try {
            for (BIFieldGroupRelation[] relations : groupRelations.values()) {
                for (BIFieldGroupRelation relation : relations) {
                    writer.startTAG("Group").textNode(relation.asJsonObject().toString()).end();
                }
            }
            for (BIFieldFormulaRelation[] relations : formulaRelations.values()) {
                for (BIFieldFormulaRelation relation : relations) {
                    writer.startTAG("Formula").textNode(relation.asJsonObject().toString()).end();
                }
            }
            for (BIFieldUnionRelation relation : unionRelations.values()) {
                // The simple class name written as type is what readXML matches to pick the
                // parser.
                writer.startTAG("Union").attr("type", relation.getClass().getSimpleName()).textNode(relation.asJsonObject().toString()).end();
            }
        } catch (Exception e) {
            // A failure is logged and the loops stop, but the closing tag is still written, so the
            // output keeps only the elements written before the failure.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The root attribute event resets all three maps, so a reread does not mix old and new
        // relations.
        if (reader.isAttr()) {
            groupRelations.clear();
            formulaRelations.clear();
            unionRelations.clear();
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        try {
            if ("Group".equals(tag)) {
                BIFieldGroupRelation relation = BIFieldGroupRelation.parseJson(new JSONObject(reader.getElementValue()));
                // Appends to any array already stored for the relation's table, so several Group
                // elements of one table end up together in file order.
                groupRelations.put(relation.getTableKey(), append(groupRelations.get(relation.getTableKey()), relation, new BIFieldGroupRelation[0]));
            } else if ("Formula".equals(tag)) {
                BIFieldFormulaRelation relation = BIFieldFormulaRelation.parseJson(new JSONObject(reader.getElementValue()));
                formulaRelations.put(relation.getTableKey(), append(formulaRelations.get(relation.getTableKey()), relation, new BIFieldFormulaRelation[0]));
            } else if ("Union".equals(tag)) {
                String type = reader.getAttrAsString("type", "");
                JSONObject jo = new JSONObject(reader.getElementValue());
                BIFieldUnionRelation relation;
                if ("BITwoFieldUnionRelation".equals(type)) {
                    relation = BITwoFieldUnionRelation.parseJson(jo);
                } else if ("BIOneFieldIsometricUnionRelation".equals(type)) {
                    relation = BIOneFieldIsometricUnionRelation.parseJSON(jo);
                } else {
                    relation = BIOneFieldUnionRelation.parseJson(jo);
                }
                pushFieldUnionRelation(relation);
            }
        } catch (Exception e) {
            // A bad element is logged and skipped; the elements after it still load.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private static <T> T[] append(T[] array, T value, T[] empty) {
        // Copies the existing array, or starts empty for null, and returns a new array; toArray on
        // the zero-length array allocates one of the right runtime type and size, e.g. two old
        // relations plus one give a length-3 array.
        List<T> list = new ArrayList<T>(array == null ? Arrays.asList(empty) : Arrays.asList(array));
        list.add(value);
        return list.toArray(empty);
    }

    /**
     * 拷贝各表的附加字段，之后修改任一份不影响另一份
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BIAddedColumns columns = (BIAddedColumns) super.clone();
        // Only the maps are copied: pushes and removals on one copy do not show in the other,
        // while the arrays and relation objects stay shared.
        columns.groupRelations = new LinkedHashMap<BITableKey, BIFieldGroupRelation[]>(groupRelations);
        columns.formulaRelations = new LinkedHashMap<BITableKey, BIFieldFormulaRelation[]>(formulaRelations);
        columns.unionRelations = new LinkedHashMap<BITableKey, BIFieldUnionRelation>(unionRelations);
        return columns;
    }
}
