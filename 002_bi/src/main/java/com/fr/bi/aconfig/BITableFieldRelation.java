/*
 * Holds an undirected link between two fields, each named by connection, schema, table, dbLink and
 * field name, and stores it as First and Second child elements. Lookups take those five parts:
 * containsField tests either side, and asJsonOfOtherField returns the opposite side's JSON. equals
 * and hashCode ignore which field is first, so swapped pairs count as one relation in sets and
 * maps.
 */
package com.fr.bi.aconfig;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 配置中两张表的两个字段之间的关联，不分方向；生成cube时按哪边的值不重复得到有方向的BITableRelation
 */
public class BITableFieldRelation implements XMLable {
    private static final long serialVersionUID = 4010914770941213004L;

    public static final String XML_TAG = "BITableFieldRelation";

    private BITableRelation.BITableField firstField;

    private BITableRelation.BITableField secondField;

    public BITableFieldRelation() {
    }

    public BITableFieldRelation(BITableRelation.BITableField firstField, BITableRelation.BITableField secondField) {
        this.firstField = firstField;
        this.secondField = secondField;
    }

    public BITableRelation.BITableField getFirstField() {
        return firstField;
    }

    public BITableRelation.BITableField getSecondField() {
        return secondField;
    }

    /**
     * True only when all five parts equal the field's parts, each compared with
     * ComparatorUtils.equals.
     */
    private static boolean matches(BITableRelation.BITableField field, String dbName, String schema, String tableName, String dbLink, String fieldName) {
        return ComparatorUtils.equals(field.getDbName(), dbName)
                && ComparatorUtils.equals(field.getSchema(), schema)
                && ComparatorUtils.equals(field.getTableName(), tableName)
                && ComparatorUtils.equals(field.getDBLink(), dbLink)
                && ComparatorUtils.equals(field.getFieldName(), fieldName);
    }

    /**
     * @return 关联的某一边是这个字段时返回true
     */
    public boolean containsField(String dbName, String schema, String tableName, String dbLink, String fieldName) {
        return matches(firstField, dbName, schema, tableName, dbLink, fieldName)
                || matches(secondField, dbName, schema, tableName, dbLink, fieldName);
    }

    /**
     * @return 关联另一边的字段
     */
    public JSONObject asJsonOfOtherField(String dbName, String schema, String tableName, String dbLink, String fieldName) throws JSONException {
        // If the first field matches, the second is returned; in every other case, including when
        // neither side matches, the first field's JSON is returned.
        return matches(firstField, dbName, schema, tableName, dbLink, fieldName) ? secondField.createJSON() : firstField.createJSON();
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so (a, b) and (b, a) hash alike, as equals requires when it treats
        // swapped pairs as equal.
        return firstField.hashCode() ^ secondField.hashCode();
    }

    /**
     * 两边字段相同(不分先后)时相等
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BITableFieldRelation)) {
            return false;
        }
        BITableFieldRelation other = (BITableFieldRelation) obj;
        return (firstField.equals(other.firstField) && secondField.equals(other.secondField))
                || (firstField.equals(other.secondField) && secondField.equals(other.firstField));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeField(writer, "First", firstField);
        writeField(writer, "Second", secondField);
        writer.end();
    }

    /**
     * The attribute names written here are the ones readField looks up, so the two must change
     * together.
     */
    static void writeField(XMLPrintWriter writer, String tag, BITableRelation.BITableField field) {
        writer.startTAG(tag)
                .attr("connection_name", field.getDbName())
                .attr("schema_name", field.getSchema())
                .attr("table_name", field.getTableName())
                .attr("dbLink", field.getDBLink())
                .attr("field_name", field.getFieldName())
                .end();
    }

    static BITableRelation.BITableField readField(XMLableReader reader) {
        // Missing connection, table or field names read as empty strings, while a missing schema
        // or dbLink reads as null.
        return new BITableRelation.BITableField(reader.getAttrAsString("connection_name", ""), reader.getAttrAsString("schema_name", null),
                reader.getAttrAsString("table_name", ""), reader.getAttrAsString("dbLink", null), reader.getAttrAsString("field_name", ""));
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The First and Second children each fill one side; other tags and the element's own
        // attributes are ignored.
        if (reader.isChildNode()) {
            if ("First".equals(reader.getTagName())) {
                firstField = readField(reader);
            } else if ("Second".equals(reader.getTagName())) {
                secondField = readField(reader);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares both field objects with this relation.
        return super.clone();
    }
}
