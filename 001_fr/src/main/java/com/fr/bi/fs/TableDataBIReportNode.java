/*
 * Copy of a BI report node for the synchronized table-data store, where the owner is recorded by
 * user name instead of numeric id. The two-argument constructor copies a BIReportNode in.
 * getBIReportNode rebuilds a node for a given userId. A round trip keeps every field except the
 * owner, which the caller must map between name and id.
 */
package com.fr.bi.fs;

import com.fr.fs.cache.tabledata.TableDataDAOBean;

import java.util.Date;

/**
 * 同步数据集方式下的BI报表, 用户按用户名记.
 */
public class TableDataBIReportNode extends TableDataDAOBean {

    private String userName;
    private String path;
    private String reportName;
    private Date createTime;
    /**
     * Holds the source node's lastModifyTime under a different name. The constructor and
     * getBIReportNode map between the two names.
     */
    private Date modifyTime;
    private String description;

    public TableDataBIReportNode(long id) {
        this.id = id;
    }

    public TableDataBIReportNode(String userName, BIReportNode node) {
        // Dates are copied by reference, so this record shares its Date objects with the source
        // node.
        this.id = node.getId();
        this.userName = userName;
        this.path = node.getPath();
        this.reportName = node.getReportName();
        this.createTime = node.getCreateTime();
        this.modifyTime = node.getLastModifyTime();
        this.description = node.getDescription();
    }

    /**
     * 还原成userId用户的BI报表, id不变
     */
    public BIReportNode getBIReportNode(long userId) {
        // The stored userName is not used here. The caller supplies the matching userId.
        BIReportNode node = new BIReportNode(id);
        node.setUserId(userId);
        node.setPath(path);
        node.setReportName(reportName);
        node.setCreateTime(createTime);
        node.setLastModifyTime(modifyTime);
        node.setDescription(description);
        return node;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getDisplayName() {
        return reportName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
