/*
 * Platform management module persisted through the DAO layer, with parentId linking it into the
 * module tree. It only writes JSON here, putting the parent under parentId, not the parentID key
 * that Department uses.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 平台的管理模块, id是固定的, parentId为-1的是根模块
 */
public class Module extends DAOBean implements Cloneable {

    private String name;
    private String description;
    private long parentId = -1;

    public Module() {
    }

    public Module(long id) {
        this.id = id;
    }

    /**
     * Arguments run name, description, id, parentId; the last two are both long, so swapping them
     * still compiles.
     */
    public Module(String name, String description, long id, long parentId) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", name);
        jo.put("description", description);
        jo.put("parentId", parentId);
        return jo;
    }

    /**
     * Uses only id and parentId; equals4Properties compares these and more, so equal modules
     * always hash alike.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (parentId ^ (parentId >>> 32));
        return result;
    }

    /**
     * Unlike the hash, this also compares name and description, so two modules with the same id
     * and parent but different names are unequal yet share a hash.
     */
    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Module ano = (Module) obj;
        return id == ano.id
                && parentId == ano.parentId
                && ComparatorUtils.equals(name, ano.name)
                && ComparatorUtils.equals(description, ano.description);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
