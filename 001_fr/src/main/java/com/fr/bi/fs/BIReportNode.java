/*
 * Persistent record of one user's saved BI report: id, owner userId, path, name, two timestamps
 * and description. HSQLBIReportDAO maps these fields to table columns by name. createJSONConfig
 * builds the entry the front end lists. equals4Properties and hashCode4Properties supply
 * property-based comparison and hashing.
 */
package com.fr.bi.fs;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

/**
 * 用户保存的一张BI报表: 所属用户, 文件路径, 名字, 创建和修改时间, 描述.
 */
public class BIReportNode extends DAOBean implements Cloneable {

    /**
     * Starts at -1 until setUserId is called.
     */
    private long userId = -1;
    private String path;
    private String reportName;
    private Date createTime;
    private Date lastModifyTime;
    private String description;

    public BIReportNode() {
    }

    /**
     * Sets the inherited id directly and leaves every other field at its default.
     */
    public BIReportNode(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Returns the same value as getReportName.
     */
    public String getDisplayName() {
        return reportName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 时间为毫秒数
     */
    public JSONObject createJSONConfig() throws JSONException {
        // id, text (the report name) and description are always put. path and userId are not
        // included.
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", reportName);
        jo.put("description", description);
        // A null date is skipped, so its key is absent. For example, a node with only createTime
        // set gives createTime but no lastModifyTime.
        if (createTime != null) {
            jo.put("createTime", createTime.getTime());
        }
        if (lastModifyTime != null) {
            jo.put("lastModifyTime", lastModifyTime.getTime());
        }
        return jo;
    }

    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        // Each 64-bit long is folded into an int by XOR of its high and low halves, as
        // Long.hashCode does. Only id, userId and path feed the hash; the fields that
        // equals4Properties adds do not break the equal-hash rule.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (userId ^ (userId >>> 32));
        result = prime * result + (path == null ? 0 : path.hashCode());
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals a plain node.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BIReportNode ano = (BIReportNode) obj;
        return id == ano.id
                && userId == ano.userId
                && ComparatorUtils.equals(path, ano.path)
                && ComparatorUtils.equals(reportName, ano.reportName)
                && ComparatorUtils.equals(createTime, ano.createTime)
                && ComparatorUtils.equals(lastModifyTime, ano.lastModifyTime)
                && ComparatorUtils.equals(description, ano.description);
    }

    /**
     * This is a shallow copy. The clone shares the same Date objects, so mutating a date through
     * one node affects the other.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
