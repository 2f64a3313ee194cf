/*
 * Directory-tree entry for a BI report, stored in table fr_bireportentry. It adds a long bid to
 * BaseEntry. Both JSON configs mark the node with icon "bi", but only the full config carries bid,
 * and parseJSON reads it back. bid also takes part in property hashing and equality, and
 * TABLE_MAPPER stores it next to the inherited columns.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * 目录树里挂的一张BI报表, 类型前缀"7", 记着BI报表的id(bid).
 */
public class BIReportEntry extends BaseEntry {
    public static final String TYPE_PREFIX = "7";
    public static final String TABLE_NAME = "fr_bireportentry";
    public static final String BID = "bid";

    /**
     * Stays -1 until setBid or parseJSON assigns a value.
     */
    private long bid = -1;

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public int getEntryType() {
        // Returns 7, matching the type prefix "7".
        return 7;
    }

    public JSONObject createShowJSONConfig() throws JSONException {
        // Calls the base createJSONConfig, not this class's override, so the display config leaves
        // out bid.
        JSONObject jo = super.createJSONConfig();
        jo.put("nodeicon", "bi");
        return jo;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("nodeicon", "bi");
        jo.put(BID, bid);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // Read with getLong after the base fields, replacing the default -1.
        this.setBid(jo.getLong(BID));
    }

    protected int hashCode4Properties() {
        // Folds the 64-bit bid into an int by XOR-ing its high and low halves, then adds 31 times
        // the base hash; bid 5 contributes 5.
        return 31 * super.hashCode4Properties() + (int) (bid ^ (bid >>> 32));
    }

    /**
     * Equal only for another BIReportEntry whose base properties and bid both match.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof BIReportEntry
                && super.equals4Properties(obj)
                && ((BIReportEntry) obj).bid == this.bid;
    }

    /**
     * Maps id as the integer primary key, then parentId, displayName, bid as BIGINT, description
     * and sort index, using the column-name constants.
     */
    public static final com.fr.data.dao.ObjectTableMapper TABLE_MAPPER = new com.fr.data.dao.ObjectTableMapper(
            BIReportEntry.class,
            new com.fr.data.core.db.dml.Table(TABLE_NAME),
            new com.fr.data.dao.FieldColumnMapper[]{
                    new com.fr.data.dao.PrimaryKeyFCMapper(ID, Types.INTEGER, new ColumnSize(10)),
                    new com.fr.data.dao.CommonFieldColumnMapper("parentId", Types.INTEGER, BaseEntry.PARENTID, new ColumnSize(10), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("displayName", Types.VARCHAR, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("bid", Types.BIGINT, BID, new ColumnSize(10), false),
                    new com.fr.data.dao.CommonFieldColumnMapper(DESCRIPTION, Types.VARCHAR, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new com.fr.data.dao.CommonFieldColumnMapper(SORTINDEX, Types.BIGINT, BaseEntry.SORTINDEX, new ColumnSize(10), true)
            }, 0);
}
