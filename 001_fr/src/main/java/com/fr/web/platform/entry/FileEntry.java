/*
 * Represents a report or document file in the platform tree, adding a file path to the base entry.
 * The extension of the display name picks the client icon. For report types, the extension is also
 * cut from the shown text. The path is added to the saved JSON, to equality and to hashing, and it
 * is stored in the "uri" column. The type prefix "1" matches entry type 1.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

public class FileEntry extends BaseEntry {
	public FileEntry(){
		super();
	}
    public FileEntry(String displayName) {
        super(displayName);
    }

    public FileEntry(String displayName, String description, String path) {
        super(displayName, description);
        this.path = path;
    }

    public static final String  TYPE_PREFIX = "1";
    public static final String  TABLE_NAME  = "fr_fileentry";
    public static final String  PATH        = "path";
    public static final int     PATHTYPE    = Types.INTEGER;

    private String              path;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public JSONObject createShowJSONConfig() throws JSONException {
    	// Built from the base createJSONConfig, not from this class's, because createJSONConfig
    	// below calls this method; calling the override here would recurse without end.
    	JSONObject jo = super.createJSONConfig();
    	jo.put("nodeicon", this.getNodeIcon());

    	return jo;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // Reuses the display config and then adds the path, so the saved config is the display
        // config plus "path".
        JSONObject jo = this.createShowJSONConfig();
    	jo.put("path", this.getPath());

    	return jo;
    }

    /**
     * Checks suffixes in order and returns the first match: "sales.cpt" gives "cpt" and "model.ad"
     * gives "analy". ".adr" is tested before ".ad", and any other name, such as "a.xlsx", falls
     * back to "cpr". The display name must not be null.
     */
    private String getNodeIcon() {
    	if (this.getDisplayName().endsWith(".adr")) {
    		return "adr";
    	} else if(this.getDisplayName().endsWith(".cpt")) {
    		return "cpt";
    	} else if(this.getDisplayName().endsWith(".cpr")) {
    		return "cpr";
    	} else  if(this.getDisplayName().endsWith(".xls")) {
    		return "excel";
    	} else if(this.getDisplayName().endsWith(".doc")) {
    		return "word";
    	} else if(this.getDisplayName().endsWith(".pdf")) {
    		return "pdf";
    	} else if(this.getDisplayName().endsWith(".ad")) {
     		return "analy";
     	}
    	return "cpr";
    }

    protected String getRealDisplayName(){
    	String displayName = this.getDisplayName();
    	if (this.needRemovePrefix(displayName) ){
    		// Cuts at the last dot, so "q1.sales.cpt" becomes "q1.sales". Names ending in .xls,
    		// .doc or .pdf keep their extension.
    		return displayName.substring(0, displayName.lastIndexOf("."));
    	}
    	return displayName;
    }

    private boolean needRemovePrefix(String displayName) {
    	return displayName.endsWith(".cpt") || displayName.endsWith(".cpr")
                || displayName.endsWith(".adr")
                || displayName.endsWith(".ad");
    }

    @Override
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = super.hashCode4Properties();
        // Adds the path to the base hash, matching equals4Properties, which also compares the
        // path.
        result = prime * result + ((this.path == null) ? 0 : this.path.hashCode());

        return result;
    }

    @Override
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof FileEntry)) {
            return false;
        }

        return super.equals4Properties(obj)
                && ComparatorUtils.equals(this.path, ((FileEntry) obj).path);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        return (FileEntry) super.clone();
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        this.setPath(jo.getString("path"));
    }



    public int getEntryType() {
        return 1;
    }

    public boolean isCpr() {
        // Tests the path rather than the display name, so the path must be set before this is
        // called.
        return this.path.endsWith(".cpr"); //$NON-NLS-1$
    }

	public static final com.fr.data.dao.ObjectTableMapper TABLE_MAPPER;
	static {
		// The path field is stored in the column named "uri", not "path".
		TABLE_MAPPER = new com.fr.data.dao.ObjectTableMapper(
				FileEntry.class,
				new com.fr.data.core.db.dml.Table(TABLE_NAME),
				new com.fr.data.dao.FieldColumnMapper[]{
					new com.fr.data.dao.PrimaryKeyFCMapper(ID, Types.INTEGER, new ColumnSize(10)),
					new com.fr.data.dao.CommonFieldColumnMapper("parentId", Types.INTEGER, BaseEntry.PARENTID, new ColumnSize(10), false),
					new com.fr.data.dao.CommonFieldColumnMapper("displayName", Types.VARCHAR, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
					new com.fr.data.dao.CommonFieldColumnMapper(PATH, Types.VARCHAR, "uri", new ColumnSize(255), false),
					new com.fr.data.dao.CommonFieldColumnMapper(DESCRIPTION, Types.VARCHAR, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
					new com.fr.data.dao.CommonFieldColumnMapper(SORTINDEX, Types.BIGINT, BaseEntry.SORTINDEX, new ColumnSize(10), true)
		}, 0);
	}
}
