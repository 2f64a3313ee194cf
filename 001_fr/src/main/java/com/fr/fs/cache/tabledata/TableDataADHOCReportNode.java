/*
 * Holds one ad hoc report record for table-data storage, naming its owner by user name where
 * ADHOCReportNode uses a user id. Constructors build it empty, from an id, from explicit fields,
 * or by copying an ADHOCReportNode. getADHOCReportNode converts back for a given user id and
 * carries the id across, so the two forms can round-trip.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.adhoc.ADHOCReportNode;

import java.util.Date;

public class TableDataADHOCReportNode extends TableDataDAOBean {
    private String userName;
    private String path;
    private String reportname;
    /**
     * Defaults to -1, the same parent id the name-and-path constructor sets.
     */
    private long parentid = -1;
    private Date createtime;
    private String description;

    public TableDataADHOCReportNode() {
    }

    public TableDataADHOCReportNode(long id) {
        this.setId(id);
    }

    public TableDataADHOCReportNode(String userName, long parentId,
                                    String reportName, Date createTime, String description) {
        setUserName(userName);
        setParentId(parentId);
        setReportName(reportName);
        setCreateTime(createTime);
        setDescription(description);
    }

    /**
     * Sets parent -1, creation time to now and an empty description; the path is set afterwards
     * because the delegated constructor has no path parameter.
     */
    public TableDataADHOCReportNode(String userName, String reportName, String path) {
        this(userName, -1, reportName, new Date(), "");
        setPath(path);
    }

    /**
     * Copies every field of arn, including id and path, which the five-field constructor does not
     * set.
     */
    public TableDataADHOCReportNode(String userName, ADHOCReportNode arn) {
        this(userName, arn.getParentId(), arn.getReportName(), arn.getCreateTime(),
                arn.getDescription());
        setId(arn.getId());
        setPath(arn.getPath());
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
        return reportname;
    }

    public void setReportName(String reportName) {
        this.reportname = reportName;
    }

    public long getParentId() {
        return parentid;
    }

    public void setParentId(long parentId) {
        this.parentid = parentId;
    }

    public Date getCreateTime() {
        return createtime;
    }

    public void setCreateTime(Date createTime) {
        this.createtime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The display name is simply the report name.
     */
    public String getDisplayName() {
        return reportname;
    }

    public Object clone() throws CloneNotSupportedException {
        return (TableDataADHOCReportNode) super.clone();
    }

    /**
     * The ADHOCReportNode is built from this object and the user id, then given this object's id
     * explicitly.
     */
    public ADHOCReportNode getADHOCReportNode(long userid) {
        ADHOCReportNode arn = new ADHOCReportNode(userid, this);
        arn.setId(getId());
        return arn;
    }

}
