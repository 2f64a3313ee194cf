/*
 * Department record persisted through the DAO layer, where pid links each department to its parent
 * to form a tree. createJSONConfig and parseJSON convert it to and from JSON, writing the name
 * under both text and value but reading it back only from text. toString gives the name alone.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 部门, pid为上级部门的id, 顶级部门为-1
 */
public class Department extends DAOBean implements Cloneable {

    private String name;
    private String description;
    /**
     * Defaults to -1, the same value parseJSON falls back to when parentID is absent.
     */
    private long pid = -1;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    public Department(String name, String description, long pid) {
        this.name = name;
        this.description = description;
        this.pid = pid;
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

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * 部门的JSON: id, 名字(text), 上级部门(parentID)和描述
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", name);
        jo.put("value", name);
        jo.put("parentID", pid);
        jo.put("description", description);
        return jo;
    }

    /**
     * Overwrites every field: missing keys give id -1, pid -1 and null strings, and value is never
     * read, so a JSON object with only value set yields a null name.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        this.id = jo.optLong("id", -1);
        this.name = jo.optString("text", null);
        this.pid = jo.optLong("parentID", -1);
        this.description = jo.optString("description", null);
    }

    /**
     * Hashes id, name and pid but not description; equals4Properties also compares description, so
     * objects equal there still hash alike, while ones differing only in description share a hash.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result + (int) (pid ^ (pid >>> 32));
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Department ano = (Department) obj;
        return id == ano.id
                && pid == ano.pid
                && ComparatorUtils.equals(name, ano.name)
                && ComparatorUtils.equals(description, ano.description);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the name as it is, so a department built from an id alone gives null.
     */
    public String toString() {
        return name;
    }
}
