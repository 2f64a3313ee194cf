/*
 * Persistent custom role with a name and a description. It converts to and from JSON under the
 * keys id, text and description. Equality compares the id, name and description, the hash uses
 * only the id and name, and toString gives the name.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 自定义角色
 */
public class CustomRole extends DAOBean implements Cloneable {

    private String rolename;
    private String description;

    public CustomRole() {
    }

    public CustomRole(long id) {
        this.id = id;
    }

    public CustomRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 自定义角色的JSON: id, 角色名(text)和描述
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // The role name travels under the key "text".
        jo.put("text", rolename);
        jo.put("description", description);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        // Missing keys give -1 or null instead of throwing.
        this.id = jo.optLong("id", -1);
        this.rolename = jo.optString("text", null);
        this.description = jo.optString("description", null);
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        // The description is left out, so objects that are equal still share a hash.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (rolename == null ? 0 : rolename.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CustomRole ano = (CustomRole) obj;
        return id == ano.id
                && ComparatorUtils.equals(rolename, ano.rolename)
                && ComparatorUtils.equals(description, ano.description);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Returns null when no name has been set.
        return rolename;
    }
}
