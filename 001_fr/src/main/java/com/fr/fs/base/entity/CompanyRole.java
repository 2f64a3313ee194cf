/*
 * Persistent bean for a post within a department, with two id fields, a description and JSON
 * conversion. Unset ids are -1. equals4Properties compares the id, both foreign ids and the
 * description. equals4NoPersistence counts two roles as the same when post and department match,
 * whatever their ids.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 岗位角色: 一个部门下的一个岗位
 */
public class CompanyRole extends DAOBean implements Cloneable {

    /**
     * -1 means unset; parseJSON uses the same default.
     */
    private long postId = -1;
    private long departmentId = -1;
    private String description;

    public CompanyRole() {
    }

    public CompanyRole(long id) {
        this.id = id;
    }

    /**
     * The inherited id is left at its default.
     */
    public CompanyRole(long postId, long departmentId, String description) {
        this.postId = postId;
        this.departmentId = departmentId;
        this.description = description;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 岗位角色的JSON: id, 部门id, 岗位id和描述
     */
    public JSONObject createJSONConfig() throws JSONException {
        // The lowercase keys departmentid and postid are the ones parseJSON reads back.
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("departmentid", departmentId);
        jo.put("postid", postId);
        jo.put("description", description);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        // Missing keys give -1 or null, so partial JSON yields an unset role instead of throwing.
        this.id = jo.optLong("id", -1);
        this.departmentId = jo.optLong("departmentid", -1);
        this.postId = jo.optLong("postid", -1);
        this.description = jo.optString("description", null);
    }

    protected int hashCode4Properties() {
        // Covers the three ids but not the description, so objects equal under equals4Properties
        // still hash alike. Each long is folded by XORing its halves; for example, id 5
        // contributes 5.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (postId ^ (postId >>> 32));
        result = prime * result + (int) (departmentId ^ (departmentId >>> 32));
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CompanyRole ano = (CompanyRole) obj;
        return id == ano.id
                && postId == ano.postId
                && departmentId == ano.departmentId
                && ComparatorUtils.equals(description, ano.description);
    }

    /**
     * 部门和岗位相同即为同一个岗位角色
     */
    protected boolean equals4NoPersistence(Object obj) {
        // obj must be a CompanyRole; the cast throws otherwise.
        CompanyRole ano = (CompanyRole) obj;
        return postId == ano.postId && departmentId == ano.departmentId;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
