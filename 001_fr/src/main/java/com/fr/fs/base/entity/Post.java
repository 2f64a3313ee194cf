/*
 * Post persisted through the DAO layer and converted to and from JSON, with the name under text.
 * toString returns the post name, so it is null for a post built from an id alone.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 岗位
 */
public class Post extends DAOBean implements Cloneable {

    private String postname;
    private String description;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    public Post(String postname, String description) {
        this.postname = postname;
        this.description = description;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 岗位的JSON: id, 名字(text)和描述
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", postname);
        jo.put("description", description);
        return jo;
    }

    /**
     * Replaces all three fields; a missing id becomes -1 and missing strings become null. A post
     * with id 3 and name Sales goes out as id 3, text Sales, and parses back to id 3, postname
     * Sales.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        this.id = jo.optLong("id", -1);
        this.postname = jo.optString("text", null);
        this.description = jo.optString("description", null);
    }

    /**
     * Leaves description out while equals4Properties compares it, so equal posts hash alike, but
     * posts differing only in description share a hash.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (postname == null ? 0 : postname.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Post ano = (Post) obj;
        return id == ano.id
                && ComparatorUtils.equals(postname, ano.postname)
                && ComparatorUtils.equals(description, ano.description);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return postname;
    }
}
