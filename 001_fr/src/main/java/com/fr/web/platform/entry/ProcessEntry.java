/*
 * Represents a process node that carries a process id and name alongside the base entry
 * properties. Both values pass through createJSONConfig and parseJSON and have their own columns.
 * Equality and hashing stay those of the base entry, so two process entries with the same base
 * properties are equal whatever their process values. The type prefix "5" matches entry type 5.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class ProcessEntry extends BaseEntry {
    public static final String TYPE_PREFIX = "5";
    public static final String TABLE_NAME  = "fr_processentry";
    /**
     * Null until it is set; createJSONConfig writes it out as it stands.
     */
    private String processname = null;
    private long   processid   = 0l;
    
    public ProcessEntry(){}
    public ProcessEntry(String displayName) {
        super(displayName);
    }

    public ProcessEntry(String displayName, String description) {
        super(displayName, description);
    }
    
    public void parseJSON(JSONObject jo) throws JSONException {
    	super.parseJSON(jo);
        // processname is read from "processname", falling back to "text", the key the base reads
        // as the display name, when it is absent. processid is read without a has() check.
        this.setProcessName(jo.has("processname") ? jo.getString("processname") : jo.getString("text"));
        this.setProcessId(jo.getLong("processid"));
    }
    public JSONObject createJSONConfig() throws JSONException {
        // createShowJSONConfig is not overridden, so the base version delegates here and the
        // display config also carries the process values.
        JSONObject jo = super.createJSONConfig();
        jo.put("processname", this.getProcessName());
        jo.put("processid", this.getProcessId());

        return jo;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public boolean equals4Properties(Object obj) {
        // Adds only the class test. processname and processid are not compared, which agrees with
        // the inherited hash that also ignores them.
        if (!(obj instanceof ProcessEntry)) {
            return false;
        }
        return super.equals4Properties(obj);
    }

    public int getEntryType() {
        return 5;
    }
    public Object clone() throws CloneNotSupportedException {
        return (ProcessEntry) super.clone();
    }

	public String getProcessName() {
		return processname;
	}

	public void setProcessName(String processName) {
		this.processname = processName;
	}
    
	public long getProcessId(){
		return processid;
	}
	public void setProcessId(long processid){
		this.processid = processid;
	}
    public static final com.fr.data.dao.ObjectTableMapper TABLE_MAPPER;
	
	static {
		// The processid and processname columns share their field names. processid is declared
		// INTEGER of size 10 while the field is a long.
		TABLE_MAPPER = new com.fr.data.dao.ObjectTableMapper(
				ProcessEntry.class,
				new com.fr.data.core.db.dml.Table(TABLE_NAME),
				new com.fr.data.dao.FieldColumnMapper[]{
					new com.fr.data.dao.PrimaryKeyFCMapper(ID, Types.INTEGER, new ColumnSize(10)),
					new com.fr.data.dao.CommonFieldColumnMapper("parentId", Types.INTEGER, BaseEntry.PARENTID, new ColumnSize(10), false),
					new com.fr.data.dao.CommonFieldColumnMapper("displayName", Types.VARCHAR, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
					new com.fr.data.dao.CommonFieldColumnMapper(DESCRIPTION, Types.VARCHAR, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
					new com.fr.data.dao.CommonFieldColumnMapper("processid", Types.INTEGER, "processid", new ColumnSize(10), false),
					new com.fr.data.dao.CommonFieldColumnMapper("processname", Types.VARCHAR, "processname", new ColumnSize(255), false),
					new com.fr.data.dao.CommonFieldColumnMapper(SORTINDEX, Types.BIGINT, BaseEntry.SORTINDEX, new ColumnSize(10), true)
		}, 0);
	}
}
