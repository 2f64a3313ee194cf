/*
 * Represents a platform tree node that points at a named table data set. It is stored in its own
 * table and exchanged with the client as JSON. Each JSON, hash and equality method first runs the
 * base entry's version and then adds the table data name, so the id, parent, name, description and
 * sort index handling all stay in the base. The type prefix "4" matches entry type 4.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class AnalysisEntry extends BaseEntry {
    /**
     * Null until setTableDataName or parseJSON sets it; a null name hashes as 0 and only equals
     * another null name.
     */
    private String tableDataName = null;
    public static final String TYPE_PREFIX = "4";
    public static final String TABLE_NAME = "fr_analysisentry";
    public static final String DATANAME  = "tdname";
    public static final int    DDTYPE    = Types.VARCHAR;
    public String getTableDataName() {
        return tableDataName;
    }
    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }
    public String getTypePrefix() {
        return TYPE_PREFIX;
    }
    
    private final int PRIME = 31;
    @Override
    protected int hashCode4Properties() {
    	int result = super.hashCode4Properties();
    	// Folds the name into the base hash with the usual 31 multiplier, which keeps the hash in
    	// line with equals4Properties.
    	result = PRIME * result + ((tableDataName == null) ? 0 : tableDataName.hashCode());
    	return result;
    }
    
    @Override
    public boolean equals4Properties(Object obj) {
        // The class test runs first, so an entry of another subclass is never equal, even when
        // every base property matches.
        if (!(obj instanceof AnalysisEntry)) {
            return false;
        }
        
        return super.equals4Properties(obj)
        		&& ComparatorUtils.equals(((AnalysisEntry) obj).tableDataName, this.tableDataName);
    }
    
    public Object clone() throws CloneNotSupportedException {
        
        return (AnalysisEntry) super.clone();
    }

	public JSONObject createShowJSONConfig() throws JSONException {
		// Starts from the base config rather than this class's createJSONConfig, so the display
		// config carries the icon but not "tdname".
		JSONObject jo = super.createJSONConfig();
    	jo.put("nodeicon", "analy");
    	
    	return jo;
	}
    
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
    	jo.put("nodeicon", "analy");
    	// Written under the same "tdname" key that parseJSON reads, so a saved config parses back
    	// into the name.
    	jo.put("tdname", this.getTableDataName());
    	
    	return jo;
    }
    
    public void parseJSON(JSONObject jo) throws JSONException {
    	super.parseJSON(jo);
    	this.setTableDataName(jo.getString("tdname"));
    }
    public static final com.fr.data.dao.ObjectTableMapper TABLE_MAPPER;
    
    public int getEntryType() {
    	return 4;
    }
    
    static {
    	// The tableDataName field is stored in the "tdname" column, with room for up to 255
    	// characters.
    	TABLE_MAPPER = new com.fr.data.dao.ObjectTableMapper(
    			AnalysisEntry.class,
                new com.fr.data.core.db.dml.Table(TABLE_NAME),
                new com.fr.data.dao.FieldColumnMapper[]{
                    new com.fr.data.dao.PrimaryKeyFCMapper(ID, Types.INTEGER, new ColumnSize(10)),
                    new com.fr.data.dao.CommonFieldColumnMapper("parentId", Types.INTEGER, BaseEntry.PARENTID, new ColumnSize(10), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("displayName", Types.VARCHAR, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper("tableDataName", Types.VARCHAR, AnalysisEntry.DATANAME, new ColumnSize(255), false),
                    new com.fr.data.dao.CommonFieldColumnMapper(DESCRIPTION, Types.VARCHAR, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new com.fr.data.dao.CommonFieldColumnMapper(SORTINDEX, Types.BIGINT, BaseEntry.SORTINDEX, new ColumnSize(10), true),
                }, 0);
    }
}
