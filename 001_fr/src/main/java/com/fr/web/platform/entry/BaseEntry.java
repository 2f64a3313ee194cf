/*
 * Common base for platform tree entries. It holds the parent id, display name, description and
 * sort index, turns them into the JSON node config used by the client, reads them back, and
 * defines equality and hashing over them. Subclasses supply getTypePrefix, which is joined to the
 * id to form the node id. They extend createJSONConfig, parseJSON, hashCode4Properties and
 * equals4Properties by calling the base version first.
 */
package com.fr.web.platform.entry;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;

public abstract class BaseEntry extends DAOBean implements Entry {

    public static final String  ID              = "id";
    public static final String  PARENTID        = "parent";
    public static final String  DISPLAYNAME     = "name";
    public static final String  DESCRIPTION     = "description";

    public static final int     IDTYPE          = Types.INTEGER;
    public static final int     PARENTIDTYPE    = Types.INTEGER;
    public static final int     DISPLAYNAMETYPE = Types.VARCHAR;
    public static final int     DESCRIPTIONTYPE = Types.VARCHAR;

    public static final String  SORTINDEX   =  "sortindex";//排序索引
    public static final int     SORTINDEXTYPE = Types.BIGINT;
    /**
     * The sort position is written to and read from JSON, but hashCode4Properties and
     * equals4Properties leave it out, so two entries that differ only in order are equal.
     */
    protected long sortindex ;

    private long                parentId;
    private String              displayName;
    private String              description;

    public BaseEntry() {
    }

    public BaseEntry(String displayName) {
        this.displayName = displayName;
    }

    public BaseEntry(String displayName, String description) {
        this(displayName);
        this.description = description;
    }
    /**
     * Delegates to the overridable createJSONConfig, so a subclass that does not override this
     * method shows the same config it saves.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
    	return createJSONConfig();
    }
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // Id and value are the prefix joined to the numeric id. For example, prefix "4" and id 12
        // give "412", so entries of different types with the same id stay apart in one tree.
        jo.put("id", getTypePrefix() + this.getId());
        jo.put("type", this.getTypePrefix());
        // The parent id gets a literal "0" in front, so parent 7 is sent as "07".
        jo.put("parentId", "0" + this.getParentId());
        // Uses getRealDisplayName, which a subclass may shorten. FileEntry drops ".cpt", for
        // example, so "text" can differ from the stored display name that parseJSON reads it back
        // into.
        jo.put("text", this.getRealDisplayName());
        jo.put("value", getTypePrefix() + this.getId());
        jo.put("description", this.getDescription());
        jo.put("sortindex", sortindex);

        return jo;
    }
    public void parseJSON(JSONObject jo) throws JSONException {
        this.setDisplayName(jo.getString("text"));
        this.setDescription(jo.getString("description"));
        this.setParentId(jo.getLong("parentId"));
        // The sort index is optional in the input; when it is absent, the current value is kept.
        if (jo.has("sortindex")) {
            this.setSortindex(jo.getLong("sortindex"));
        }
        // The id is set only when present and not blank, so parsing the config of a new node
        // leaves the id as it was.
        if (jo.has("id") && StringUtils.isNotBlank(jo.getString("id"))) {
            this.setId(jo.getLong("id"));
        }
    }
    public abstract String getTypePrefix();

    public long getSortindex() {
    	return sortindex;
    }
    public void setSortindex(long index) {
    	this.sortindex = index;
    }
    
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return this.parentId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    protected String getRealDisplayName() {
        return this.displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void readXML(XMLableReader xmlr) {
        return;
    }

    public void writeXML(XMLPrintWriter xmlw) {
        return;
    }

    public int getShowType() {
        return -1;
    }

    @Override
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this.description == null) ? 0 : this.description.hashCode());
        result = prime * result
                + ((this.displayName == null) ? 0 : this.displayName.hashCode());
        // Folds the 64-bit id into an int by XORing its high and low halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        result = prime * result
                + (int) (this.parentId ^ (this.parentId >>> 32));

        return result;
    }
    
    @Override
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof BaseEntry)) {
            return false;
        }

        // Compares id, parent, display name and description, the same values the hash uses, so
        // equal entries always hash alike.
        BaseEntry baseEntry = (BaseEntry) obj;
        return this.id == baseEntry.id && this.parentId == baseEntry.parentId
                && ComparatorUtils.equals(baseEntry.displayName, this.displayName)
                && ComparatorUtils.equals(baseEntry.description, this.description);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        return (BaseEntry) super.clone();
    }
}
