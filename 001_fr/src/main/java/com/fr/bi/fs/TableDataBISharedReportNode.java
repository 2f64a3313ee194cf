/*
 * Table-data row linking one shared report, by templateId, to one user. Both ids stay -1 until
 * their setters are called.
 */
package com.fr.bi.fs;

import com.fr.fs.cache.tabledata.TableDataDAOBean;

/**
 * 同步数据集方式下BI报表(templateId)分享给用户(userId)的记录.
 */
public class TableDataBISharedReportNode extends TableDataDAOBean {

    private long templateId = -1;
    private long userId = -1;

    public TableDataBISharedReportNode(long id) {
        this.id = id;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
