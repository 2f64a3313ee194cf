/*
 * Holds how one table is refreshed and stores it as XML. writeXML writes the table key and the two
 * type flags as attributes of one element, with optional Remove, Modify and Insert children
 * holding SQL text. readXML handles one node per call: on the attribute pass it fills the key and
 * flags, and on a child pass it fills whichever SQL matches the tag.
 */
package com.fr.bi.aconfig.singletable;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 一张表的更新方式：全量、增量(删除、修改、插入的SQL)或不更新，以及是否参与定时更新
 */
public class SingleTableUpdateAction implements XMLable {
    private static final long serialVersionUID = -4021993924281542447L;

    public static final String XML_TAG = "SingleTableUpdateAction";

    private BITableKey tableKey;

    /**
     * 0全量更新 1增量更新 2不更新
     */
    private int updateType;

    /**
     * 1为不参与定时更新
     */
    private int updateSchedule;

    /**
     * Incremental-update SQL; when null, writeXML emits no child element and readXML leaves it
     * null.
     */
    private String remove;

    private String modify;

    private String insert;

    public SingleTableUpdateAction() {
    }

    /**
     * 全量更新、参与定时更新
     */
    public SingleTableUpdateAction(BITableKey tableKey) {
        this.tableKey = tableKey;
    }

    public BITableKey getTableKey() {
        return tableKey;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getUpdateSchedule() {
        return updateSchedule;
    }

    public String getRemove() {
        return remove;
    }

    public String getModify() {
        return modify;
    }

    public String getInsert() {
        return insert;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // tableKey must be set, since its getters are called directly.
        writer.startTAG(XML_TAG)
                .attr("connection_name", tableKey.getDbName())
                .attr("schema_name", tableKey.getSchema())
                .attr("table_name", tableKey.getTableName())
                .attr("dbLink", tableKey.getDBLink())
                .attr("update_type", updateType)
                .attr("update_schedule", updateSchedule);
        writeSQL(writer, "Remove", remove);
        writeSQL(writer, "Modify", modify);
        writeSQL(writer, "Insert", insert);
        writer.end();
    }

    private static void writeSQL(XMLPrintWriter writer, String tag, String sql) {
        if (sql != null) {
            writer.startTAG(tag).textNode(sql).end();
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing connection and table names become empty strings, while missing schema and
            // dbLink become null.
            tableKey = new BITableKey(reader.getAttrAsString("connection_name", ""), reader.getAttrAsString("schema_name", null),
                    reader.getAttrAsString("table_name", ""), reader.getAttrAsString("dbLink", null));
            updateType = reader.getAttrAsInt("update_type", 0);
            updateSchedule = reader.getAttrAsInt("update_schedule", 0);
        }
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Child tags other than these three are ignored.
            if ("Remove".equals(tag)) {
                remove = reader.getElementValue();
            } else if ("Modify".equals(tag)) {
                modify = reader.getElementValue();
            } else if ("Insert".equals(tag)) {
                insert = reader.getElementValue();
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the same BITableKey.
        return super.clone();
    }
}
