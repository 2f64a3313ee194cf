/*
 * Represents a fast query node tied to a process. It holds the process id and name plus show-name
 * and condition lists kept as JSON array text. These four values are added to the base entry's
 * JSON round trip and table mapping. Equality and hashing are inherited unchanged, so entries that
 * differ only in these values compare equal. The type prefix "6" matches entry type 6.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class FastQueryEntry extends BaseEntry {
    public static final String TYPE_PREFIX = "6";
    public static final String TABLE_NAME = "fr_fastqueryentry";
    private String processname = null;
    private String showname = null;
    /**
     * Holds the serialized text of a JSON array, not a parsed list.
     */
    private String conditions = null;
    private long   processid = 0l;
    
    public void parseJSON(JSONObject jo) throws JSONException {
    	super.parseJSON(jo);
    	this.setProcessname(jo.getString("processname"));
    	this.setProcessid(jo.getLong("processid"));
    	// Both lists arrive as JSON arrays and are kept as their serialized text, which fits the
    	// VARCHAR columns of the mapper.
    	this.setShowname(jo.getJSONArray("showname").toString());
    	// Reads the "conditions" key when present and falls back to the "coditions" key otherwise.
    	// Whichever key is chosen must hold an array.
    	this.setConditions(jo.getJSONArray(jo.has("conditions") ? "conditions" : "coditions").toString());
    }
	
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		jo.put("processname", this.getProcessname());
		jo.put("processid", this.getProcessid());
		// The stored text goes out as a plain string value; it is not parsed back into an array.
		jo.put("showname", this.getShowname());
		jo.put("conditions", this.getConditions());
		
		return jo;
	}
	public int getEntryType() {
		
		return 6;
	}
    public String getTypePrefix() {
        return TYPE_PREFIX;
    }
    public String getProcessname() {
		return processname;
	}
	public void setProcessname(String processname) {
		this.processname = processname;
	}
	public long getProcessid() {
		return processid;
	}
	public void setProcessid(long processid) {
		this.processid = processid;
	}
	public String getShowname() {
		return showname;
	}
	public void setShowname(String showname) {
		this.showname = showname;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

    public static final com.fr.data.dao.ObjectTableMapper TABLE_MAPPER;
    static {
    	// Each of the four extra fields gets a column of the same name. processid is declared
    	// INTEGER of size 10, although the field is a long.
    	TABLE_MAPPER = new com.fr.data.dao.ObjectTableMapper(
    			FastQueryEntry.class,
                new com.fr.data.core.db.dml.Table(TABLE_NAME),
                new com.fr.data.dao.FieldColumnMapper[]{
                    new com.fr.data.dao.PrimaryKeyFCMapper(ID, Types.INTEGER, new ColumnSize(10)),
                    new com.fr.data.dao.CommonFieldColumnMapper("parentId", Types.INTEGER, BaseEntry.PARENTID, new ColumnSize(10), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("displayName", Types.VARCHAR, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper(DESCRIPTION, Types.VARCHAR, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new com.fr.data.dao.CommonFieldColumnMapper("processid", Types.INTEGER, "processid", new ColumnSize(10), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("processname", Types.VARCHAR, "processname", new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("showname", Types.VARCHAR, "showname", new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("conditions", Types.VARCHAR, "conditions", new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper(SORTINDEX, Types.BIGINT, BaseEntry.SORTINDEX, new ColumnSize(10), true) 
                }, 0);
    }
}
